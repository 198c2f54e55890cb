/*
 * Lets the user search map landmarks and opens the map at the picked result. setupActivity looks
 * up the exhibitors, events, venues and interactive-maps components by name, and it must run
 * before setupAdapters or the click listener, because both dereference those fields. setupAdapters
 * turns the intent's map record id into a map id and builds a LandmarkLinksCursorAdapter over
 * mCursor for that map. On a click, the row's view type decides whether the row id names an
 * exhibitor or an event. getLandmark then finds that object's first landmark, and the map activity
 * is started with it.
 */
package com.dralatix.conference.interactivemaps.view.search;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.exhibitors.QMExhibitorsComponent;
import com.dralatix.conference.exhibitors.model.QMExhibitor;
import com.dralatix.conference.interactivemaps.QMInteractiveMapsComponent;
import com.dralatix.conference.interactivemaps.adapter.LandmarkLinksCursorAdapter;
import com.dralatix.conference.interactivemaps.dao.LandmarkDAO;
import com.dralatix.conference.interactivemaps.model.QMLandmark;
import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;

import java.util.Map;

public class LandmarkSearchActivity extends SearchActivity {
    private QMInteractiveMapsComponent mQMInteractiveMapsComponent;
    private QMExhibitorsComponent mQPExhibitorsComponent;
    private QMEventsComponent mQPEventsComponent;
    private QMVenuesComponent mQPVenuesComponent;
    private LandmarkLinksCursorAdapter mLandmarksCursorAdapter;
    /**
     * Stays empty when the activity has no intent; otherwise setupAdapters replaces it with the
     * map id looked up from the record id extra.
     */
    String mapId = "";

    public static final int SEARCH_COMPANY = 0;
    /**
     * Passed to the adapter as its initial cursor and closed in onDestroy if it is non-null.
     */
    protected Cursor mCursor;

    /**
     * Maps a clicked row back to a landmark. The row id is loaded as an exhibitor or an event
     * record, depending on linkType. That record's object id, together with its component name, is
     * then used to ask the landmark DAO for the first landmark on the component's landmark map.
     * Any other linkType returns null.
     */
    protected QMLandmark getLandmark(int linkType, long id) {
        QMLandmark qLandmark = null;
        LandmarkDAO landmarkDAO = mQMInteractiveMapsComponent.getLandmarkDAO();
        // link type 1 is an event, 2 is an exhibitor
        switch (linkType) {
            case LandmarkLinksCursorAdapter.LANDMARK_LINK_TYPE_EXHIBITOR:
                QMExhibitor qExhibitor = mQPExhibitorsComponent.getExhibitorDAO().init(id);
                // The exhibitor is loaded only to get its object id, because landmarks are keyed
                // by component name plus object id rather than by the local row id.
                qLandmark = landmarkDAO.getFirstLandmarkForObject(QMExhibitorsComponent.getComponentName(), qExhibitor.getObjectId(), mQMInteractiveMapsComponent.getLandmarkMap());
                break;
            case LandmarkLinksCursorAdapter.LANDMARK_LINK_TYPE_EVENT:
                QMEvent qEvent = mQPEventsComponent.getEventDAO().init(id);
                qLandmark = landmarkDAO.getFirstLandmarkForObject(QMEventsComponent.getComponentName(), qEvent.getObjectId(), mQMInteractiveMapsComponent.getLandmarkMap());
                break;
            default:
                break;
        }
        return qLandmark;

    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        // Each cast assumes the name maps to a component of that type. A name missing from the map
        // leaves the field null.
        Map<String, QMComponent> componentMap = qmQuickEvent.getQMComponentsByName();
        mQPExhibitorsComponent = (QMExhibitorsComponent) componentMap.get(QMExhibitorsComponent.getComponentName());
        mQPEventsComponent = (QMEventsComponent) componentMap.get(QMEventsComponent.getComponentName());
        mQPVenuesComponent = (QMVenuesComponent) componentMap.get(QMVenuesComponent.getComponentName());
        mQMInteractiveMapsComponent = (QMInteractiveMapsComponent) componentMap.get(QMInteractiveMapsComponent.getComponentName());
    }

    @Override
    public void setupAdapters() {
        if (getIntent() != null){
            // If the extra is absent, -1 is passed to the lookup unchanged.
            long id = getIntent().getLongExtra("map_record_ID", -1);
            mapId = mQMInteractiveMapsComponent.getMapDAO().getMapIdByRecordId(id);
        }

        QMStyleSheet styleSheet = getQMQuickEvent().getStyleSheet();

        EventDAO eventDAO = mQPEventsComponent.getEventDAO();

        mLandmarksCursorAdapter = new LandmarkLinksCursorAdapter(this, styleSheet, qmQuickEvent, mQPExhibitorsComponent, eventDAO, mQMInteractiveMapsComponent, mCursor, true, mapId);
        // Hands the adapter to the base SearchActivity through mCurrentAdapter.
        mCurrentAdapter = mLandmarksCursorAdapter;
    }

    @Override
    public void setupActionItems() {
        // Uses the localized search label, falling back to the bundled string resource.
        String nameHint = localer.getString(L.LABEL_SEARCH, getString(R.string.LABEL_SEARCH));
        mSearchView.setQueryHint(nameHint);
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view,
                                    int position, long id) {
               // The adapter's view type doubles as the link type, so it must equal one of the
               // LANDMARK_LINK_TYPE constants for getLandmark to find anything.
               int linkType = parent.getAdapter().getItemViewType(position);
                QMLandmark qLandmark = getLandmark(linkType,id);
                startActivity(mQMInteractiveMapsComponent.launchMapWithLandmark(getApplicationContext(), qLandmark));


            };
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
        }

    }

}
