package com.dralatix.quickstart.configuration;

/**
 * Locale settings of one event app, stored per app id so every instance for the same app sees
 * the same values.
 */
public interface QMLocaleManager extends QMLocaleAccessor {

    public abstract void setSelectedLocale(String locale);

    /**
     * The locale being downloaded. It becomes the selected locale only when the caller promotes
     * it with setSelectedLocale once its data has arrived.
     */
    public abstract void setCandidateLocale(String locale);

    /**
     * Display name of a locale code, from the event's configured locales; the code itself when
     * the event does not name it.
     */
    public abstract String getLocaleName(String localeCode);
}
