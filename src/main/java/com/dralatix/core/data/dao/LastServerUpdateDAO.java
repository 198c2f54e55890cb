package com.dralatix.core.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabase;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Server times (Unix seconds) up to which an event's data has been fetched, one per kind of data
 * ("type": a LASTSERVERUPDATE_TYPE name or a component's own type), per attendee and per locale
 * where that matters. Kept in table LastServerUpdates of the event's UserInfoDB; a null attendee
 * or locale is stored as "".
 */
public class LastServerUpdateDAO {

    public enum LASTSERVERUPDATE_TYPE {
        /**
         * The event data of one locale.
         */
        dbUpdate,
        /**
         * The event package (configuration and artifacts).
         */
        project
    }

    static final String TABLE_NAME = "LastServerUpdates";
    static final String DB_NAME = "UserInfoDB";
    static final String WHERE_CLAUSE = "type = ? AND attendeeId = ? AND locale = ?";

    private final QMContext mQMContext;
    private final QMLocaleAccessor mLocaleAccessor;
    private final QMDatabaseManager mDBManager;

    public LastServerUpdateDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        mQMContext = qmContext;
        mLocaleAccessor = localeAccessor;
        mDBManager = dbManager;
    }

    /**
     * 0 when nothing was fetched yet.
     */
    public long getLastServerUpdate(String attendeeId, String type, String locale) {
        Cursor cursor = getDatabase().rawQuery("SELECT timestamp FROM " + TABLE_NAME + " WHERE " + WHERE_CLAUSE
                + " ORDER BY _id DESC LIMIT 1", getWhereArgs(attendeeId, type, locale));
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void setLastServerUpdate(String attendeeId, String type, String locale, long timestamp) {
        QMDatabase database = getDatabase();
        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        int updated = database.update(TABLE_NAME, values, WHERE_CLAUSE, getWhereArgs(attendeeId, type, locale));
        if (updated == 0) {
            values.put("type", type);
            values.put("attendeeId", attendeeId == null ? "" : attendeeId);
            values.put("locale", locale == null ? "" : locale);
            database.insert(TABLE_NAME, values);
        }
    }

    private static String[] getWhereArgs(String attendeeId, String type, String locale) {
        return new String[]{type, attendeeId == null ? "" : attendeeId, locale == null ? "" : locale};
    }

    private QMDatabase getDatabase() {
        String locale = mLocaleAccessor != null ? mLocaleAccessor.getSelectedLocale() : null;
        return mDBManager.getQPDatabaseWithAttachedDB(new QMDBContext(mQMContext.getAppId(), locale), DB_NAME);
    }
}
