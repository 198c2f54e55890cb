/*
 * Runs the exhibitor search screen on top of the shared search activity. It takes the starting
 * search mode from the launching intent, builds a cursor adapter over exhibitor rows, offers
 * company and booth-number filters, and opens an exhibitor's detail screen when a result is
 * tapped. The search view, current adapter, current mode and filter list it uses are inherited,
 * and the cursor it holds is closed when the activity is destroyed.
 */
package com.dralatix.conference.exhibitors.view.search;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.exhibitors.QMExhibitorsComponent;
import com.dralatix.conference.exhibitors.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference13.R;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.core.view.search.adapter.QMSearchFilterItem;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.picasso.QPicQMContext;

public class ExhibitorSearchActivity extends SearchActivity {
	/**
	 * Search mode codes: bindContents stores one in the inherited current state, and
	 * setupActionItems tags its filter items with them.
	 */
	public static final int SEARCH_COMPANY = 0;
	public static final int SEARCH_COUNTRY = 1;
	public static final int SEARCH_LOCATION = 2;
	public static final int SEARCH_BOOTH_NUMBER = 3;
	public static final int SEARCH_UNIVERSAL = 4;
	protected Cursor mCursor;
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-runs the adapter filter with the text still in the search box, so results match that
		// query again when the screen returns; an empty query leaves the list as it is.
		String enteredText = mSearchView.getQuery().toString();
		if (!TextUtils.isEmpty(enteredText)) {
			mCurrentAdapter.getFilter().filter(enteredText);
		}
	}
	

	@Override
	protected void bindContents() {
		super.bindContents();
		Bundle bundle = getIntent().getExtras();
		// The mode comes from the SEARCH_INDEX extra when it is present; otherwise it is 0, which
		// equals SEARCH_COMPANY.
		if (bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX)) {
			int currentIndex = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
			mCurrentState = currentIndex;
		} else {
			//By default, if not in the bundle, use the Exhibitor Name
			mCurrentState = 0;
			
		}
	}
	

	@Override
	public void setupAdapters() {
		QMQuickEvent qme = getQMQuickEvent();
		QMStyleSheet styleSheet = qme.getStyleSheet();
		QMExhibitorsComponent qpExhibitorComponent = (QMExhibitorsComponent) qmQuickEvent
				.getQMComponentsByName().get(
						QMExhibitorsComponent.getComponentName());
		
		ExhibitorDAO exhibitorDAO = qpExhibitorComponent.getExhibitorDAO();
		QPicQMContext qpicContext = qme.getQPicContext();
		
		// The adapter wraps the held cursor field, and its placeholder drawable comes from the
		// exhibitors component looked up by name.
		mCurrentAdapter = new ExhibitorRowCursorAdapter(this, exhibitorDAO, qpicContext,
			styleSheet, mCursor, true,
			qpExhibitorComponent == null ? null : 
				qpExhibitorComponent.getPlaceholderDrawable(this));
	}

	@Override
	public void setupActionItems() {
		// Each label prefers the localized string and falls back to the bundled resource; only
		// company and booth-number filters are offered, and the company label is also the query
		// hint.
		String strExhibitor = localer.getString(L.LABEL_COMPANY, getString(R.string.LABEL_COMPANY));
		QMSearchFilterItem filterByCompany = QMSearchFilterItem.buildSearchFilterItem(strExhibitor, strExhibitor, SEARCH_COMPANY);
		
		String boothNumberString = localer.getString(L.LABEL_BOOTH_NUMBER,getString(R.string.LABEL_BOOTH_NUMBER));
		QMSearchFilterItem searchFilterItem = QMSearchFilterItem.buildSearchFilterItem(boothNumberString, boothNumberString, SEARCH_BOOTH_NUMBER);
		mListOfFilterItems.add(filterByCompany);
		mListOfFilterItems.add(searchFilterItem);
		mSearchView.setQueryHint(strExhibitor);
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = qmComponent.getDetailIntent(ExhibitorSearchActivity.this, null);
				Bundle bundle = new Bundle();
				// The tapped row's id is passed under the key "ID".
				bundle.putLong("ID", id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
		return onItemClickListener;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the held cursor, if one was set, after the parent's teardown.
		if(mCursor != null)
			mCursor.close();
	}
	
}
