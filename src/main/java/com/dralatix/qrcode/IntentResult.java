package com.dralatix.qrcode;

/**
 * Outcome of a scan: the scanned text and its barcode format, both null when nothing was
 * scanned (cancelled).
 */
public final class IntentResult {

    private final String contents;
    private final String formatName;

    IntentResult() {
        this(null, null);
    }

    IntentResult(String contents, String formatName) {
        this.contents = contents;
        this.formatName = formatName;
    }

    /**
     * The scanned text, or null.
     */
    public String getContents() {
        return contents;
    }

    /**
     * The barcode format of the scan (e.g. "QR_CODE"), or null.
     */
    public String getFormatName() {
        return formatName;
    }

    @Override
    public String toString() {
        return "Format: " + formatName + "\nContents: " + contents + '\n';
    }
}
