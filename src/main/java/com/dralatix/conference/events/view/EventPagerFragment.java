/*
 * A single page of the events pager that lists one date's events, optionally limited to one track,
 * from a cursor. The date and track come from the fragment arguments in onCreate and feed the
 * query in getLoaderContents. The resulting cursor goes to createListAdapter, and onLoaderFinish
 * then installs the helper's adapter and the click handler. A tapped row opens the component's
 * detail screen with the row id, and the adapter's cursor is closed when the fragment is
 * destroyed.
 */
package com.dralatix.conference.events.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMStickyListLoaderFragment;
import com.dralatix.qmstylesheet.QMStyleSheet;

public class EventPagerFragment extends QMStickyListLoaderFragment<QMCursorBaseAdapter2, Cursor> {
    
    private QMEventsComponent qpEventsComponent;
    private String mEventDateArg;
    private String mEventTrackName;
    private EventRowCursorAdapter mEventAdapter;
    
    public EventPagerFragment() {
        //Required empty default constructor
    }

    /**
     * Sets the bundle as-is, so callers must use the same keys that onCreate reads.
     */
    public static EventPagerFragment newInstance(Bundle args) {
        EventPagerFragment fragment = new EventPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Builds an arguments bundle under the keys onCreate reads and delegates to
     * newInstance(Bundle), whose fragment is the one returned.
     */
    public static EventPagerFragment newInstance(String appId, String componentId, String eventsDate, String trackName) {
        EventPagerFragment fragment = new EventPagerFragment();
        Bundle args = new Bundle();
        args.putString("component_id", componentId);
        args.putString("snapEventAppId", appId);
        args.putString("componentArgument", eventsDate);
        // An empty or null track name is left out, so onCreate reads null for the track.
        if(!TextUtils.isEmpty(trackName)){
        	args.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, trackName);
        }
        fragment.setArguments(args);
        return newInstance(args);
    }
    
    @Override
    protected LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl2();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields fall back to an empty string; with arguments, a key that
        // is absent yields null from Bundle.getString.
        mEventDateArg = getArguments() != null? getArguments().getString("componentArgument"):"";
        mEventTrackName = getArguments() != null? getArguments().getString(QMBundleKeys.EVENT_TRACKS_TRACK_ID):"";
    }
    
    @Override
    protected void initData() {
        super.initData();
        // The base class supplies qmComponent, and it must be the events component for the DAO
        // calls below.
        qpEventsComponent = (QMEventsComponent) qmComponent;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("componentArgument", mEventDateArg);
        outState.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, mEventTrackName);
        // Stores the last tapped row position, which onItemClick records, beside the date and
        // track.
        outState.putInt(QMBundleKeys.EVENT_TAB_INDEX, mListPositionToRemember);
    }
    
     @Override
    public Cursor getLoaderContents() {
        // Filters by the date and track captured in onCreate; the track may be null or empty when
        // no track was given.
        return qpEventsComponent.getEventDAO().getEventsByDate(mEventDateArg, mEventTrackName);
    }

    @Override
    protected void onLoaderFinish(Cursor data) {
        // Uses the adapter held by the loader helper, then wires taps once the list has data.
        setListAdapter(mLoaderHelper.getAdapter(),"");
        mListView.setOnItemClickListener(getOnItemClickListener());
    }
    
    @Override
    protected QMCursorAdapter2 createListAdapter(Cursor data) {
        QMStyleSheet styleSheet = qpEventsComponent.getQMQuickEvent().getStyleSheet();
        // The venues component is optional, so it is looked up by name and the adapter gets a null
        // VenueDAO when it is missing.
        QMVenuesComponent qpVenuesComponent = (QMVenuesComponent)qmQuickEvent.getQMComponentsByName().get(QMVenuesComponent.getComponentName());
        VenueDAO venueDAO = null;
        if(qpVenuesComponent != null){
        	venueDAO = qpVenuesComponent.getVenueDAO();
        }
        return new EventRowCursorAdapter(mContext, styleSheet, qpEventsComponent.getEventDAO(), venueDAO, data);
    }

    @Override
    protected void bindListViewContents() {
        //Empty Implementation is required.
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                QL.with(qmQuickEvent.getQMContext(), this).i("Item clicked: " + id);
                // Remembered so onSaveInstanceState can persist where the user was in the list.
                mListPositionToRemember = position;
                Intent intent = qmComponent.getDetailIntent(mContext, null);
                // The detail screen receives the row id the list reports for the tapped item,
                // under the "ID" extra.
                intent.putExtra("ID", id);
                startActivity(intent);
            }
        };
    }
    
    @Override
    protected void styleViews() {
    
    }

    @Override
    public void onDestroy() { 
        super.onDestroy();
        // Each link is checked for null because the adapter or its cursor may never have been
        // created, for example if loading never finished.
        if(mLoaderHelper != null && mLoaderHelper.getAdapter() != null && mLoaderHelper.getAdapter().getCursor() != null){
            mLoaderHelper.getAdapter().getCursor().close();
        }
    }
}
