/*
 * A list fragment for like-minded sets, shown as a sticky list under a text header row. After the
 * activity is created it finds the header row, gives it the stylesheet's header background, styles
 * its centered text one size above the default, and fills it with a localized label. onResume
 * redraws the list so that values computed while binding rows are refreshed.
 */
package com.dralatix.conference.likeminded.view;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMStandardListFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

public class LikeMindedSetListFragment  extends QMStandardListFragment<QMCursorAdapter2,Cursor> {
	protected TextView listHeaderCenterTextView;
	public static LikeMindedSetListFragment newInstance(Bundle bundle) {
		LikeMindedSetListFragment frag = new LikeMindedSetListFragment();
		
		if (bundle != null) {
			frag.setArguments(bundle);
		}
		return frag;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The adapter may not exist yet if contents have not been bound, and in that case the
		// refresh is skipped.
		if(getListViewAdapter() != null) {
			getListViewAdapter().notifyDataSetChanged();
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setupActivityCreated();
	}
	/**
	 * setupFragment must run first because it assigns the header text view that styleViews and
	 * bindContents both use.
	 */
	protected void setupActivityCreated() {	
		setupFragment(mView);
		styleViews();
		bindContents();
	}
	protected void setupFragment(View view) {
		super.setupFragment(view);
		// The header row comes from this fragment's layout, and its centered text view is found
		// inside that row.
		View genericRowView = (View) view.findViewById(R.id.listViewTextHeader); 
		
		listHeaderCenterTextView = (TextView) genericRowView.findViewById(R.id.rowTextCenter);
		
		genericRowView.setBackgroundColor(getStyleSheet().getRowHeaderBackgroundColor());
	}
	protected void styleViews() {
		// The header text is one size above the stylesheet default. For example, a default of 14
		// gives 15.
		TextUtility.setTextStyle(listHeaderCenterTextView, getStyleSheet().getDefaultTextSize() + 1, 
				getStyleSheet().getHeaderTitleColor(), Typeface.NORMAL);
	}
	protected int getFragmentLayout() {
		return R.layout.list_view_sticky_with_text_header;
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		
		// The localized label is used when one exists. Otherwise the bundled string resource
		// serves as the fallback.
		TextUtility.setText(listHeaderCenterTextView, L.getString(L.LABEL_LIKEMINDED_SET_HEADER, getString(R.string.LABEL_LIKEMINDED_SET_HEADER)));
	}
}
