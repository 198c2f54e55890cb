package com.dralatix.quickstart.localization;

/**
 * Localized text of one event. Every lookup carries a default that is returned when the event
 * has no text for the key.
 */
public interface Localer {

    public abstract String getString(L key, String defaultString);

    /**
     * Looks the key up and fills "{0}", "{1}" … with args.
     */
    public abstract String getString(L key, String defaultString, String... args);

    public abstract String getString(String key, String defaultString);

    public abstract String getString(String key, String defaultString, String... args);

    /**
     * When on, every lookup returns the key itself instead of the text (developer setting).
     */
    public abstract void setLocaleKeyIndicator(boolean show);
}
