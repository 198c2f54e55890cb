package com.dralatix.conference.interactivemaps.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * One row of the Landmarks table in ConferenceDB: a named point (x, y in map image pixels) on a
 * map. Objects are linked to it through LandmarkExhibitorLinks / LandmarkEventLinks, or directly
 * through tableReference (object type) and tableId (object id).
 */
public class QMLandmark extends QMObject {

    public static final String TABLE_NAME = "Landmarks";

    public static final String LandmarkId = "landmarkId";
    public static final String MapId = "mapId";
    public static final String Name = "name";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String TableReference = "tableReference";
    public static final String TableId = "tableId";
    public static final String QmActive = "qmActive";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "ConferenceDB";
    }

    public QMLandmark(QMDBContext dbContext, QMDatabaseManager dbManager) {
        super(dbContext, dbManager);
    }

    public QMLandmark(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor) {
        super(dbContext, dbManager, cursor);
    }

    public QMLandmark(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor, int position) {
        super(dbContext, dbManager, cursor, position);
    }

    public QMLandmark(QMDBContext dbContext, QMDatabaseManager dbManager, String landmarkId) {
        super(dbContext, dbManager, landmarkId);
    }

    public QMLandmark(QMDBContext dbContext, QMDatabaseManager dbManager, long id) {
        super(dbContext, dbManager, id);
    }

    public QMLandmark(QMDBContext dbContext, QMDatabaseManager dbManager, QMDatabaseDataMapper dbMapper) {
        super(dbContext, dbManager, dbMapper);
    }

    public String getLandmarkId() {
        return getDataMapper().getString(LandmarkId);
    }

    public String getMapId() {
        return getDataMapper().getString(MapId);
    }

    public String getName() {
        return getDataMapper().getString(Name);
    }

    /**
     * Horizontal position in pixels of the map image.
     */
    public long getX() {
        return getDataMapper().getLong(X);
    }

    /**
     * Vertical position in pixels of the map image.
     */
    public long getY() {
        return getDataMapper().getLong(Y);
    }

    public String getTableReference() {
        return getDataMapper().getString(TableReference);
    }

    public String getTableId() {
        return getDataMapper().getString(TableId);
    }
}
