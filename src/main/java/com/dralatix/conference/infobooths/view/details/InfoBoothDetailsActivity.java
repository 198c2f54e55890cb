/*
 * Hosts an info booth detail screen. When the launching intent has extras, bindContents passes the
 * whole extras bundle to a new InfoBoothDetailsWebFragment, which it adds into the content
 * container. Without extras it only logs a warning and shows nothing.
 */
package com.dralatix.conference.infobooths.view.details;

import android.os.Bundle;

import com.dralatix.conference13.R;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMWebActivity;

public class InfoBoothDetailsActivity extends QMWebActivity {
	
	@Override
	protected void bindContents() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			QMFragment frag = InfoBoothDetailsWebFragment.newInstance(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commit();
		}else{
			QL.with(qmContext, this).w("WebView no bundle was supplied to the Infobooth WebActivity");
		}
	}
}
