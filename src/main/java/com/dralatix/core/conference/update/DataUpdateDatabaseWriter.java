package com.dralatix.core.conference.update;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabase;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.events.OnDBTableDataChangedEvent;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores event data sent by the server (a data update or the data files of an event package)
 * into the event's databases. The data is a JSON object:
 * <pre>
 * {"lastUpdate": 1438000000,
 *  "tables":     {"Events": [{"eventId": "e1", "title": "Keynote", "qmActive": "1"}, …], …},
 *  "userTables": {"MySchedules": [ … ], …}}
 * </pre>
 * "tables" go into the ConferenceDB of the locale, "userTables" into the event's UserInfoDB. Each
 * row replaces the row with the same key, or is added: the key is the table's object id column
 * (e.g. eventId), else its "key" column, else all given columns except qmActive. Rows are removed
 * by sending them with "qmActive": "0". Values for columns the table lacks are left out.
 */
public class DataUpdateDatabaseWriter {

    public static final String KEY_LAST_UPDATE = "lastUpdate";
    public static final String KEY_TABLES = "tables";
    public static final String KEY_USER_TABLES = "userTables";

    /**
     * Told after each stored row.
     */
    public interface ProgressListener {
        public void onProgress(int rowsWritten, int rowsTotal);
    }

    private final QMDatabaseManager mDBManager;
    private final QMDBContext mDBContext;

    public DataUpdateDatabaseWriter(QMDatabaseManager dbManager, QMDBContext dbContext) {
        mDBManager = dbManager;
        mDBContext = dbContext;
    }

    /**
     * Number of rows in the data.
     */
    public static int countRows(JSONObject data) throws JSONException {
        return countTableRows(data.optJSONObject(KEY_TABLES)) + countTableRows(data.optJSONObject(KEY_USER_TABLES));
    }

    /**
     * Stores every row of the data, each database in one transaction. SQL errors are thrown as
     * runtime exceptions; malformed data as JSONException.
     */
    public void write(JSONObject data, ProgressListener progressListener) throws JSONException {
        int total = countRows(data);
        int written = 0;
        JSONObject tables = data.optJSONObject(KEY_TABLES);
        if (tables != null) {
            written = writeTables(mDBManager.getQMDatabase(mDBContext, "ConferenceDB"), tables, written, total, progressListener);
        }
        JSONObject userTables = data.optJSONObject(KEY_USER_TABLES);
        if (userTables != null) {
            writeTables(mDBManager.getQMDatabase(mDBContext, "UserInfoDB"), userTables, written, total, progressListener);
        }
    }

    private int writeTables(QMDatabase database, JSONObject tables, int written, int total, ProgressListener progressListener) throws JSONException {
        List<String> changedTables = new ArrayList<String>();
        SQLiteDatabase connection = database.getSQLiteDatabase();
        connection.beginTransactionNonExclusive();
        try {
            Iterator<?> tableNames = tables.keys();
            while (tableNames.hasNext()) {
                String table = (String) tableNames.next();
                JSONArray rows = tables.getJSONArray(table);
                Set<String> columns = database.getColumnNames(table);
                if (columns.isEmpty()) {
                    QL.with(mDBContext, this).key(QL.LOG_KEY.SQL).w(database.getDbName() + " has no table " + table + "; its " + rows.length() + " rows are skipped.");
                    written += rows.length();
                    continue;
                }
                String keyColumn = getKeyColumn(table, columns);
                for (int i = 0; i < rows.length(); i++) {
                    writeRow(database, table, columns, keyColumn, rows.getJSONObject(i));
                    written++;
                    if (progressListener != null) {
                        progressListener.onProgress(written, total);
                    }
                }
                changedTables.add(table);
            }
            connection.setTransactionSuccessful();
        } finally {
            connection.endTransaction();
        }
        for (String table : changedTables) {
            QMEventBus.getInstance().post(new OnDBTableDataChangedEvent(mDBContext, table));
        }
        return written;
    }

    private void writeRow(QMDatabase database, String table, Set<String> columns, String keyColumn, JSONObject row) {
        ContentValues values = new ContentValues();
        Set<String> givenColumns = new LinkedHashSet<String>();
        Iterator<?> keys = row.keys();
        while (keys.hasNext()) {
            String column = (String) keys.next();
            if ("_id".equalsIgnoreCase(column) || !columns.contains(column)) {
                continue;
            }
            Object value = row.opt(column);
            if (value == null || value == JSONObject.NULL) {
                values.putNull(column);
            } else if (value instanceof Boolean) {
                values.put(column, ((Boolean) value) ? "1" : "0");
            } else if (value instanceof Integer || value instanceof Long) {
                values.put(column, ((Number) value).longValue());
            } else if (value instanceof Number) {
                values.put(column, ((Number) value).doubleValue());
            } else {
                values.put(column, value.toString());
            }
            givenColumns.add(column);
        }
        if (values.size() == 0) {
            return;
        }

        List<String> whereColumns = new ArrayList<String>();
        if (keyColumn != null && givenColumns.contains(keyColumn)) {
            whereColumns.add(keyColumn);
        } else {
            for (String column : givenColumns) {
                if (!"qmActive".equalsIgnoreCase(column)) {
                    whereColumns.add(column);
                }
            }
        }

        StringBuilder where = new StringBuilder();
        List<String> whereArgs = new ArrayList<String>();
        for (String column : whereColumns) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            Object value = values.get(column);
            if (value == null) {
                where.append('"').append(column).append("\" IS NULL");
            } else {
                where.append('"').append(column).append("\" = ?");
                whereArgs.add(value.toString());
            }
        }

        int updated = 0;
        if (where.length() > 0) {
            updated = database.update(table, values, where.toString(), whereArgs.toArray(new String[whereArgs.size()]));
        }
        if (updated == 0) {
            database.insert(table, values);
        }
    }

    /**
     * The object id column of the table (Events: eventId) when it has one, else its "key" column,
     * else null.
     */
    static String getKeyColumn(String table, Set<String> columns) {
        if (!TextUtils.isEmpty(table)) {
            String entity = table.endsWith("s") && table.length() > 1 ? table.substring(0, table.length() - 1) : table;
            String objectIdColumn = Character.toLowerCase(entity.charAt(0)) + entity.substring(1) + "Id";
            for (String column : columns) {
                // the id column may be spelled in another case than the table name gives (speakoutId)
                if (column.equalsIgnoreCase(objectIdColumn)) {
                    return column;
                }
            }
        }
        return columns.contains("key") ? "key" : null;
    }

    private static int countTableRows(JSONObject tables) throws JSONException {
        int count = 0;
        if (tables != null) {
            Iterator<?> tableNames = tables.keys();
            while (tableNames.hasNext()) {
                count += tables.getJSONArray((String) tableNames.next()).length();
            }
        }
        return count;
    }
}
