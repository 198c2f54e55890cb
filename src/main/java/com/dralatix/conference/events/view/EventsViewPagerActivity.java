/*
 * Hosts the events component's main fragment in a basic content layout and remembers the track id
 * from the launch extras. The track id is forwarded to search so that search stays limited to the
 * same track. onCreate sets the layout before setup, styling and binding, so the content container
 * exists when the fragment is placed.
 */
package com.dralatix.conference.events.view;

import android.content.Intent;
import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;

public class EventsViewPagerActivity extends QMActionBarFragmentActivity {
	private String mTrackId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_basic);
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	public boolean shouldReportScreenIsActiveAnalytics() {
		return false;
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {
		// The full extras bundle is passed on to the main fragment, so the track id reaches it as
		// well.
		Bundle args = getIntent().getExtras();
		
		if(args != null){
        	mTrackId = args.getString(QMBundleKeys.EVENT_TRACKS_TRACK_ID);
        }
		
		QMFragment frag = qmComponent.getMainFragment(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, frag).commit();
	}
	
	@Override
	protected void launchSearchView() {
		Intent intent = qmComponent.getSearchIntent(this);
		intent.putExtra(QMBundleKeys.EVENT_TRACKS_TRACK_ID, mTrackId);
		startActivity(intent);
        // Passing zero for both animations starts the search screen with no transition.
        overridePendingTransition(0,0);
	}
}
