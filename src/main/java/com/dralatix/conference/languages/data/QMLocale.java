package com.dralatix.conference.languages.data;

import java.util.Locale;

/**
 * A language an event is available in: its display name and its locale code (e.g. "English",
 * "en_US").
 */
public class QMLocale {

    private final String name;
    private final String locale;

    public QMLocale(String name, String locale) {
        this.name = name;
        this.locale = locale;
    }

    public String getName() {
        return name;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * The device's locale as a code of the same form, language and country joined by "_"
     * (e.g. "en_US"; just "en" when the device names no country).
     */
    public static String getSystemLocale() {
        Locale systemLocale = Locale.getDefault();
        String language = systemLocale.getLanguage();
        String country = systemLocale.getCountry();
        if (country == null || country.length() == 0) {
            return language;
        }
        return language + "_" + country;
    }

    /**
     * The display name, shown as the row text of language lists.
     */
    @Override
    public String toString() {
        return name;
    }
}
