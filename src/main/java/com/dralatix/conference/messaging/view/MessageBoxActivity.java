/*
 * Hosts the message list for one folder. onCreate reads the optional "folder" extra, then runs
 * setupActivity, styleViews and bindContents in that order. bindContents puts a
 * MessageBoxFragment, built from the component id and that folder, into R.id.content, and the
 * search action passes the same folder to the component's search screen.
 */
package com.dralatix.conference.messaging.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.search.QMSearchComponent;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class MessageBoxActivity extends QMActionBarFragmentActivity{
	protected String folder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_activity_basic);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// folder stays null when the intent has no extras, so the fragment gets a null folder
			// and search omits the folder key.
			folder = bundle.getString("folder");
		}

		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void styleViews() {}

	@Override
	protected void bindContents() {
		MessageBoxFragment messageBoxFragment = MessageBoxFragment.newInstance(qmComponent.getComponentId(), folder);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, messageBoxFragment).commit();
	}
	
	@Override
    public boolean shouldReportScreenIsActiveAnalytics(){
        return false;
    }

	@Override
	protected void launchSearchView(){
		//Go to Search Activity for Messages component
		Intent intent = getQMComponent().getSearchIntent(this);
		Bundle bundle = new Bundle();

		if(!TextUtils.isEmpty(folder)){
			bundle.putString(QMBundleKeys.SEARCH_MESSAGE_FOLDER,folder);
		}

		bundle.putString("component_name_analytics_override", QMSearchComponent.getComponentName());

		intent.putExtras(bundle);

		startActivity(intent);

	}
}
