package com.dralatix.core.upgrade;

/**
 * Whether a newer build of the app should be installed.
 */
public enum AppUpgradeType {
    none,
    optional,
    mandatory;

    /**
     * none for a missing or unknown value.
     */
    public static AppUpgradeType fromString(String value) {
        if (value != null) {
            for (AppUpgradeType type : values()) {
                if (type.name().equalsIgnoreCase(value.trim())) {
                    return type;
                }
            }
        }
        return none;
    }
}
