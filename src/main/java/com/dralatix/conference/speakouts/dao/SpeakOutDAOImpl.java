/*
 * Supplies the speak-out data access on top of SpeakOutDAO. Each init overload builds a QMSpeakOut
 * bound to this DAO's database context and manager. The two listing queries read the SpeakOuts
 * table newest first, and deleteAll empties that table. All three work on the database named by
 * DB_NAME.
 */
package com.dralatix.conference.speakouts.dao;

import android.database.Cursor;

import com.dralatix.conference.speakouts.model.QMSpeakOut;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Speak-outs are user data and live in UserInfoDB. The server's sentTime (Unix seconds) orders
 * them.
 */
public class SpeakOutDAOImpl extends SpeakOutDAO {

    /**
     * Must match QMSpeakOut.getDbName(), so that the queries and deleteAll use the same database
     * that save() writes to.
     */
    private static final String DB_NAME = "UserInfoDB";

    public SpeakOutDAOImpl(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    @Override
    public QMSpeakOut init() {
        return new QMSpeakOut(getDbContext(), getDBManager());
    }

    @Override
    public QMSpeakOut init(Cursor cursor) {
        return new QMSpeakOut(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMSpeakOut init(Cursor cursor, int position) {
        return new QMSpeakOut(getDbContext(), getDBManager(), cursor, position);
    }

    /**
     * The QMSpeakOut constructor looks the row up by its object id, and QMSpeakOut names that
     * column speakoutId.
     */
    @Override
    public QMSpeakOut init(String objectId) {
        return new QMSpeakOut(getDbContext(), getDBManager(), objectId);
    }

    @Override
    public QMSpeakOut init(long _id) {
        return new QMSpeakOut(getDbContext(), getDBManager(), _id);
    }

    /**
     * Every active speak-out, newest first.
     */
    @Override
    public Cursor getListingData() {
        // sentTime is stored as text, so the CAST makes it sort by number: as text "999" would
        // sort above "1000". _id DESC breaks ties between posts sent in the same second, putting
        // the later-inserted row first.
        return createQuery(getDbContext(), DB_NAME)
                .setSelect("*")
                .setFrom(QMSpeakOut.TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setOrderBy("CAST(sentTime AS INTEGER) DESC", "_id DESC")
                .execute();
    }

    @Override
    public Cursor getAllGeneralSpeakOutsWithLimit(int limit) {
        return createQuery(getDbContext(), DB_NAME)
                .setSelect("*")
                .setFrom(QMSpeakOut.TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setWhere("(tableName IS NULL OR tableName = '')")
                .setWhere("(tableId IS NULL OR tableId = '')")
                .setOrderBy("CAST(sentTime AS INTEGER) DESC", "_id DESC")
                .setLimit(0, limit)
                .execute();
    }

    @Override
    public boolean deleteAll() {
        try {
            // The DELETE has no WHERE clause, so inactive rows are removed too. A failure is
            // logged and returned as false rather than thrown to the caller.
            getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), DB_NAME)
                    .execSQL("DELETE FROM " + QMSpeakOut.TABLE_NAME, null);
            return true;
        } catch (Exception e) {
            QL.with(getDbContext(), this).e("Could not delete the speak-outs", e);
            return false;
        }
    }
}
