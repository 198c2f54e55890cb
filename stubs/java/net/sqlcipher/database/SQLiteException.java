/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteException (the SQLCipher
 * library is not available here). The app's databases are plain android.database.sqlite ones; the
 * database layer (com.dralatix.core.database.QMDatabase) rethrows SQL errors as this type, which
 * extends the platform's SQLiteException so code catching either type still catches them.
 */
package net.sqlcipher.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException() {
        super();
    }

    public SQLiteException(String error) {
        super(error);
    }
}
