package com.dralatix.quickstart.configuration;

/**
 * Read access to the locale whose data an event currently shows. DAOs use it to pick the
 * database of that locale.
 */
public interface QMLocaleAccessor {
    /**
     * The selected locale code, e.g. "en_US"; null or empty when none has been chosen yet.
     */
    public abstract String getSelectedLocale();
}
