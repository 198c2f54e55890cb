/*
 * Shows the component's list items and opens the one the user taps, sending the user through the
 * login view first when that item requires it. The loader helper loads getLoaderContents, and
 * createListAdapter wraps the items in CommunityRowArrayAdapter. onLoaderFinish then installs the
 * adapter and the click listener. A tap calls launchComponent, which either starts the login view
 * with the tapped position stored in its extras or opens the item. onActivityResult reads that
 * position back after a successful login and calls launchComponent again.
 */
package com.dralatix.conference.community.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.conference.community.adapter.CommunityRowArrayAdapter;
import com.dralatix.conference13.R;
import com.dralatix.core.loader.helper.ArrayViewHolderLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMClassicListLoaderFragment2;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentBase;

import java.util.ArrayList;

public class CommunityListFragment
extends
QMClassicListLoaderFragment2<QMArrayViewHolderAdapter2<QMComponentBase>, ArrayList<QMComponentBase>> {

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view;
	}

	@Override
	protected void bindListViewContents() {

	}

	@Override
	public boolean shouldReportFragmentIsActiveAnalytics() {
		return true;
	}

	@Override
	protected String getAnalyticsViewKey() {
		return "details:primary";
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				launchComponent(position);
			}
		};
	}

	@Override
	protected void styleViews() {

	}

	private void launchComponent(int position) {
		// The tapped position indexes getComponentListItems directly, so it must match the list
		// the adapter was built from.
		final QMComponentBase selectedQPComponent = (QMComponentBase) qmComponent
				.getComponentListItems().get(position);

		Bundle bundle = new Bundle();

		// checks to see if the item needs authentication
		if (selectedQPComponent.isLoginRequired()
				&& !qmQuickEvent.getQMUserManager().getUserLoggedIn()) {

			/*
			 * Save the current position of the list item so we can come
			 * back to it after the user logs in
			 */
			bundle.putInt("genericListListItemPositionToRelaunch", position);

			// The login intent gets the saved position, the launch-setting flag and its own
			// component_id copied back from its extras. onActivityResult expects the position back
			// in the result extras.
			Intent logOnIntent = qmQuickEvent.getQMUserManager()
					.getLogOnView();

			bundle.putBoolean(
					"com.dralatix.applicationstart.launchSetting", true);
			bundle.putString("component_id", logOnIntent.getStringExtra("component_id"));
			logOnIntent.putExtras(bundle);
			startActivityForResult(logOnIntent, INTENT_INITIAL_LOGIN_REQUEST_CODE);
		} else {
			// If the quick event has a top-level component with the same name, that component's
			// main view opens. Otherwise the list item opens its own main view and receives its
			// index as list_item_index.
			QMComponent originalComponent = (QMComponent) qmQuickEvent
			.getQMComponentsByName().get(
					selectedQPComponent.getName());
			Intent intent;
			if (originalComponent != null) {
				intent = originalComponent.getMainViewIntent(mContext);
			} else {
				bundle.putInt("list_item_index", position);
				intent = selectedQPComponent.getMainViewIntent(mContext);
				intent.putExtras(bundle);
			}

			// This launch shares the login request code. A RESULT_OK result without the
			// saved-position key is therefore ignored by onActivityResult.
			startActivityForResult(intent, INTENT_INITIAL_LOGIN_REQUEST_CODE);
		}
	}

	/**
	 * Request code used for both the login launch and the item launch.
	 */
	public static final int INTENT_INITIAL_LOGIN_REQUEST_CODE = 10914;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case INTENT_INITIAL_LOGIN_REQUEST_CODE:
			// A relaunch happens only on RESULT_OK with extras that hold the saved position.
			// launchComponent then checks getUserLoggedIn again before opening the item.
			if (resultCode == Activity.RESULT_OK) {
				// results returned from the login view
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					if (bundle
							.containsKey("genericListListItemPositionToRelaunch")) {
						int listItemIndex = bundle
								.getInt("genericListListItemPositionToRelaunch");
						launchComponent(listItemIndex);
					}
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected LoaderAdapterHelper<QMArrayViewHolderAdapter2<QMComponentBase>, ArrayList<QMComponentBase>> getLoaderHelper() {
		return new ArrayViewHolderLoaderHelperImpl2<>(false);
	}

	@Override
	protected void onLoaderFinish(ArrayList<QMComponentBase> d) {
		setListAdapter(mLoaderHelper.getAdapter());
		// The click listener is attached here, once the adapter holding the loaded items is set.
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMArrayViewHolderAdapter2<QMComponentBase> createListAdapter(
			ArrayList<QMComponentBase> d) {
		return new CommunityRowArrayAdapter(mContext, qmQuickEvent, d);
	}

	@Override
	public ArrayList<QMComponentBase> getLoaderContents() {
		// Items come from the component in memory, the same list launchComponent indexes by
		// position.
		return qmComponent.getComponentListItems();
	}

	public static CommunityListFragment newInstance(Bundle bundle) {
		// A null bundle is replaced with an empty one, so setArguments always receives a Bundle.
		if (bundle == null) {
			bundle = new Bundle();
		}
		CommunityListFragment frag = new CommunityListFragment();
		frag.setArguments(bundle);
		return frag;
	}
}
