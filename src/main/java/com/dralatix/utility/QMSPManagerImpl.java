/*
 * Reads and writes values in the app-wide default SharedPreferences. Each overload that takes a
 * QMContext first turns the key into an event key, then calls the plain overload, so values for
 * different app ids do not collide. With no context or no app id, the plain key is used. A read
 * that finds a value of another type returns the default, and writes are applied asynchronously.
 */
package com.dralatix.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dralatix.core.QMContext;

/**
 * QMSharedPreferenceManager on the application's default SharedPreferences. Per-event values are
 * stored under the key prefixed with the event's app id ("appId_key").
 */
public class QMSPManagerImpl implements QMSharedPreferenceManager {

    /**
     * For example, app id "abc" and key "theme" give the key "abc_theme".
     */
    static final String EVENT_KEY_SEPARATOR = "_";

    private final SharedPreferences sharedPreferences;

    public QMSPManagerImpl(Context context) {
        // The application context keeps the preferences tied to the app rather than an activity;
        // context itself is used if it has none.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    static String eventKey(QMContext qmContext, String key) {
        // A null context or an empty app id falls back to the shared global key.
        if (qmContext == null || TextUtils.isEmpty(qmContext.getAppId())) {
            return key;
        }
        return qmContext.getAppId() + EVENT_KEY_SEPARATOR + key;
    }

    @Override
    public boolean getBooleanSharedPreferences(String key, boolean defaultValue) {
        try {
            return sharedPreferences.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    @Override
    public boolean getBooleanSharedPreferences(QMContext qmContext, String key, boolean defaultValue) {
        return getBooleanSharedPreferences(eventKey(qmContext, key), defaultValue);
    }

    @Override
    public String getStringSharedPreferences(String key, String defaultValue) {
        try {
            return sharedPreferences.getString(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    @Override
    public String getStringSharedPreferences(QMContext qmContext, String key, String defaultValue) {
        return getStringSharedPreferences(eventKey(qmContext, key), defaultValue);
    }

    @Override
    public void putBooleanSharedPreferences(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so an immediate read
        // sees the new value.
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public void putBooleanSharedPreferences(QMContext qmContext, String key, boolean value) {
        putBooleanSharedPreferences(eventKey(qmContext, key), value);
    }

    @Override
    public void putStringSharedPreferences(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    @Override
    public void putStringSharedPreferences(QMContext qmContext, String key, String value) {
        putStringSharedPreferences(eventKey(qmContext, key), value);
    }

    @Override
    public void putLongSharedPreferences(String key, long value) {
        // Longs only have this plain setter; there is no event-key overload or getter here.
        sharedPreferences.edit().putLong(key, value).apply();
    }

    @Override
    public void removeKey(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
