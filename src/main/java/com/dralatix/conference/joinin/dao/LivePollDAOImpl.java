/*
 * Reads live polls from the LivePolls table of ConferenceDB. The init overloads build a QMLivePoll
 * from nothing, from a cursor, from a cursor position or from a row id, each with this DAO's
 * context and database manager. init(String) treats its argument as an event id. Both queries
 * return only rows whose qmActive column is 1.
 */
package com.dralatix.conference.joinin.dao;

import android.database.Cursor;

import com.dralatix.conference.joinin.model.QMLivePoll;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public class LivePollDAOImpl extends LivePollDAO {

    public LivePollDAOImpl(QMContext context, QMLocaleAccessor QMLocaleAccessor, QMDatabaseManager dbManager){
        super(context, QMLocaleAccessor, dbManager);
    }

    @Override
    public QMLivePoll init() {
        return new QMLivePoll(getDbContext(), getDBManager());
    }

    @Override
    public QMLivePoll init(Cursor cursor) {
        return new QMLivePoll(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMLivePoll init(Cursor cursor, int position) {
        return new QMLivePoll(getDbContext(), getDBManager(), cursor, position);
    }

    /**
     * The string is used as an event id, so this builds the poll from the active live-poll rows
     * for that event.
     */
    @Override
    public QMLivePoll init(String objectId) {
        Cursor cursor = getLivePollForEvent(objectId);
        return new QMLivePoll(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMLivePoll init(long id) {
        return new QMLivePoll(getDbContext(), getDBManager(), id);
    }

    /**
     * Lists every live poll whose qmActive column is 1.
     */
    @Override
    public Cursor getListingData() {
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("LivePolls")
                .setWhereClause("qmActive", "1")
                .execute();
    }

    /**
     * Adds an eventId condition to the same active-row query used for listing.
     */
    @Override
    public Cursor getLivePollForEvent(String eventId) {
        final Cursor cursor = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("LivePolls")
                .setWhereClause("qmActive", "1")
                .setWhereClause("eventId", eventId)
                .execute();

        // The cursor is returned open; callers such as isComponentEnabledForEvent close it.
        return cursor;
    }
}
