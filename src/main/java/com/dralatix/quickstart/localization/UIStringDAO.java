package com.dralatix.quickstart.localization;

/**
 * Localized UI strings of an event, for its selected locale.
 */
public interface UIStringDAO {
    /**
     * The text stored for key, or "" when there is none.
     */
    public abstract String getValue(String key);
}
