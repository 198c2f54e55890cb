/*
 * Hosts an EventDetailsFragment in the content container of a basic layout and hands the launching
 * intent's extras to it as arguments.
 */
package com.dralatix.conference.events.view.details;

import android.os.Bundle;

import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

/**
 * This activity generates the event details view.
 * Once loaded displays all the details about a single event
 */

public class EventDetailsFragmentActivity extends
		QMActionBarFragmentActivity {

	private QMEventsComponent qmEventsComponent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_fragment_activity_basic);
		setupActivity();
		bindContentsUnlessRestored();
		styleViews();
	}

	@Override
	protected void styleViews() {}

	@Override
	protected void bindContents() {

		EventDetailsFragment frag = new EventDetailsFragment();
		// The extras are handed over unchanged as the fragment's arguments.
		frag.setArguments(getIntent().getExtras());
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.content,
						frag)
				.commit();
	}

	@Override
	public boolean shouldReportScreenIsActiveAnalytics() {
		// Screen-active analytics are switched off for this activity.
		return false;
	}

}
