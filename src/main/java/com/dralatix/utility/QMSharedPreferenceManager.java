package com.dralatix.utility;

import com.dralatix.core.QMContext;

/**
 * Key/value settings of the app. The forms taking a QMContext keep a separate value per event
 * (app id).
 */
public interface QMSharedPreferenceManager {

    boolean getBooleanSharedPreferences(String key, boolean defaultValue);

    boolean getBooleanSharedPreferences(QMContext qmContext, String key, boolean defaultValue);

    String getStringSharedPreferences(String key, String defaultValue);

    String getStringSharedPreferences(QMContext qmContext, String key, String defaultValue);

    void putBooleanSharedPreferences(String key, boolean value);

    void putBooleanSharedPreferences(QMContext qmContext, String key, boolean value);

    void putStringSharedPreferences(String key, String value);

    void putStringSharedPreferences(QMContext qmContext, String key, String value);

    void putLongSharedPreferences(String key, long value);

    void removeKey(String key);
}
