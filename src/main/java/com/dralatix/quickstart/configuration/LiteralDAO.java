package com.dralatix.quickstart.configuration;

import android.database.Cursor;

import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseManager;

/**
 * Named text values of an event's data (table Literals of its ConferenceDB for the selected
 * locale), e.g. "interactiveMapId".
 */
public class LiteralDAO {

    static final String DB_NAME = "ConferenceDB";

    private final QMContext mQMContext;
    private final QMLocaleAccessor mLocaleAccessor;
    private final QMDatabaseManager mDBManager;

    public LiteralDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        mQMContext = qmContext;
        mLocaleAccessor = localeAccessor;
        mDBManager = dbManager;
    }

    /**
     * The value stored under key; "" when there is none.
     */
    public String getLiteralStringByKey(String key) {
        QMDBContext dbContext = new QMDBContext(mQMContext.getAppId(), mLocaleAccessor.getSelectedLocale());
        Cursor cursor = mDBManager.getQPDatabaseWithAttachedDB(dbContext, DB_NAME)
                .rawQuery("SELECT value FROM Literals WHERE \"key\" = ? ORDER BY _id DESC LIMIT 1", new String[]{key});
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }
}
