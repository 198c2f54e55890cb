/*
 * Activity that shows the component's main fragment in R.id.content and opens the component's
 * search screen. It returns false for screen-active analytics.
 */
package com.dralatix.qmactivity;

import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference13.R;

public class QMStandardListFragmentActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.list_fragment_activity_basic);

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
		QMFragment listFragment =  qmComponent.getMainFragment(getIntent().getExtras());
		// replace drops any fragment already in the container before adding the new one.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, listFragment).commit();
	}

	@Override
	public void launchSearchView() {
		Intent intent = qmComponent.getSearchIntent(this);
		// A component without a search intent makes the search action do nothing.
		if(intent != null) {
			startActivity(intent);
		}
	}
}
