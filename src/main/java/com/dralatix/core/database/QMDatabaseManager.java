package com.dralatix.core.database;

import com.dralatix.core.data.QMDBContext;

/**
 * Opens and keeps the databases of the events. There are two per event: "ConferenceDB" (content,
 * one per app id and locale) and "UserInfoDB" (the user's own data, one per app id). Each is opened
 * with the other one attached under its name, so queries can join across both.
 */
public interface QMDatabaseManager {

    /**
     * Opens (or returns the open) database dbName of the context, with the other database of the
     * event attached as "ConferenceDB" or "UserInfoDB".
     */
    QMDatabase getQPDatabaseWithAttachedDB(QMDBContext dbContext, String dbName);

    /**
     * Returns the database dbName of the context, creating it from the schema when it does not
     * exist yet.
     */
    QMDatabase getQMDatabase(QMDBContext dbContext, String dbName);

    boolean doesDatabaseExist(QMDBContext dbContext, String dbName);

    /**
     * Closes every open database of the context's app id, whatever its locale.
     */
    void closeDBsForContext(QMDBContext dbContext);

    /**
     * Makes the databases of the context (app id and locale) the current ones of the event and
     * posts OnDatabaseSwapCompleteEvent.
     */
    void swapDatabase(QMDBContext dbContext);
}
