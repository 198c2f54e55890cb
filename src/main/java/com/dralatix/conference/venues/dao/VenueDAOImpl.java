/*
 * Concrete data access for the Venues table of ConferenceDB. The init overloads build a QMVenue in
 * one of five ways: with nothing, from a cursor, from a cursor and position, from a venue id
 * string or from a row id. Each passes this DAO's database context and manager. The two queries
 * return open cursors. One holds every active venue; the other holds the active venues joined to
 * one event through EventVenueLinks.
 */
package com.dralatix.conference.venues.dao;

import android.database.Cursor;

import com.dralatix.conference.venues.model.QMVenue;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public class VenueDAOImpl extends VenueDAO {

    public VenueDAOImpl(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, localeAccessor, databaseManager);
    }

    @Override
    public QMVenue init() {
        return new QMVenue(getDbContext(), getDBManager());
    }

    @Override
    public QMVenue init(Cursor cursor) {
        return new QMVenue(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMVenue init(Cursor cursor, int position) {
        return new QMVenue(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMVenue init(String venueId) {
        return new QMVenue(getDbContext(), getDBManager(), venueId);
    }

    @Override
    public QMVenue init(long rowId) {
        return new QMVenue(getDbContext(), getDBManager(), rowId);
    }

    /**
     * Active venues ordered by sortOrder and then name.
     */
    @Override
    public Cursor getListingData() {
        // qmActive is compared with the string "1". Rows with the same sortOrder are ordered by
        // the name passed through QMDatabaseQuery.lowerFunction.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom(QMVenue.TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setOrderBy(QMVenue.SortOrder, QMDatabaseQuery.lowerFunction(QMVenue.Name))
                .execute();
    }

    /**
     * The inner join has no de-duplication, so a venue linked twice to the same event appears
     * twice in the cursor.
     */
    @Override
    public Cursor findAllByEventId(String eventId) {
        // Only Venues columns are selected, so each row binds as a venue and _id is the venue's.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("Venues.*")
                .setFrom(QMVenue.TABLE_NAME)
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "EventVenueLinks", QMVenue.VenueId)
                .setWhereClause("EventVenueLinks", "eventId", eventId)
                .setWhereClause(QMVenue.TABLE_NAME, "qmActive", "1")
                .setOrderByWithOverride(QMVenue.SortOrder, QMVenue.TABLE_NAME)
                .setOrderByWithOverride(QMDatabaseQuery.lowerFunction(QMVenue.Name), QMVenue.TABLE_NAME)
                .execute();
    }
}
