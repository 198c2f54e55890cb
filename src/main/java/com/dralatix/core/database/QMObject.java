package com.dralatix.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.events.OnDBTableDataChangedEvent;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * One row of a table (getTableName) of an event database (getDbName), read and written through
 * its data mapper. Every table has "_id" (the row id, getId) and an object id column named after
 * the table: table name without a trailing "s", lower camel case, plus "Id" (Attendees:
 * attendeeId, MyNotes: myNoteId, Categorys: categoryId); its value is getObjectId. The flag
 * "qmActive" ('1'/'0') marks a row active; removed rows are made inactive, not deleted.
 * <p>
 * Objects read from a cursor copy the row's values and leave the cursor to its owner.
 */
public abstract class QMObject {

    public static final String ROW_ID_COLUMN = "_id";
    public static final String ACTIVE_COLUMN = "qmActive";

    protected QMDBContext mDBContext;
    protected QMDatabaseManager mDBManager;

    private QMDatabaseDataMapper mDataMapper;
    private String mTableName;
    private String mDbName;
    private boolean mExists;

    /**
     * A new row, stored by save().
     */
    public QMObject(QMDBContext dbContext, QMDatabaseManager dbManager) {
        mDBContext = dbContext;
        mDBManager = dbManager;
        mDataMapper = new QMDatabaseDataMapper();
    }

    /**
     * The cursor's current row; a cursor before its first row is moved to it. An empty cursor
     * gives a new row (exists() is false).
     */
    public QMObject(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor) {
        this(dbContext, dbManager);
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
            if (cursor.isBeforeFirst()) {
                cursor.moveToFirst();
            }
            if (!cursor.isAfterLast()) {
                readRow(cursor);
            }
        }
    }

    /**
     * The cursor's row at position.
     */
    public QMObject(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor, int position) {
        this(dbContext, dbManager);
        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(position)) {
            readRow(cursor);
        }
    }

    /**
     * The active row whose object id column holds objectId; a new row when there is none.
     */
    public QMObject(QMDBContext dbContext, QMDatabaseManager dbManager, String objectId) {
        this(dbContext, dbManager);
        if (!TextUtils.isEmpty(objectId)) {
            loadRow(getObjectIdColumnName(), objectId, true);
        }
    }

    /**
     * The row with this _id; a new row when there is none.
     */
    public QMObject(QMDBContext dbContext, QMDatabaseManager dbManager, long id) {
        this(dbContext, dbManager);
        loadRow(ROW_ID_COLUMN, String.valueOf(id), false);
    }

    /**
     * The row held by an existing mapper.
     */
    public QMObject(QMDBContext dbContext, QMDatabaseManager dbManager, QMDatabaseDataMapper dataMapper) {
        mDBContext = dbContext;
        mDBManager = dbManager;
        mDataMapper = dataMapper != null ? dataMapper : new QMDatabaseDataMapper();
        mExists = mDataMapper.getValue(ROW_ID_COLUMN) != null;
    }

    /**
     * A new row of an explicitly named table and database.
     */
    public QMObject(QMDBContext dbContext, QMDatabaseManager dbManager, String tableName, String dbName) {
        this(dbContext, dbManager);
        mTableName = tableName;
        mDbName = dbName;
    }

    public abstract String getTableName();

    public abstract String getDbName();

    public QMDatabaseDataMapper getDataMapper() {
        return mDataMapper;
    }

    public QMDBContext getDBContext() {
        return mDBContext;
    }

    /**
     * True when the object was read from a row or has been saved to its own database.
     */
    public boolean exists() {
        return mExists;
    }

    public long getId() {
        return mDataMapper.getLong(ROW_ID_COLUMN);
    }

    public String getObjectId() {
        return mDataMapper.getString(getObjectIdColumnName());
    }

    /**
     * The object id column: the table name without a trailing "s", lower camel case, plus "Id".
     */
    public String getObjectIdColumnName() {
        String table = tableName();
        if (TextUtils.isEmpty(table)) {
            return null;
        }
        String entity = table.endsWith("s") && table.length() > 1 ? table.substring(0, table.length() - 1) : table;
        return Character.toLowerCase(entity.charAt(0)) + entity.substring(1) + "Id";
    }

    public boolean isActive() {
        return mDataMapper.getBoolean(ACTIVE_COLUMN);
    }

    public void setIsActive(boolean isActive) {
        mDataMapper.setValue(ACTIVE_COLUMN, isActive ? "1" : "0");
    }

    /**
     * Copies every key of the JSON object into the column of the same name. A key that is not a
     * column of the table throws UnknownTableColumnException before any value is copied.
     */
    public void setWithJSONObject(JSONObject json) throws UnknownTableColumnException {
        Set<String> columns = getDatabase(mDBContext).getColumnNames(tableName());
        Set<String> keys = new LinkedHashSet<String>();
        Iterator<?> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (!columns.contains(key)) {
                throw new UnknownTableColumnException(key);
            }
            keys.add(key);
        }
        for (String key : keys) {
            Object value = json.opt(key);
            if (value == null || value == JSONObject.NULL) {
                value = null;
            } else if (value instanceof JSONObject || value instanceof JSONArray) {
                value = value.toString();
            }
            mDataMapper.setValue(key, value);
        }
    }

    /**
     * Writes the object to its table in the context's database: an update of its row when it has
     * one (by _id; in ConferenceDB also a row with the same object id), an insert otherwise. Only
     * values that were set are written to an existing row. Posts OnDBTableDataChangedEvent
     * afterwards.
     */
    public void save() throws Exception {
        saveTo(mDBContext);
    }

    /**
     * Saves the object into the database of another event (app id), e.g. a result that arrives
     * for an event that is not the current one.
     */
    public void save(String appId) throws Exception {
        String locale = mDBContext != null && appId != null && appId.equals(mDBContext.getAppId()) ? mDBContext.getLocale() : "";
        saveTo(new QMDBContext(appId, locale));
    }

    /**
     * Marks the row inactive and saves it. A failure is logged.
     */
    public void inActivate() {
        setIsActive(false);
        try {
            save();
        } catch (Exception e) {
            QL.with(mDBContext, this).key(QL.LOG_KEY.SQL).e("Could not inactivate a row of " + tableName(), e);
        }
    }

    /**
     * Releases the object: its values are dropped and it no longer counts as existing.
     */
    public void invalidate() {
        mDataMapper.clear();
        mExists = false;
    }

    private String tableName() {
        return mTableName != null ? mTableName : getTableName();
    }

    private String dbName() {
        return mDbName != null ? mDbName : getDbName();
    }

    private QMDatabase getDatabase(QMDBContext dbContext) {
        return mDBManager.getQPDatabaseWithAttachedDB(dbContext, dbName());
    }

    private void readRow(Cursor cursor) {
        mDataMapper.readRow(cursor);
        mExists = true;
    }

    private void loadRow(String column, String value, boolean activeOnly) {
        if (mDBManager == null || mDBContext == null || column == null) {
            return;
        }
        try {
            QMDatabase database = getDatabase(mDBContext);
            String table = tableName();
            QMDatabaseQuery query = new QMDatabaseQuery(mDBManager, mDBContext, dbName())
                    .setSelect("*")
                    .setFrom(table)
                    .setWhereClause(column, value);
            if (activeOnly && database.getColumnNames(table).contains(ACTIVE_COLUMN)) {
                query.setWhereClause(ACTIVE_COLUMN, "1");
            }
            query.setLimit(0, 1);
            Cursor cursor = query.execute();
            try {
                if (cursor.getCount() > 0) {
                    readRow(cursor);
                }
            } finally {
                cursor.close();
            }
        } catch (SQLiteException e) {
            QL.with(mDBContext, this).key(QL.LOG_KEY.SQL).e("Could not read a row of " + tableName() + " by " + column, e);
        }
    }

    private void saveTo(QMDBContext dbContext) throws Exception {
        QMDatabase database = getDatabase(dbContext);
        String table = tableName();
        Set<String> columns = database.getColumnNames(table);
        if (columns.isEmpty()) {
            throw new net.sqlcipher.database.SQLiteException("no such table: " + table);
        }

        long rowId = mExists && dbContext.equals(mDBContext) ? getId() : 0;
        String objectIdColumn = getObjectIdColumnName();
        String objectId = objectIdColumn != null ? mDataMapper.getString(objectIdColumn) : null;
        // Content rows come from the server with their ids, so a new object whose id is already
        // stored (e.g. the attendee of a log-on reply) updates that row. UserInfoDB rows are the
        // user's own, with ids made on the device, and a new one is always added.
        if (rowId <= 0 && QMDatabaseManagerImpl.CONFERENCE_DB.equals(dbName())
                && !TextUtils.isEmpty(objectId) && columns.contains(objectIdColumn)) {
            rowId = findRowId(dbContext, table, objectIdColumn, objectId);
        }

        Set<String> written = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for (String column : (rowId > 0 ? mDataMapper.getChangedColumns() : mDataMapper.getColumnNames())) {
            if (ROW_ID_COLUMN.equalsIgnoreCase(column)) {
                continue;
            }
            if (columns.contains(column)) {
                written.add(column);
            } else if (mDataMapper.getChangedColumns().contains(column)) {
                // A value set for a column the table lacks would be lost.
                throw new UnknownTableColumnException(column);
            }
        }
        ContentValues values = new ContentValues();
        mDataMapper.putInto(values, written);

        if (rowId > 0) {
            if (values.size() > 0) {
                database.update(table, values, ROW_ID_COLUMN + " = ?", new String[]{String.valueOf(rowId)});
            }
        } else {
            rowId = database.insert(table, values);
        }
        if (dbContext.equals(mDBContext)) {
            mDataMapper.setStoredValue(ROW_ID_COLUMN, rowId);
            mExists = true;
        }
        mDataMapper.clearChanges();

        QMEventBus.getInstance().post(new OnDBTableDataChangedEvent(dbContext, table));
    }

    private long findRowId(QMDBContext dbContext, String table, String column, String value) {
        Cursor cursor = new QMDatabaseQuery(mDBManager, dbContext, dbName())
                .setSelect(ROW_ID_COLUMN)
                .setFrom(table)
                .setWhereClause(column, value)
                .setLimit(0, 1)
                .execute();
        try {
            return cursor.getCount() > 0 ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
