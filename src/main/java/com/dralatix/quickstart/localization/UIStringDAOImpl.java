/*
 * Looks up one UI string per call: it builds a database context from the event's app id and the
 * locale selected at that moment, queries through the database manager, and returns the newest
 * matching value.
 */
package com.dralatix.quickstart.localization;

import android.database.Cursor;

import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * UI strings of an event in table UIStrings (key, value) of its ConferenceDB for the selected
 * locale. SQL errors reach the caller as net.sqlcipher.database.SQLiteException.
 */
public class UIStringDAOImpl implements UIStringDAO {

    static final String DB_NAME = "ConferenceDB";

    private final QMContext mQMContext;
    private final QMLocaleAccessor mLocaleAccessor;
    private final QMDatabaseManager mDBManager;

    public UIStringDAOImpl(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        mQMContext = qmContext;
        mLocaleAccessor = localeAccessor;
        mDBManager = dbManager;
    }

    @Override
    public String getValue(String key) {
        // The locale is read on every call, so a locale change applies to the next lookup without
        // a new DAO.
        QMDBContext dbContext = new QMDBContext(mQMContext.getAppId(), mLocaleAccessor.getSelectedLocale());
        // When a key has several rows, the one with the highest _id wins; "key" is quoted so it is
        // read as the column name.
        Cursor cursor = mDBManager.getQPDatabaseWithAttachedDB(dbContext, DB_NAME)
                .rawQuery("SELECT value FROM UIStrings WHERE \"key\" = ? ORDER BY _id DESC LIMIT 1", new String[]{key});
        try {
            // A missing row and a NULL value both give "", so callers cannot tell them apart.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }
}
