package com.dralatix.core.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

import java.util.ArrayList;
import java.util.Set;

/**
 * Base of the data access objects of one entity type T. A DAO works on the databases of its
 * event (the QMContext's app id) in the locale its QMLocaleAccessor selects at the time of each
 * call. All constructor arguments may be null (a DAO made only to ask its object type name); such
 * a DAO cannot reach a database.
 */
public abstract class QMBaseDAO<T extends QMObject> {

    private final QMContext mQMContext;
    private final QMLocaleAccessor mLocaleAccessor;
    private final QMDatabaseManager mDBManager;
    private QMDBContext mDbContext;

    public QMBaseDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        mQMContext = qmContext;
        mLocaleAccessor = localeAccessor;
        mDBManager = dbManager;
    }

    /**
     * A new, empty entity.
     */
    public abstract T init();

    /**
     * The entity at the cursor's current row (its first row for a cursor not yet moved).
     */
    public abstract T init(Cursor cursor);

    public abstract T init(Cursor cursor, int position);

    /**
     * The active entity with this object id (exists() is false when there is none).
     */
    public abstract T init(String objectId);

    /**
     * The entity with this row _id.
     */
    public abstract T init(long id);

    /**
     * The default listing of the entities; the caller closes the cursor.
     */
    public abstract Cursor getListingData();

    /**
     * The unexecuted query of all rows of the entity's table.
     */
    public QMDatabaseQuery getListingQuery() {
        return createQuery(getDbContext(), getEntityDbName())
                .setSelect("*")
                .setFrom(getTableName());
    }

    public String getTableName() {
        T entity = init();
        String tableName = entity.getTableName();
        entity.invalidate();
        return tableName;
    }

    public String getObjectIdColumnName() {
        T entity = init();
        String column = entity.getObjectIdColumnName();
        entity.invalidate();
        return column;
    }

    /**
     * The columns a text search of the entities looks in; none by default.
     */
    public String[] getSearchColumnNames() {
        return new String[0];
    }

    /**
     * The columns of the entity's table, as the database has them.
     */
    public String[] getColumnNames() {
        Set<String> columns = getDBManager().getQMDatabase(getDbContext(), getEntityDbName()).getColumnNames(getTableName());
        return columns.toArray(new String[columns.size()]);
    }

    /**
     * One entity per row of the cursor, in cursor order. The cursor is left open.
     */
    public ArrayList<T> convertToList(Cursor cursor) {
        ArrayList<T> list = new ArrayList<T>();
        if (cursor != null && !cursor.isClosed()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                list.add(init(cursor, i));
            }
        }
        return list;
    }

    /**
     * True when the cursor holds rows of this DAO's entity, i.e. it has the entity's object id
     * column.
     */
    public boolean isValidData(Cursor cursor) {
        String column = getObjectIdColumnName();
        return cursor != null && !cursor.isClosed() && column != null && cursor.getColumnIndex(column) >= 0;
    }

    protected QMDatabaseQuery createQuery(QMDBContext dbContext, String dbName) {
        return new QMDatabaseQuery(getDBManager(), dbContext, dbName);
    }

    protected QMDatabaseQuery createQuery(String dbName) {
        return createQuery(getDbContext(), dbName);
    }

    /**
     * Opens the event's ConferenceDB with its UserInfoDB attached, for queries reading both.
     */
    protected void attachDBs() {
        getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "ConferenceDB");
    }

    /**
     * The database context of the next call: the event's app id with the currently selected
     * locale (null when the DAO has no QMContext).
     */
    public QMDBContext getDbContext() {
        if (mQMContext == null) {
            return null;
        }
        String appId = mQMContext.getAppId();
        String locale = mLocaleAccessor != null ? mLocaleAccessor.getSelectedLocale() : null;
        if (TextUtils.isEmpty(locale) && mQMContext instanceof QMDBContext) {
            locale = ((QMDBContext) mQMContext).getLocale();
        }
        if (locale == null) {
            locale = "";
        }
        QMDBContext dbContext = mDbContext;
        if (dbContext == null || !locale.equals(dbContext.getLocale())
                || (appId == null ? dbContext.getAppId() != null : !appId.equals(dbContext.getAppId()))) {
            dbContext = new QMDBContext(appId, locale);
            mDbContext = dbContext;
        }
        return dbContext;
    }

    public QMDatabaseManager getDBManager() {
        return mDBManager;
    }

    public QMContext getQMContext() {
        return mQMContext;
    }

    private String getEntityDbName() {
        T entity = init();
        String dbName = entity.getDbName();
        entity.invalidate();
        return dbName;
    }
}
