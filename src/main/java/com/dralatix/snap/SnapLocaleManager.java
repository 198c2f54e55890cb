package com.dralatix.snap;

import android.text.TextUtils;

import com.dralatix.conference.languages.data.QMLocale;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Picks locales of catalogue events. An event lists its locale codes as a comma-separated
 * string ("en_US,fr_FR") and the matching display names in the same order ("English,Français").
 */
public class SnapLocaleManager {

    private static SnapLocaleManager sInstance;

    private SnapLocaleManager() {
    }

    public static synchronized SnapLocaleManager getInstance() {
        if (sInstance == null) {
            sInstance = new SnapLocaleManager();
        }
        return sInstance;
    }

    /**
     * The event locale equal to the preferred one, else the first with the same language
     * ("fr_CA" finds "fr_FR"); null when the event offers neither.
     */
    public String getSnapEventAvailableLocale(String locales, String preferredLocale) {
        ArrayList<String> codes = split(locales);
        if (TextUtils.isEmpty(preferredLocale) || codes.isEmpty()) {
            return null;
        }
        for (String code : codes) {
            if (code.equalsIgnoreCase(preferredLocale)) {
                return code;
            }
        }
        String language = getLanguage(preferredLocale);
        for (String code : codes) {
            if (getLanguage(code).equalsIgnoreCase(language)) {
                return code;
            }
        }
        return null;
    }

    /**
     * Like getSnapEventAvailableLocale, except that an event with a single locale always gives
     * that locale, since there is nothing to choose.
     */
    public String getSingleEventAvailableLocale(String locales, String systemLocale) {
        ArrayList<String> codes = split(locales);
        if (codes.size() == 1) {
            return codes.get(0);
        }
        return getSnapEventAvailableLocale(locales, systemLocale);
    }

    /**
     * One entry per locale code, named by the display name at the same position, or by the
     * locale's own display name when the names list is shorter.
     */
    public ArrayList<QMLocale> getAvailableLanguages(String locales, String languages) {
        ArrayList<String> codes = split(locales);
        ArrayList<String> names = split(languages);
        ArrayList<QMLocale> result = new ArrayList<QMLocale>();
        for (int i = 0; i < codes.size(); i++) {
            String code = codes.get(i);
            String name = i < names.size() ? names.get(i) : getDisplayName(code);
            result.add(new QMLocale(name, code));
        }
        return result;
    }

    static String getDisplayName(String localeCode) {
        String[] parts = localeCode.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        String name = locale.getDisplayName(locale);
        return TextUtils.isEmpty(name) ? localeCode : name;
    }

    private static String getLanguage(String localeCode) {
        int index = localeCode.indexOf('_');
        return index < 0 ? localeCode : localeCode.substring(0, index);
    }

    private static ArrayList<String> split(String list) {
        ArrayList<String> values = new ArrayList<String>();
        if (!TextUtils.isEmpty(list)) {
            for (String value : list.split(",")) {
                if (!TextUtils.isEmpty(value.trim())) {
                    values.add(value.trim());
                }
            }
        }
        return values;
    }
}
