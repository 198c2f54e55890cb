/*
 * Concrete TrackDAO: each init variant builds a QMTrack bound to this DAO's database context and
 * manager, and getListingData runs the listing query on ConferenceDB.
 */
package com.dralatix.conference.tracks.dao;

import android.database.Cursor;

import com.dralatix.conference.tracks.model.QMTrack;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public class TrackDAOCore extends TrackDAO {

    public TrackDAOCore(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, localeAccessor, databaseManager);
    }

    /**
     * Every overload forwards to the matching QMTrack constructor; init(String) takes a trackId
     * and init(long) a row id.
     */
    @Override
    public QMTrack init() {
        return new QMTrack(getDbContext(), getDBManager());
    }

    @Override
    public QMTrack init(Cursor cursor) {
        return new QMTrack(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMTrack init(Cursor cursor, int position) {
        return new QMTrack(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMTrack init(String trackId) {
        return new QMTrack(getDbContext(), getDBManager(), trackId);
    }

    @Override
    public QMTrack init(long rowId) {
        return new QMTrack(getDbContext(), getDBManager(), rowId);
    }

    /**
     * Active tracks ordered by sortOrder, then title.
     */
    @Override
    public Cursor getListingData() {
        // Titles are compared through lowerFunction, so ties on sortOrder ignore case: with both
        // at 2, "alpha" comes before "Beta". qmActive is matched against the text "1", and every
        // column is selected.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom(QMTrack.TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setOrderBy(QMTrack.SortOrder, QMDatabaseQuery.lowerFunction(QMTrack.Title))
                .execute();
    }
}
