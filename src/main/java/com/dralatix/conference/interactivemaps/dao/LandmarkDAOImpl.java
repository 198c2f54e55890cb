/*
 * Reads landmarks and their links from the conference database. It answers which landmark belongs
 * to a given object and which objects lie near a landmark. Per-component lookups are delegated to
 * LandmarkObjectBaseDAO instances passed in a map keyed by component name, and their results are
 * combined into one MergeCursor for list display. Attendee schedule links are read through a join
 * with the attached user database, guarded by a check that the link table exists. Helpers that
 * only need a count or a first match close the cursors they open; cursors returned to callers are
 * left open.
 */
package com.dralatix.conference.interactivemaps.dao;

import android.database.Cursor;
import android.database.MergeCursor;
import android.text.TextUtils;
import android.util.Pair;

import com.dralatix.conference.interactivemaps.model.QMLandmark;
import com.dralatix.conference.interactivemaps.model.QMMap;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

import java.util.ArrayList;
import java.util.Map;

public class LandmarkDAOImpl extends LandmarkDAO {


    public LandmarkDAOImpl(QMContext qpContext, QMLocaleAccessor qLocaleAccessor, QMDatabaseManager databaseManager) {
        super(qpContext, qLocaleAccessor, databaseManager);
    }

    /**
     * Looks the table up in sqlite_master; any matching row means it exists.
     */
    private boolean isLandmarkAttendeeEventLinksTableExisting() {

        Cursor cursor = createDatabaseQuery("ConferenceDB")
                .setSelect("name")
                .setFrom("sqlite_master")
                .setWhere("name = 'LandmarkAttendeeEventLinks'")
                .execute();
        boolean ret = cursor.getCount() > 0;
        cursor.close();
        return ret;
    }

    public QMLandmark init() {
        return new QMLandmark(getDbContext(), getDBManager());
    }

    public QMLandmark init(Cursor cursor) {
        return new QMLandmark(getDbContext(),getDBManager(), cursor);
    }

    public QMLandmark init(Cursor cursor, int position) {
        return new QMLandmark(getDbContext(),getDBManager(), cursor, position);
    }

    public QMLandmark init(String landmarkId){
        return new QMLandmark(getDbContext(),getDBManager(), landmarkId);
    }

    public QMLandmark init(long _id) {
        return new QMLandmark(getDbContext(),getDBManager(), _id);
    }

    /**
     * Returns the active landmarks whose tableReference and tableId point at the given object; the
     * caller must close the cursor.
     */
    public Cursor init(String objectType, String objectId) {
        return createDatabaseQuery("ConferenceDB").setSelect("*").setFrom(
                "Landmarks").setWhereClause(
                "qmActive", "1").setWhereClause(
                "tableReference", objectType).setWhereClause(
                "tableId", objectId).execute();
    }

    /**
     * Walks the matching landmarks in cursor order and stops at the first whose map exists. If
     * none has an existing map, the last landmark read is returned, and with no rows the result is
     * null.
     */
    public QMLandmark getLandmarkByObjectTypeAndId(String objectType, String objectId) {

        Cursor landmarkCursor = init(objectType, objectId);

        QMLandmark landmark = null;
        QMMap map;

        boolean validLandmarkFound = false;

        for (int i = 0; i < landmarkCursor.getCount() && !validLandmarkFound; i++){
            landmark = new QMLandmark(getDbContext(), getDBManager(), landmarkCursor, i);
            map = new QMMap(getDbContext(), getDBManager(), landmark.getMapId());

            if (map.exists()) {
                validLandmarkFound = true;
            }
            // Each map model is invalidated after its existence check, whether or not the check
            // passed.
            map.invalidate();
        }
        landmarkCursor.close();

        return landmark;
    }

    public Cursor getListingData() {
        return createDatabaseQuery("ConferenceDB").setSelect("*").setFrom(
                "Landmarks").setWhereClause(
                "qmActive", "1").execute();
    }

    /**
     * Moves to the first row and advances the cursor alongside i, while also passing i as the
     * position to each model. An empty cursor gives an empty list; the cursor is left past its
     * last row and is not closed.
     */
    public ArrayList<QMLandmark> convertToList(Cursor cursor) {

        ArrayList<QMLandmark> list = new ArrayList<>();

        if (cursor.getCount() > 0){

            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {

                QMLandmark landmark = new QMLandmark(getDbContext(), getDBManager(),cursor, i);
                list.add(landmark);
                cursor.moveToNext();
            }
        }
        return list;
    }

    public Cursor getListingData(String mapId) {
        return createDatabaseQuery("ConferenceDB").setSelect("*").setFrom(
                "Landmarks").setWhereClause(
                "qmActive", "1").setWhereClause(
                "mapId", mapId).execute();
    }

    /**
     * Unlike getListingData, returns the query unexecuted, with qmActive qualified by the
     * Landmarks table so the condition stays unambiguous if other tables are joined later.
     */
    public QMDatabaseQuery getListingQuery() {
        QMDatabaseQuery qpDatabaseQuery = createQuery(getDbContext(),"ConferenceDB");
        qpDatabaseQuery.setSelect("*");
        qpDatabaseQuery.setFrom("Landmarks");
        qpDatabaseQuery.setWhereClause("Landmarks", "qmActive",
                "1");
        return qpDatabaseQuery;
    }

    protected QMDatabaseQuery createDatabaseQuery(String databaseName) {
        return createQuery(getDbContext(), databaseName);
    }

    /**
     * Returns null when either argument is empty or no DAO is registered under the component name.
     */
    public QMLandmark getFirstLandmarkForObject(String componentName, String objectId, Map<String, LandmarkObjectBaseDAO> landmarkMap) {
        QMLandmark landmark = null;
        if (!TextUtils.isEmpty(componentName) && !TextUtils.isEmpty(objectId)) {

            LandmarkObjectBaseDAO dao = landmarkMap.get(componentName);
            if (dao != null) {

                landmark = dao.getFirstLandmarkByObjectId(objectId);
            }
        }
        return landmark;
    }

    public boolean isLandmarkAssociatedWithObject(String componentName, String objectId, Map<String, LandmarkObjectBaseDAO> landmarkMap) {
        QMLandmark landmark = getFirstLandmarkForObject(componentName, objectId, landmarkMap);
        boolean landmarkExists = landmark != null;
        if (landmarkExists) {
            // The model is only needed for the yes-or-no answer, so it is invalidated right away.
            landmark.invalidate();
        }
        return landmarkExists;
    }

    public boolean isLandmarkAssociatedWithAttendeeEvent(String attendeeId, String scheduleId) {
        boolean success = false;
        // The join below names LandmarkAttendeeEventLinks, so it runs only when that table exists;
        // otherwise the answer is false.
        if (isLandmarkAttendeeEventLinksTableExisting()) {
            Cursor landmarkCursor = getLandmarkAssociatedWithAttendeeEvent(attendeeId, scheduleId);
            success = landmarkCursor.getCount() > 0;
            landmarkCursor.close();
        }
        return success;
    }

    public Cursor getLandmarkAssociatedWithAttendeeEvent(String attendeeId, String scheduleId) {
        QMDatabaseManager attachedDB = getDBManager();
        // Attaches the user database so its schedule table can be joined as
        // UserInfoDB.MySchedules.
        attachedDB.getQPDatabaseWithAttachedDB(getDbContext(), "UserInfoDB");
        // Selects distinct landmark ids linked to this attendee's schedule entry, keeping active
        // rows on every joined table and seating maps only.
        QMDatabaseQuery query = createDatabaseQuery("ConferenceDB").setSelect(
                "landmarkId")
                .addDistinct()
                .setFrom("Landmarks")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "LandmarkAttendeeEventLinks", "landmarkId")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "UserInfoDB.MySchedules", "myScheduleId", "LandmarkAttendeeEventLinks", "attendeeEventLinkId")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "Maps", "mapId", "Landmarks", "mapId")
                .setWhereClause("attendeeId", attendeeId)
                .setWhereClause("objectId", scheduleId)
                .setWhereClause("Landmarks", "qmActive", "1")
                .setWhereClause("MySchedules", "qmActive", "1")
                .setWhereClause("Maps", "qmActive", "1")
                .setWhereClause("Maps", "type", QMMap.MapType.SEATING_MAP.getText())
                .setWhereClause("LandmarkAttendeeEventLinks", "qmActive", "1");
        return query.execute();
    }

    /**
     * Returns the first DAO, in map iteration order, whose object id column appears in the cursor,
     * paired with the row's _id. With no match the result is an empty name and -1. The cursor must
     * already be on a row.
     */
    public Pair<String, Long> getComponentNameAndObjectIdFrom(Map<String, LandmarkObjectBaseDAO> landmarkMap, Cursor landmarkCursor){
        String componentName = "";
        Long objectId = -1L;

        for (String name : landmarkMap.keySet()){
            LandmarkObjectBaseDAO dao = landmarkMap.get(name);
            int columnIndex = landmarkCursor.getColumnIndex(dao.getObjectIdColumnName());
            if ( columnIndex >= 0 ) {
                componentName = name;
                objectId = landmarkCursor.getLong(landmarkCursor.getColumnIndex("_id"));
                break;
            }
        }
        return new Pair<>(componentName, objectId);
    }

    public String getLandmarkComponentType(Map<String, QMComponent> componentsMap, Map<String, LandmarkObjectBaseDAO> landmarkMap, Cursor landmarkCursor){
        Pair<String, Long> landmarkObject = getComponentNameAndObjectIdFrom(landmarkMap, landmarkCursor);
        QMComponent qpComponent = componentsMap.get(landmarkObject.first);
        // Gives an empty string when no component is registered under the found name.
        String componentType = qpComponent != null ? qpComponent.getComponentId() : "";
        return componentType;
    }

    public Cursor getNearbyObjectsToLandmark(String componentName, String landmarkId, Map<String, LandmarkObjectBaseDAO> landmarkMap) {

        Cursor cursor = null;
        // Returns null rather than an empty cursor when an argument is empty or the component has
        // no DAO.
        if (!TextUtils.isEmpty(componentName) && !TextUtils.isEmpty(landmarkId)) {

            LandmarkObjectBaseDAO dao = landmarkMap.get(componentName);
            if (dao != null) {
                cursor = dao.getNearbyObjectsToLandmark(landmarkId);
            }
        }

        return cursor;
    }

    public MergeCursor getNearbyObjectsToLandmark(String landmarkId, Map<String, LandmarkObjectBaseDAO> landmarkMap){
        MergeCursor cursor;
        if (TextUtils.isEmpty(landmarkId)){
            // A MergeCursor over two null entries has no rows, so an empty id yields an empty
            // result without running a query.
            cursor = new MergeCursor(new Cursor[2]);

        } else {
            ArrayList<Cursor> cursorsList = new ArrayList<>();

            for (String componentName : landmarkMap.keySet()) {
                // Null results are added as they are; MergeCursor skips null entries when counting
                // and moving.
                Cursor landmarkCursor = getNearbyObjectsToLandmark(componentName, landmarkId, landmarkMap);
                cursorsList.add(landmarkCursor);
            }

            if (cursorsList.size() > 0) {
                Cursor cursorOfModels[] = new Cursor[cursorsList.size()];

                for (int i = 0; i < cursorsList.size(); i++) {
                    cursorOfModels[i] = cursorsList.get(i);
                }

                cursor = new MergeCursor(cursorOfModels);
            } else {
                cursor = new MergeCursor(new Cursor[2]);
            }
        }

        return cursor;
    }

    public MergeCursor getNearbyObjectsToLandmarkFilteredBy(String filter, String mapId, Map<String, LandmarkObjectBaseDAO> landmarkMap){
        MergeCursor cursor;
        // No rows are returned until some filter text is given.
        if (TextUtils.isEmpty(filter)){
            cursor = new MergeCursor(new Cursor[2]);

        } else {
            ArrayList<Cursor> cursorsList = new ArrayList<>();

            for (String componentName : landmarkMap.keySet()) {
                LandmarkObjectBaseDAO dao = landmarkMap.get(componentName);

                // Each component's DAO searches its own linked objects on the given map; the
                // merged cursor lists them one component after another, in map iteration order.
                Cursor landmarkCursor = dao.getNearbyObjectsToLandmarkFilteredBy(filter, mapId);
                cursorsList.add(landmarkCursor);
            }

            if (cursorsList.size() > 0) {
                Cursor cursorOfModels[] = new Cursor[cursorsList.size()];

                for (int i = 0; i < cursorsList.size(); i++) {
                    cursorOfModels[i] = cursorsList.get(i);
                }

                cursor = new MergeCursor(cursorOfModels);
            } else {
                cursor = new MergeCursor(new Cursor[2]);
            }
        }

        return cursor;
    }
}
