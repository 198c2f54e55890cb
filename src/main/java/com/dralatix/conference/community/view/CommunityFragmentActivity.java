/*
 * Hosts the component's main list fragment in a basic fragment layout. onCreate sets the content
 * view first, then runs setup, binding and styling. bindContents adds the fragment from
 * qmComponent.getMainFragment(null) into R.id.content.
 */
package com.dralatix.conference.community.view;

import android.os.Bundle;

import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;

public class CommunityFragmentActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before binding, so that R.id.content exists for the fragment
		// transaction.
		setContentView(R.layout.list_fragment_activity_basic);
		setupActivity();
		bindContentsUnlessRestored();
		styleViews();
	}

	@Override
	public boolean shouldReportScreenIsActiveAnalytics() {
		return false;
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {
		QMFragment frag = qmComponent.getMainFragment(null);
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.content, frag).commit();
	}
}
