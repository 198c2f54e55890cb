/*
 * Maps one row of the Tracks table to read-only getters over the QMObject data mapper; it has no
 * setters, so track rows are only read through this class. TrackDAOCore creates instances through
 * its init overloads and uses the column constants to build and sort its listing query.
 */
package com.dralatix.conference.tracks.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.QMTestColumn;

/**
 * One row of the Tracks table in ConferenceDB. Events join tracks through EventTrackLinks
 * (eventId, trackId).
 */
public class QMTrack extends QMObject {

    public static final String TABLE_NAME = "Tracks";

    /**
     * QMTestColumn declares the Java type each column holds: String for trackId and title, Integer
     * for sortOrder.
     */
    @QMTestColumn(type = String.class)
    public static final String TrackId = "trackId";
    @QMTestColumn(type = String.class)
    public static final String Title = "title";
    /**
     * Used for ordering in TrackDAOCore's listing; no getter exposes it here.
     */
    @QMTestColumn(type = Integer.class)
    public static final String SortOrder = "sortOrder";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "ConferenceDB";
    }

    public QMTrack(QMDBContext dbContext, QMDatabaseManager databaseManager) {
        super(dbContext, databaseManager);
    }

    public QMTrack(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor) {
        super(dbContext, databaseManager, cursor);
    }

    public QMTrack(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor, int position) {
        super(dbContext, databaseManager, cursor, position);
    }

    public QMTrack(QMDBContext dbContext, QMDatabaseManager databaseManager, String trackId) {
        super(dbContext, databaseManager, trackId);
    }

    public QMTrack(QMDBContext dbContext, QMDatabaseManager databaseManager, long rowId) {
        super(dbContext, databaseManager, rowId);
    }

    public QMTrack(QMDBContext dbContext, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(dbContext, databaseManager, dataMapper);
    }

    public String getTrackId() {
        return getDataMapper().getString(TrackId);
    }

    /**
     * Also used by TrackRow(QMTrack) as the row title.
     */
    public String getTitle() {
        return getDataMapper().getString(Title);
    }
}
