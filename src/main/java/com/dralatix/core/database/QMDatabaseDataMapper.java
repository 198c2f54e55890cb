package com.dralatix.core.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The column values of one row, by column name (compared without regard to case, as SQLite
 * does). Values read from a cursor keep their SQLite type; values set through setValue are marked
 * as changed, so a save writes only what was set. Booleans are kept as "1"/"0", the form the
 * queries compare flags with.
 */
public class QMDatabaseDataMapper {

    private final Map<String, Object> mValues = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    private final Set<String> mChangedColumns = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

    public QMDatabaseDataMapper() {
    }

    /**
     * Reads the cursor's current row. Where several columns share a name (a join), the first one
     * is kept.
     */
    public QMDatabaseDataMapper(Cursor cursor) {
        readRow(cursor);
    }

    public String getString(String column) {
        Object value = getValue(column);
        if (value == null) {
            return null;
        }
        if (value instanceof byte[]) {
            return new String((byte[]) value);
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            // Whole numbers read back as integers ("5", not "5.0").
            if (number == Math.rint(number) && !Double.isInfinite(number) && Math.abs(number) < 1e15) {
                return String.valueOf((long) number);
            }
        }
        return String.valueOf(value);
    }

    /**
     * True for "1", "true", "yes" (any case) or a non-zero number; false otherwise, also for a
     * missing value.
     */
    public boolean getBoolean(String column) {
        Object value = getValue(column);
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String text = String.valueOf(value).trim();
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes")) {
            return true;
        }
        try {
            return Double.parseDouble(text) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The value as an int; 0 for a missing or non-numeric value.
     */
    public int getInt(String column) {
        return (int) getLong(column);
    }

    /**
     * The value as a long; 0 for a missing or non-numeric value.
     */
    public long getLong(String column) {
        Object value = getValue(column);
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        String text = String.valueOf(value).trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text);
            } catch (NumberFormatException notANumber) {
                return 0;
            }
        }
    }

    /**
     * Sets a column's value (String, Boolean, Integer, Long, Double, byte[] or null) and marks it
     * changed.
     */
    public void setValue(String column, Object value) {
        if (value instanceof Boolean) {
            value = (Boolean) value ? "1" : "0";
        }
        mValues.put(column, value);
        mChangedColumns.add(column);
    }

    public boolean hasValue(String column) {
        return mValues.containsKey(column);
    }

    public Set<String> getColumnNames() {
        return Collections.unmodifiableSet(mValues.keySet());
    }

    Object getValue(String column) {
        return column == null ? null : mValues.get(column);
    }

    Set<String> getChangedColumns() {
        return Collections.unmodifiableSet(mChangedColumns);
    }

    /**
     * Sets a value without marking it changed (a value that is already stored, e.g. the _id).
     */
    void setStoredValue(String column, Object value) {
        mValues.put(column, value);
        mChangedColumns.remove(column);
    }

    void clearChanges() {
        mChangedColumns.clear();
    }

    void clear() {
        mValues.clear();
        mChangedColumns.clear();
    }

    /**
     * Copies the given columns into values (only those present here).
     */
    void putInto(ContentValues values, Set<String> columns) {
        for (String column : columns) {
            Object value = mValues.get(column);
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof String) {
                values.put(column, (String) value);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Integer) {
                values.put(column, (Integer) value);
            } else if (value instanceof Double) {
                values.put(column, (Double) value);
            } else if (value instanceof Float) {
                values.put(column, (Float) value);
            } else if (value instanceof Short) {
                values.put(column, (Short) value);
            } else if (value instanceof byte[]) {
                values.put(column, (byte[]) value);
            } else {
                values.put(column, String.valueOf(value));
            }
        }
    }

    void readRow(Cursor cursor) {
        String[] names = cursor.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            if (mValues.containsKey(names[i])) {
                continue;
            }
            Object value;
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    value = null;
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    value = cursor.getLong(i);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    value = cursor.getDouble(i);
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    value = cursor.getBlob(i);
                    break;
                default:
                    value = cursor.getString(i);
                    break;
            }
            mValues.put(names[i], value);
        }
    }
}
