/*
 * Activity that builds a QMWebFragment from the intent extras and shows it in R.id.content. It
 * returns false for screen-active analytics.
 */
package com.dralatix.qmactivity;

import android.os.Bundle;

import com.dralatix.conference13.R;
import com.dralatix.core.tools.log.QL;

public class QMWebActivity extends QMActionBarFragmentActivity {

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
	protected void styleViews() {
		
		
	}
	
	@Override
	protected void bindContents() {
		Bundle extras = getIntent().getExtras();
		// Without extras it only logs a warning, so the content area stays empty.
		if(extras != null){
			QMWebFragment frag = QMWebFragment.newInstance(extras);
			getSupportFragmentManager().beginTransaction().replace(R.id.content, frag).commit();
		}else{
			QL.with(qmContext, this).w("WebView no bundle was supplied to the WebActivity");
		}
	}
}
