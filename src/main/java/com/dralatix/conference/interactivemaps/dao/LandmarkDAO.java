package com.dralatix.conference.interactivemaps.dao;

import android.database.Cursor;
import android.database.MergeCursor;
import android.util.Pair;

import com.dralatix.conference.interactivemaps.model.QMLandmark;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

import java.util.Map;

/**
 * Reads landmarks and the objects linked to them. The landmark maps passed in are keyed by
 * component name (e.g. "Exhibitors") and hold that component's LandmarkObjectBaseDAO.
 */
public abstract class LandmarkDAO extends QMBaseDAO<QMLandmark> {

    public LandmarkDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    /**
     * Active landmarks of one map.
     */
    public abstract Cursor getListingData(String mapId);

    /**
     * The first landmark (on an existing map) linked to the object of the named component, or
     * null.
     */
    public abstract QMLandmark getFirstLandmarkForObject(String componentName, String objectId, Map<String, LandmarkObjectBaseDAO> landmarkMap);

    public abstract boolean isLandmarkAssociatedWithObject(String componentName, String objectId, Map<String, LandmarkObjectBaseDAO> landmarkMap);

    /**
     * Whether the attendee's scheduled event has a seat landmark on a seating map.
     */
    public abstract boolean isLandmarkAssociatedWithAttendeeEvent(String attendeeId, String scheduleId);

    /**
     * The landmarkId of the attendee's seat for the scheduled event on a seating map.
     */
    public abstract Cursor getLandmarkAssociatedWithAttendeeEvent(String attendeeId, String scheduleId);

    /**
     * The objects of every component linked to the landmark, one sub-cursor per component.
     */
    public abstract MergeCursor getNearbyObjectsToLandmark(String landmarkId, Map<String, LandmarkObjectBaseDAO> landmarkMap);

    /**
     * The objects of every component linked to landmarks of the map (all maps for "") whose
     * search columns contain the filter.
     */
    public abstract MergeCursor getNearbyObjectsToLandmarkFilteredBy(String filter, String mapId, Map<String, LandmarkObjectBaseDAO> landmarkMap);

    /**
     * The component name and object row id of the cursor's current row.
     */
    public abstract Pair<String, Long> getComponentNameAndObjectIdFrom(Map<String, LandmarkObjectBaseDAO> landmarkMap, Cursor landmarkCursor);

    /**
     * The component id of the component owning the cursor's current row, or "".
     */
    public abstract String getLandmarkComponentType(Map<String, QMComponent> componentsMap, Map<String, LandmarkObjectBaseDAO> landmarkMap, Cursor landmarkCursor);
}
