/*
 * Shows the interest list for one set, passing the intent extras on to the fragment, and saves the
 * attendee's choices every time the screen pauses. On pause it hands the component the fragment's
 * save callback, the set id and the ids of the currently selected interests. It then records that
 * the attendee has seen the interests.
 */
package com.dralatix.conference.likeminded.view.details;

import android.os.Bundle;

import com.dralatix.conference.likeminded.QMLikeMindedComponent;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class LikeMindedInterestFragmentActivity extends QMActionBarFragmentActivity {
	private LikeMindedInterestListFragment mFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_activity_basic);
		
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void styleViews() {
		// Stub
	}

	@Override
	protected void bindContents() {
		Bundle bundle = getIntent().getExtras();
		mFragment = LikeMindedInterestListFragment.newInstance(bundle);
		
		getSupportFragmentManager().beginTransaction().replace(R.id.content, mFragment).commit();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// onPause runs every time the activity leaves the foreground, so saving happens on each
		// pause and not only when the screen closes. It relies on mFragment having been set in
		// bindContents during onCreate.
		QMLikeMindedComponent likeMindedComponent = (QMLikeMindedComponent) getQMComponent();
		
		likeMindedComponent.saveInterests(mFragment.getSaveInterestCallback(),
				mFragment.getLikeMindedId(), mFragment.getSelectedInterestArray());
		
		String userAttendeeId = getQMQuickEvent().getQMUserManager().getUserAttendeeId();
		likeMindedComponent.setUserHasSeenInterests(userAttendeeId, true);
	}
}
