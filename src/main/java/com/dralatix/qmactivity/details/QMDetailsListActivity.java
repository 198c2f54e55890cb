package com.dralatix.qmactivity.details;

import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMClassicListActivity;

/**
 * Subclasses must set mDetailObject before onStart, which reads it without a null check.
 */
@Deprecated
public abstract class QMDetailsListActivity extends QMClassicListActivity {

	protected QMObject mDetailObject;

	@Override
	public void onStart() {
		super.onStart();

		if (!mDetailObject.exists()) {
			// If the current detail object is not in the database, then go back
			// to the previous page
			this.finish();
		}
	}

	@Override
	public void onDestroy() {
		if (mDetailObject != null) {
			mDetailObject.invalidate();
		}
		super.onDestroy();
	}

	@Override
	protected String getAnalyticsViewKey() {
		return "details:primary";
	}
}
