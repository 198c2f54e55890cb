/*
 * Session Q&A search screen built on the shared search activity. bindContents picks the search
 * state from the launching intent's SEARCH_INDEX extra, or uses SEARCH_SESSIONQA_EVENTS when that
 * extra is absent. setupAdapters builds an event-row cursor adapter over the events DAO, and the
 * venue DAO is optional. onResume re-applies whatever query is still in the search view to that
 * adapter's filter. A tapped row's position and id go to the session Q&A component, which builds
 * the detail intent. mSearchView, mCurrentAdapter and mCurrentState are inherited, and onResume
 * needs the adapter and search view to exist already.
 */
package com.dralatix.conference.sessionqa.view.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.sessionqa.QMSessionQAComponent;
import com.dralatix.conference.tracks.adapter.TrackEventRowCursorAdapter;
import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference13.R;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.quickstart.localization.L;

public class SessionQASearchActivity extends SearchActivity {
	
	@SuppressWarnings("unused")
    private static final String TAG = SessionQASearchActivity.class.getName();
	/**
	 * Search-type id used both as the fallback state in bindContents and as the adapter's search
	 * type.
	 */
	public static final int SEARCH_SESSIONQA_EVENTS = 1;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Text left in the search view (for example, after returning from a detail screen) is
		// filtered again so the list matches it.
		String enteredText = mSearchView.getQuery().toString();
		// An empty query is skipped, so the adapter keeps its unfiltered rows.
		if (!TextUtils.isEmpty(enteredText)) {
			mCurrentAdapter.getFilter().filter(enteredText);
		}
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		Bundle extras = getIntent().getExtras();
		// Without the containsKey check, Bundle.getInt would return 0 for a missing key; with it,
		// the state falls back to SEARCH_SESSIONQA_EVENTS (1).
		if(extras!=null && extras.containsKey(QMBundleKeys.SEARCH_INDEX)){
			int searchType = extras.getInt(QMBundleKeys.SEARCH_INDEX);
			mCurrentState = searchType;	
		} else {
			mCurrentState = SEARCH_SESSIONQA_EVENTS;
		}
	}
	
	
	@Override
	public void setupAdapters() {
		
		// The venues component is optional: when it is not registered, venueDAO stays null and the
		// adapter is built without one.
		QMVenuesComponent qmVenuesComponent = (QMVenuesComponent) getQMQuickEvent().getQMComponentsByName().get(QMVenuesComponent.getComponentName());
		VenueDAO venueDAO = null;
		
		if(qmVenuesComponent != null){
			venueDAO = qmVenuesComponent.getVenueDAO();
		}
		
		// The events component is required here; unlike venues, its lookup is not null-checked
		// before getEventDAO is called.
		QMEventsComponent eventsComponent = (QMEventsComponent) getQMComponentByName(QMEventsComponent.getComponentName());
		mCurrentAdapter = new TrackEventRowCursorAdapter(this, styleSheet, eventsComponent.getEventDAO(), venueDAO, null, "");
		mCurrentAdapter.setSearchType(SEARCH_SESSIONQA_EVENTS);
		((TrackEventRowCursorAdapter) mCurrentAdapter).setShowDate(true);	
		
	}
	
	@Override
	public void setupActionItems() {
	 	String nameHint = localer.getString(L.LABEL_SEARCH,
				getString(R.string.LABEL_SEARCH));
	 	mSearchView.setQueryHint(nameHint);
	}

	
	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When no session Q&A component is registered, a tap does nothing.
				QMSessionQAComponent sessionQAComp = (QMSessionQAComponent) qmQuickEvent.getQMComponentsByName().get(QMSessionQAComponent.getComponentName());
				if(sessionQAComp!=null){
					Intent detail = sessionQAComp.getOnListItemClickedIntent(SessionQASearchActivity.this, position, id, null);
					startActivity(detail);
				}				
			}
		};
	}
	
}
