/*
 * Searches speakers by name or by company, using the shared search screen. The starting filter
 * comes from the intent's SEARCH_INDEX extra, otherwise name. Typed queries go through the current
 * adapter's filter, and onResume re-runs any query still in the search view. Tapping a result
 * opens this component's detail screen with the row id as "ID".
 */
package com.dralatix.conference.speakers.view.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.speakers.QMSpeakersComponent;
import com.dralatix.conference.speakers.adapter.SpeakerRowCursorAdapter;
import com.dralatix.conference13.R;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.core.view.search.adapter.QMSearchFilterItem;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.picasso.QPicQMContext;

public class SpeakerSearchActivity extends SearchActivity {

	/**
	 * Filter ids stored in mCurrentState and attached to filter items. Only name and company are
	 * registered as items in setupActionItems.
	 */
	public static final int SEARCH_NAME = 0;
	public static final int SEARCH_COMPANY = 1;
	public static final int SEARCH_UNIVERSAL = 2;



	@Override
	protected void onResume() {
		super.onResume();
		// Re-apply any query already entered
		String enteredText = mSearchView.getQuery().toString();
		if ( !TextUtils.isEmpty( enteredText )){
			// Re-filters so the results match the text still shown in the search view after
			// returning to this screen.
			mCurrentAdapter.getFilter().filter(enteredText);
		}
	}

	@Override
	protected void bindContents() {
		super.bindContents();

		Bundle extras = getIntent().getExtras();
		if ((extras != null) && extras.containsKey(QMBundleKeys.SEARCH_INDEX)) {

			int index = extras.getInt(QMBundleKeys.SEARCH_INDEX);
			// The index is taken as given, so callers must pass one of the SEARCH_ constants.
			mCurrentState = index;

		}
		else{
			mCurrentState = SEARCH_NAME;
		}

	}


	@Override
	public void setupAdapters() {
		QMSpeakersComponent qmSpeakersComponent = (QMSpeakersComponent) qmQuickEvent.getQMComponentsByName().get(QMSpeakersComponent.getComponentName());
		QMQuickEvent quickEvent = getQMQuickEvent();
		QPicQMContext mQPicContext = quickEvent.getQPicContext();
		QMStyleSheet styleSheet = quickEvent.getStyleSheet();
		// The adapter starts with no cursor; rows appear once a query is filtered.
		mCurrentAdapter = new SpeakerRowCursorAdapter(this, mQPicContext, styleSheet, qmSpeakersComponent, null, R.layout.speakers_row);
	}

	@Override
	public void setupActionItems() {
		String nameTitle = localer.getString(L.LABEL_SEARCH_NAME, getString(R.string.LABEL_SEARCH_NAME));
		QMSearchFilterItem searchFilterName = QMSearchFilterItem.buildSearchFilterItem(nameTitle, nameTitle, SEARCH_NAME);

		String companyTitle = localer.getString(L.LABEL_COMPANY, getString(R.string.LABEL_COMPANY));
		QMSearchFilterItem searchFilterCompany = QMSearchFilterItem.buildSearchFilterItem(companyTitle, companyTitle, SEARCH_COMPANY);

		// Name is added first and its title is used as the hint, matching SEARCH_NAME as the
		// default state set in bindContents.
		mListOfFilterItems.add(searchFilterName);
		mListOfFilterItems.add(searchFilterCompany);
		mSearchView.setQueryHint(nameTitle);
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = qmComponent.getDetailIntent(SpeakerSearchActivity.this, null);
				Bundle bundle = new Bundle();
				// SpeakerDetailsActivity reads this value with getLong("ID"), so the key and type
				// must stay the same.
				bundle.putLong("ID", id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
	}
}
