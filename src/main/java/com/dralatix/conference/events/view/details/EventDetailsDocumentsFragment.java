/*
 * Lists the documents attached to one event under a localized section header. Each document
 * becomes an inflated row added to a plain ViewGroup rather than an adapter-backed list. initData
 * resolves the event from the "ID" argument through the event DAO and looks up the documents
 * component; initUI then finds the views, binds the header and builds the rows. refresh runs on
 * each onStart: it clears the container and queries again, so rows never pile up. hasContentToShow
 * runs the same query on its own only to count matches, then closes its cursor and invalidates the
 * event it loaded.
 */
package com.dralatix.conference.events.view.details;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.details.QMDetailsListPartialFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

@Deprecated
public class EventDetailsDocumentsFragment extends QMDetailsListPartialFragment{

	protected QMDocumentsComponent mDocumentsComponent;

	protected EventDAO mEventDAO;

	private ViewGroup mListViewPartial;
	private View mSectionHeader;
	/**
	 * Starts as true; onCreate overwrites it from the arguments and also falls back to true when
	 * the key is absent.
	 */
	private boolean mShowSectionHeader = true;
	
	public static EventDetailsDocumentsFragment newInstance(Bundle bundle){
		EventDetailsDocumentsFragment frag = new EventDetailsDocumentsFragment();
		frag.setArguments(bundle);
		return frag;
	}
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.list_fragment_partial;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShowSectionHeader = getArguments().getBoolean(QMBundleKeys.FRAGMENT_SHOW_SECTION_HEADER, true);
	}

	@Override
	protected void initData() {
		super.initData();

		long _id = getArguments().getLong("ID");

		// The DAO must be set before init is called on it below; onResume repeats this lookup
		// whenever the field is still null.
		initializeDAOs();

		mDetailObject = mEventDAO.init(_id);
		
		mDocumentsComponent = (QMDocumentsComponent)getQMComponentByName(QMDocumentsComponent.getComponentName());

	}

	@Override
	protected void initUI() {
		super.initUI();
		setupFragment(mView);
		bindContents();
		styleViews();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		refresh();
	}
		
	@Override
	public void onResume() {
		super.onResume();
		if(mEventDAO == null) {
			initializeDAOs();
		}
	}
	
	@Override
	protected void setupFragment(View view){
		super.setupFragment(view);
		mSectionHeader = view.findViewById(R.id.headerSection);
		mListViewPartial = (ViewGroup) view.findViewById(R.id.genericListLayout);
	}
	
	@Override
	public void refresh() {	
		super.refresh();
		// Removing the old rows first keeps a second refresh, such as after the fragment is
		// stopped and started again, from listing each document twice.
		mListViewPartial.removeAllViews();
		populatePartialList();
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		// Header text size is the stylesheet default plus 4, so 14 becomes 18; the header is bound
		// even when the flag below then hides it.
		TextUtility.setLocalizedSectionHeaderView(
				mSectionHeader,
				L.componentDocumentsTitle,
				"Documents",
				styleSheet.getSecondaryColor(),
				styleSheet.getDefaultTextSize() + 4,
				2);
		if(!mShowSectionHeader){
			TextUtility.setViewVisibility(mSectionHeader, View.GONE);
		}
	}
		
	@Override
	protected void styleViews() {
		
	}
	
	
	protected void populatePartialList() {
	
		// Replaces the inherited mCursor on each refresh; rows are read by position from 0 to
		// getCount()-1, so an empty cursor adds no rows and leaves the container empty.
		mCursor = mDocumentsComponent.getDocumentDAO().getDocumentsByEventId(mDetailObject.getObjectId());
	
		for (int i=0; i<mCursor.getCount(); i++) {
			final QMDocument qDocument = mDocumentsComponent.getDocumentDAO().init(mCursor, i);
		
			View rowView = View.inflate(mContext, R.layout.documents_row, null);
			
			TextView rowTitle = (TextView) rowView.findViewById(R.id.documentRowTitle);
		
			TextUtility.setText(rowTitle, qDocument.getTitle());
		
			TextUtility.setTextStylePrimary(rowTitle, styleSheet);
		
			// Each row gets its own listener built from its own document, because qDocument is a
			// fresh final local on every pass of the loop.
			rowView.setOnClickListener(getItemClickListener(qDocument, QMDocumentsComponent.getComponentName()));
			
			mListViewPartial.addView(rowView);
		}
	}

	
	@Override
	public boolean hasContentToShow(Bundle args) {		
		long _id = getArguments().getLong("ID");
		
		// Reloads the event and overwrites mDetailObject, then invalidates it before returning, so
		// this check does not depend on initData having run.
		mDetailObject = mEventDAO.init(_id);
		
		Cursor cursor = mDocumentsComponent.getDocumentDAO().getDocumentsByEventId(mDetailObject.getObjectId());

		int datalength = cursor.getCount();
		
		cursor.close();
		mDetailObject.invalidate();
	
		return datalength > 0;
	}
	
	private void initializeDAOs() {
		QMEventsComponent eventsComponent = (QMEventsComponent)getQMComponentByName(QMEventsComponent.getComponentName());
		if(eventsComponent != null) {
			mEventDAO = eventsComponent.getEventDAO();
		}
	}

}
