/*
 * Reads map records from the Maps table of the "ConferenceDB" database and builds QMMap objects
 * bound to this DAO's database context and manager. The init overloads are factories for QMMap
 * instances. The query methods build a query through createDatabaseQuery and return the raw
 * cursor. getMapIdByRecordId combines the two: it loads one map by row id and reads its map id.
 */
package com.dralatix.conference.interactivemaps.dao;

import android.database.Cursor;

import com.dralatix.conference.interactivemaps.model.QMMap;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

import java.util.ArrayList;

public class MapDAOImpl extends MapDAO {
    public MapDAOImpl(QMContext globalContext, QMLocaleAccessor localeAccessor, QMDatabaseManager databaseManager) {
        super(globalContext, localeAccessor, databaseManager);
    }

    /**
     * Each init overload creates a new QMMap with this DAO's context and manager, passing its own
     * argument (cursor, cursor plus wrapList, object id or row id) straight to the matching QMMap
     * constructor.
     */
    @Override
    public QMMap init() {
        return new QMMap(getDbContext(), getDBManager());
    }

    @Override
    public QMMap init(Cursor cursor) {
        return new QMMap(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMMap init(Cursor cursor, int wrapList) {
        return new QMMap(getDbContext(), getDBManager(), cursor, wrapList);
    }

    @Override
    public QMMap init(String objectId) {
        return new QMMap(getDbContext(), getDBManager(), objectId);
    }

    @Override
    public QMMap init(long rowID) {
        return new QMMap(getDbContext(), getDBManager(), rowID);
    }


    /**
     * Return the maps to show in the Map Listing screen.
     */
    @Override
    public Cursor getListingData() {
        // Keeps only rows where qmActive and publish are "1" and type equals the area-map text.
        // Rows are sorted by sortOrder, then by the lowercased name, so names sort
        // case-insensitively within one sortOrder.
        return createDatabaseQuery("ConferenceDB")
                .setSelect("*")
                .setFrom("Maps")
                .setWhereClause("qmActive", "1")
                .setWhereClause("publish", "1")
                .setWhereClause("type", QMMap.MapType.AREA_MAP.getText())
                .setOrderBy("sortOrder", QMDatabaseQuery.lowerFunction("name"))
                .execute();

    }

    @Override
    public ArrayList<QMMap> convertToList(Cursor cursor) {
        return new ArrayList<QMMap>();
    }

    /**
     * Return all Maps that are active, published, and the correct MapType
     */
    @Override
    public Cursor getAllMaps() {
        // Uses the same three filters as getListingData but has no ORDER BY, so the row order is
        // left to the database.
        return createDatabaseQuery("ConferenceDB")
                .setSelect("*")
                .setFrom("Maps")
                .setWhereClause("qmActive", "1")
                .setWhereClause("publish", "1")
                .setWhereClause("type", QMMap.MapType.AREA_MAP.getText())
                .execute();
    }

    /**
     * This method tries to retrieve the String mapId of the given long recordID.
     */
    @Override
    public String getMapIdByRecordId(long recordID){
        // A negative recordID skips the lookup, and the result stays empty.
        String objectID = "";
        if (recordID >= 0) {
            QMMap map = init(recordID);

            if (map != null) {
                objectID = map.getMapId();
                // The map is only a local helper for this lookup, so it is invalidated as soon as
                // its id has been read.
                map.invalidate();
            }
        }

    	return objectID;
    }


    /**
     * Every query here goes through this hook with the database name "ConferenceDB" and this DAO's
     * db context.
     */
    protected QMDatabaseQuery createDatabaseQuery(String name) {
        return createQuery(getDbContext(), name);
    }
}
