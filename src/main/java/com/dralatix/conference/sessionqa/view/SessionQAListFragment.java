/*
 * Shows the session Q&A list under a header that holds instruction text. initUI finds the header
 * view, styles it and then binds it, in that order. bindContents asks the QMSessionQAComponent for
 * the list cursor only to read its row count. With one or more rows the localized instructions are
 * shown; with none, the instruction view is hidden.
 */
package com.dralatix.conference.sessionqa.view;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.sessionqa.QMSessionQAComponent;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMStandardListFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

public class SessionQAListFragment extends QMStandardListFragment<QMCursorAdapter2, Cursor> {
	private TextView mQAInstructionTextView;

	@Override
	protected void initUI() {
		super.initUI();
		setupFragment(mView);
		styleViews();
		bindContents();
	}

	@Override
	protected void setupFragment(View _view) {
		super.setupFragment(_view);
		View genericRowView = _view.findViewById(R.id.listViewTextHeader);
		// The instruction view is looked up inside the header row rather than the fragment root,
		// so the header layout must contain rowTextTop.
		mQAInstructionTextView = (TextView)genericRowView.findViewById(R.id.rowTextTop);
		genericRowView.setBackgroundColor(styleSheet.getBackgroundColor());
	}

	@Override
	protected void styleViews() {
		// The text size is set one unit above the stylesheet's default size.
		TextUtility.setTextStyle(mQAInstructionTextView, styleSheet.getDefaultTextSize() + 1, styleSheet.getSecondaryColor(), 0);
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		
		QMSessionQAComponent sessionQAComponent = (QMSessionQAComponent)getQMComponent();
		Cursor cursor = sessionQAComponent.getListData(mContext);
		
		if(cursor.getCount() > 0) {
			TextUtility.setText(mQAInstructionTextView, L.getString(L.LABEL_SESSION_QA_INSTRUCTIONS,mContext.getString(R.string.LABEL_SESSION_QA_INSTRUCTIONS)));
		} else {
			TextUtility.setViewVisibility(mQAInstructionTextView, View.GONE);
		}
		// The cursor is used only for its count here, so it is closed as soon as the header is
		// decided.
		cursor.close();
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view_sticky_with_text_header;
	}

	@Override
	public boolean shouldReportFragmentIsActiveAnalytics() {
		return false;
	}
}
