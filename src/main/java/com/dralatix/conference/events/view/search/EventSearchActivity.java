/*
 * Lists and filters one track's events, showing date and short day, and opens an event's detail
 * screen when a row is tapped. bindContents reads the search index from the launching intent into
 * mCurrentState, setupAdapters builds the one track-event adapter from the events and venues
 * components, and onResume re-runs the search view's current query through that adapter's filter.
 */
package com.dralatix.conference.events.view.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.tracks.adapter.TrackEventRowCursorAdapter;
import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference13.R;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.quickstart.localization.L;

public class EventSearchActivity extends SearchActivity {

    public static final int SEARCH_TITLE = 0;    // This table only has one table so all items are of the same type

    @Override
    protected void onResume() {
        super.onResume();

        // Attempt to reapply the previous filter for the list after a
        // rotation.
        String enteredText = mSearchView.getQuery().toString();
        if (!TextUtils.isEmpty(enteredText)) {
            mCurrentAdapter.getFilter().filter(enteredText);
        }
    }

    /**
     * Without a SEARCH_INDEX extra the state falls back to SEARCH_TITLE, so an intent with no
     * extras still gets a usable state.
     */
    @Override
    protected void bindContents() {
        super.bindContents();

        // Get search state so that we know what kind of adapters we need
        Bundle data = getIntent().getExtras();
        if (data != null && data.containsKey(QMBundleKeys.SEARCH_INDEX)) {
            int index = data.getInt(QMBundleKeys.SEARCH_INDEX);
            mCurrentState = index;
        } else {
            mCurrentState = SEARCH_TITLE; // This table only has one table
        }
    }

    @Override
    public void setupAdapters() {
        // Either component can be missing; its DAO then stays null and is handed to the adapter as
        // null.
        QMEventsComponent component = (QMEventsComponent) qmComponent;
        QMVenuesComponent venueComponent = (QMVenuesComponent) getQMQuickEvent().getQMComponentsByName().get(QMVenuesComponent.getComponentName());

        EventDAO eventDAO = null;
        VenueDAO venueDAO = null;

        if (component != null) {
            eventDAO = component.getEventDAO();
        }
        if (venueComponent != null) {
            venueDAO = venueComponent.getVenueDAO();
        }


        // The empty default only covers a missing extras bundle; if a bundle exists without the
        // track key, Bundle.getString returns null and that null is used instead.
        String trackId = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            trackId = extras.getString(QMBundleKeys.EVENT_TRACKS_TRACK_ID);
        }
        mCurrentAdapter = new TrackEventRowCursorAdapter(this, styleSheet, eventDAO, venueDAO, null, trackId);

        // The casts below rely on TrackEventRowCursorAdapter being an EventRowCursorAdapter; any
        // other adapter type here would throw ClassCastException.
        mCurrentAdapter.setSearchType(SEARCH_TITLE);
        ((EventRowCursorAdapter) mCurrentAdapter).setShowDate(true);
        ((EventRowCursorAdapter) mCurrentAdapter).setShowShortDay(true);

    }

    @Override
    public void setupActionItems() {
        // The localized search label is used, with the bundled string resource passed as the
        // second argument.
        final String nameHint = localer.getString(L.LABEL_SEARCH, getString(R.string.LABEL_SEARCH));
        mSearchView.setQueryHint(nameHint);
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's id goes under the "ID" extra of the component's detail intent.
                Intent intent = qmComponent.getDetailIntent(EventSearchActivity.this, null);
                intent.putExtra("ID", id);
                startActivity(intent);
            }
        };
    }

}
