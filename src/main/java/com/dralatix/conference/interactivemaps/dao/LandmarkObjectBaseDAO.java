package com.dralatix.conference.interactivemaps.dao;

import android.database.Cursor;

import com.dralatix.conference.interactivemaps.model.QMLandmark;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMQuickEvent;


/**
 * Landmarks of one object type (events, exhibitors) and the objects linked to them. The link
 * table (getLandmarkLinkTableName) holds landmarkId, the object id column
 * (getLandmarkLinkColumnName) and qmActive. Object cursors carry the object table's columns
 * only, so _id is the object's row id; the object DAO names the table, its id column and the
 * columns searched.
 */
public abstract class LandmarkObjectBaseDAO extends QMBaseDAO<QMLandmark> {

    private static final String LANDMARKS_TABLE = QMLandmark.TABLE_NAME;
    private static final String MAPS_TABLE = "Maps";

    protected LandmarkFilterableDAO objectDAO;

    public LandmarkObjectBaseDAO(QMQuickEvent quickEvent, QMDatabaseManager databaseManager, LandmarkFilterableDAO objectDAO) {
        super(quickEvent.getQMContext(), quickEvent.getQMEventLocaleManager(), databaseManager);
        this.objectDAO = objectDAO;
    }

    /**
     * Table linking landmarks to objects of this type, e.g. "LandmarkExhibitorLinks".
     */
    public abstract String getLandmarkLinkTableName();

    /**
     * Object id column of the link table, e.g. "exhibitorId".
     */
    public abstract String getLandmarkLinkColumnName();

    @Override
    public String getObjectIdColumnName() {
        return objectDAO.getObjectIdColumnName();
    }

    @Override
    public QMLandmark init() {
        return new QMLandmark(getDbContext(), getDBManager());
    }

    @Override
    public QMLandmark init(Cursor cursor) {
        return new QMLandmark(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMLandmark init(Cursor cursor, int position) {
        return new QMLandmark(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMLandmark init(String landmarkId) {
        return new QMLandmark(getDbContext(), getDBManager(), landmarkId);
    }

    @Override
    public QMLandmark init(long _id) {
        return new QMLandmark(getDbContext(), getDBManager(), _id);
    }

    /**
     * Active landmarks that have at least one active link to an object of this type.
     */
    @Override
    public Cursor getListingData() {
        String linkTable = getLandmarkLinkTableName();
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect(LANDMARKS_TABLE + ".*")
                .addDistinct()
                .setFrom(LANDMARKS_TABLE)
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, linkTable, "landmarkId", LANDMARKS_TABLE, "landmarkId")
                .setWhereClause(LANDMARKS_TABLE, "qmActive", "1")
                .setWhereClause(linkTable, "qmActive", "1")
                .execute();
    }

    /**
     * The first active landmark linked to the object whose map exists, or null when there is
     * none.
     */
    public QMLandmark getFirstLandmarkByObjectId(String objectId) {
        String linkTable = getLandmarkLinkTableName();
        Cursor cursor = createQuery(getDbContext(), "ConferenceDB")
                .setSelect(LANDMARKS_TABLE + ".*")
                .setFrom(LANDMARKS_TABLE)
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, linkTable, "landmarkId", LANDMARKS_TABLE, "landmarkId")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, MAPS_TABLE, "mapId", LANDMARKS_TABLE, "mapId")
                .setWhereClause(linkTable, getLandmarkLinkColumnName(), objectId)
                .setWhereClause(linkTable, "qmActive", "1")
                .setWhereClause(LANDMARKS_TABLE, "qmActive", "1")
                .setWhereClause(MAPS_TABLE, "qmActive", "1")
                .setOrderBy(LANDMARKS_TABLE + "._id")
                .setLimit(0, 1)
                .execute();

        QMLandmark landmark = init(cursor);
        // The landmark holds the row's values, so the cursor is no longer needed.
        cursor.close();
        if (!landmark.exists()) {
            landmark.invalidate();
            landmark = null;
        }
        return landmark;
    }

    /**
     * The active objects linked to the landmark.
     */
    public Cursor getNearbyObjectsToLandmark(String landmarkId) {
        String linkTable = getLandmarkLinkTableName();
        return createObjectsLinkedQuery()
                .setWhereClause(linkTable, "landmarkId", landmarkId)
                .execute();
    }

    /**
     * The objects linked to active landmarks of the map (of every active map when mapId is empty)
     * in which one of the object's search columns contains the filter text.
     */
    public Cursor getNearbyObjectsToLandmarkFilteredBy(String filter, String mapId) {
        String linkTable = getLandmarkLinkTableName();
        String objectTable = objectDAO.getTableName();
        QMDatabaseQuery query = createObjectsLinkedQuery()
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, LANDMARKS_TABLE, "landmarkId", linkTable, "landmarkId")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, MAPS_TABLE, "mapId", LANDMARKS_TABLE, "mapId")
                .setWhereClause(LANDMARKS_TABLE, "qmActive", "1")
                .setWhereClause(MAPS_TABLE, "qmActive", "1");
        if (mapId != null && mapId.length() > 0) {
            query.setWhereClause(LANDMARKS_TABLE, "mapId", mapId);
        }

        // Quotes are doubled so the text stays inside the SQL string literal.
        String escapedFilter = filter == null ? "" : filter.replace("'", "''");
        String[] searchColumns = objectDAO.getSearchColumnNames();
        String[] conditions = new String[searchColumns.length];
        for (int i = 0; i < searchColumns.length; i++) {
            conditions[i] = objectTable + "." + searchColumns[i] + " like '%" + escapedFilter + "%'";
        }
        if (conditions.length > 0) {
            query.setWhereOr(conditions);
        }
        return query.execute();
    }

    /**
     * Active objects of the object table (its columns only, so _id is the object's row id, and
     * one row per object) joined to the active links of this type, ordered by the first search
     * column ignoring case.
     */
    private QMDatabaseQuery createObjectsLinkedQuery() {
        String linkTable = getLandmarkLinkTableName();
        String objectTable = objectDAO.getTableName();
        QMDatabaseQuery query = createQuery(getDbContext(), "ConferenceDB")
                .setSelect(objectTable + ".*")
                .addDistinct()
                .setFrom(objectTable)
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, linkTable, getLandmarkLinkColumnName(), objectTable, objectDAO.getObjectIdColumnName())
                .setWhereClause(linkTable, "qmActive", "1")
                .setWhereClause(objectTable, "qmActive", "1");
        String[] searchColumns = objectDAO.getSearchColumnNames();
        if (searchColumns != null && searchColumns.length > 0) {
            query.setOrderBy(QMDatabaseQuery.lowerFunction(objectTable + "." + searchColumns[0]));
        }
        return query;
    }
}
