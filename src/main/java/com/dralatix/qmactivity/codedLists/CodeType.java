package com.dralatix.qmactivity.codedLists;

/**
 * How a code is entered on a coded list: typed as a PIN, scanned as a QR code, or either.
 */
public enum CodeType {
    PIN("pin"),
    QR("qr"),
    PIN_OR_QR("both");

    private final String configValue;

    private CodeType(String configValue) {
        this.configValue = configValue;
    }

    /**
     * Parses a component configuration value ("pin", "qr", "both") or a constant name, ignoring
     * case and surrounding blanks.
     *
     * @return the code type, or null for null or unknown text
     */
    public static CodeType fromString(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        for (CodeType codeType : values()) {
            if (codeType.configValue.equalsIgnoreCase(text) || codeType.name().equalsIgnoreCase(text)) {
                return codeType;
            }
        }
        return null;
    }
}
