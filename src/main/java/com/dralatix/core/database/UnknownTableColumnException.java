package com.dralatix.core.database;

/**
 * Thrown when a value is given for a column the table does not have. The message is the name of
 * that column.
 */
public class UnknownTableColumnException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnknownTableColumnException(String columnName) {
        super(columnName);
    }
}
