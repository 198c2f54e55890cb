package com.dralatix.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.tools.log.QL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * One open database of an event ("ConferenceDB" or "UserInfoDB"), with the event's other
 * database attached under its name. It knows the tables and columns of its own (main) database.
 * SQL errors are rethrown as net.sqlcipher.database.SQLiteException (a subclass of the platform's
 * SQLiteException), the type the localization code catches.
 */
public class QMDatabase {

    private final QMDBContext mDBContext;
    private final String mDbName;
    private final SQLiteDatabase mDatabase;

    /**
     * Column names per table of the main database, filled by parseTables or on demand.
     */
    private final Map<String, Set<String>> mTableColumns = new HashMap<String, Set<String>>();

    public QMDatabase(QMDBContext dbContext, String dbName, SQLiteDatabase database) {
        mDBContext = dbContext;
        mDbName = dbName;
        mDatabase = database;
    }

    public QMDBContext getDBContext() {
        return mDBContext;
    }

    public String getDbName() {
        return mDbName;
    }

    /**
     * The underlying connection, for work the methods here do not cover (e.g. transactions).
     */
    public SQLiteDatabase getSQLiteDatabase() {
        return mDatabase;
    }

    public boolean isOpen() {
        return mDatabase.isOpen();
    }

    public void close() {
        if (mDatabase.isOpen()) {
            mDatabase.close();
        }
    }

    /**
     * Runs a query and returns a cursor whose rows are already read into memory. Where a join
     * yields several columns of the same name, getColumnIndex gives the first (the FROM table's),
     * so "*" over a join keeps the FROM table's _id, title and so on.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = new FirstColumnMatchCursor(mDatabase.rawQuery(sql, selectionArgs));
            // Executes the statement now, so errors surface here and the rows are in the window.
            cursor.getCount();
            return cursor;
        } catch (android.database.sqlite.SQLiteException e) {
            if (cursor != null) {
                cursor.close();
            }
            throw rethrow(e, sql, selectionArgs);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            mDatabase.execSQL(sql, bindArgs != null ? bindArgs : new Object[0]);
        } catch (android.database.sqlite.SQLiteException e) {
            throw rethrow(e, sql, bindArgs);
        }
    }

    /**
     * Inserts a row into a table of the main database and returns its _id.
     */
    public long insert(String table, ContentValues values) {
        try {
            return mDatabase.insertOrThrow(table, null, values);
        } catch (android.database.sqlite.SQLiteException e) {
            throw rethrow(e, "INSERT INTO " + table + " " + values, null);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return mDatabase.update(table, values, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw rethrow(e, "UPDATE " + table + " " + values + " WHERE " + whereClause, whereArgs);
        }
    }

    /**
     * Reads the list of tables of the main database and the columns of each.
     */
    public void parseTables() {
        Map<String, Set<String>> tables = new HashMap<String, Set<String>>();
        for (String table : readTableNames()) {
            tables.put(table, readColumnNames(table));
        }
        synchronized (mTableColumns) {
            mTableColumns.clear();
            mTableColumns.putAll(tables);
        }
    }

    public List<String> getTableNames() {
        return readTableNames();
    }

    public boolean hasTable(String table) {
        return !getColumnNames(table).isEmpty();
    }

    /**
     * The columns of a table of the main database, or of an attached one when the name has its
     * prefix ("UserInfoDB.MyFavorites"); compared without regard to case; empty when there is no
     * such table.
     */
    public Set<String> getColumnNames(String table) {
        synchronized (mTableColumns) {
            Set<String> columns = mTableColumns.get(table);
            if (columns != null) {
                return columns;
            }
        }
        Set<String> columns = readColumnNames(table);
        if (!columns.isEmpty()) {
            synchronized (mTableColumns) {
                mTableColumns.put(table, columns);
            }
        }
        return columns;
    }

    /**
     * Forgets the known tables and columns (after the schema was changed).
     */
    void clearTableCache() {
        synchronized (mTableColumns) {
            mTableColumns.clear();
        }
    }

    private List<String> readTableNames() {
        List<String> tables = new ArrayList<String>();
        Cursor cursor = rawQuery("SELECT name FROM main.sqlite_master WHERE type = ?", new String[]{"table"});
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return tables;
    }

    private Set<String> readColumnNames(String table) {
        Set<String> columns = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        // "UserInfoDB.MyFavorites" names a table of an attached database.
        String schema = "main";
        int dot = table.indexOf('.');
        if (dot > 0) {
            schema = table.substring(0, dot);
            table = table.substring(dot + 1);
        }
        Cursor cursor = rawQuery("PRAGMA \"" + schema.replace("\"", "\"\"") + "\".table_info(\"" + table.replace("\"", "\"\"") + "\")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return Collections.unmodifiableSet(columns);
    }

    private RuntimeException rethrow(android.database.sqlite.SQLiteException e, String sql, Object[] args) {
        QL.with(mDBContext, this).key(QL.LOG_KEY.SQL).e(mDbName + ": " + e.getMessage() + " in: " + sql
                + (args != null && args.length > 0 ? " with " + Arrays.toString(args) : ""));
        if (e instanceof net.sqlcipher.database.SQLiteException) {
            return e;
        }
        net.sqlcipher.database.SQLiteException error = new net.sqlcipher.database.SQLiteException(e.getMessage());
        error.initCause(e);
        return error;
    }

    /**
     * Looks columns up by their first occurrence (a plain SQLiteCursor gives the last one), with
     * an exact name preferred over a case-insensitive match. A "Table.column" name is looked up by
     * its column part, as SQLiteCursor does.
     */
    static class FirstColumnMatchCursor extends CursorWrapper {

        FirstColumnMatchCursor(Cursor cursor) {
            super(cursor);
        }

        @Override
        public int getColumnIndex(String columnName) {
            int periodIndex = columnName.lastIndexOf('.');
            if (periodIndex != -1) {
                columnName = columnName.substring(periodIndex + 1);
            }
            String[] names = getColumnNames();
            int caseInsensitiveMatch = -1;
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(columnName)) {
                    return i;
                }
                if (caseInsensitiveMatch == -1 && names[i].equalsIgnoreCase(columnName)) {
                    caseInsensitiveMatch = i;
                }
            }
            return caseInsensitiveMatch;
        }

        @Override
        public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
            int index = getColumnIndex(columnName);
            if (index < 0) {
                throw new IllegalArgumentException("column '" + columnName + "' does not exist");
            }
            return index;
        }
    }
}
