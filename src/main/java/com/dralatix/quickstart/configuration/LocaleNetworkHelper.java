package com.dralatix.quickstart.configuration;

import com.dralatix.conference.languages.data.QMLocale;

import java.util.ArrayList;

/**
 * Asks the event's server which locales the event's data is offered in.
 */
public interface LocaleNetworkHelper {

    /**
     * Loads the locales; a null exception means getLoadedLocales now holds them.
     */
    public abstract void getAvailableLocales(QMCallback<Boolean> callback);

    /**
     * The locales of the last successful load; empty before it.
     */
    public abstract ArrayList<QMLocale> getLoadedLocales();
}
