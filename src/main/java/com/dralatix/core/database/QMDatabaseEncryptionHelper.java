package com.dralatix.core.database;

import android.content.Context;

import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;

/**
 * Keeps track of the one-time encryption of the databases. The databases of this build are opened
 * with the platform's plain SQLite (the SQLCipher library is not part of it), so there is no file
 * to convert: finishing the step only records that it is done, under the global preference
 * "applicationHasDoneInitialDBEncryption" that the start-up code reads.
 */
public class QMDatabaseEncryptionHelper {

    public static final String PREF_INITIAL_DB_ENCRYPTION_DONE = "applicationHasDoneInitialDBEncryption";

    private static QMDatabaseEncryptionHelper sInstance;

    public static synchronized QMDatabaseEncryptionHelper getInstance() {
        if (sInstance == null) {
            sInstance = new QMDatabaseEncryptionHelper();
        }
        return sInstance;
    }

    protected QMDatabaseEncryptionHelper() {
    }

    public boolean hasDoneInitialEncryption(Context context) {
        QMSharedPreferenceManager preferences = new QMSPManagerImpl(context);
        return preferences.getBooleanSharedPreferences(PREF_INITIAL_DB_ENCRYPTION_DONE, false);
    }

    /**
     * Runs the one-time step if it has not run yet. Plain SQLite files need no conversion, so the
     * step is complete as soon as it is recorded.
     */
    public void performInitialEncryption(Context context) {
        if (!hasDoneInitialEncryption(context)) {
            QMSharedPreferenceManager preferences = new QMSPManagerImpl(context);
            preferences.putBooleanSharedPreferences(PREF_INITIAL_DB_ENCRYPTION_DONE, true);
        }
    }
}
