/*
 * Shows the announcements that currently apply to the user as a sticky list filled by a cursor
 * loader. initData pulls the attendee and announcement DAOs out of the event's component map.
 * getLoaderContents asks the announcement DAO for current announcements using those DAOs.
 * onLoaderFinish then installs the adapter built by createListAdapter and attaches a row click
 * listener. Row taps and the search menu item only log an error, because announcements have no
 * detail screen.
 */
package com.dralatix.conference.announcements;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.announcements.adapter.AnnouncementsRowCursorAdapter;
import com.dralatix.conference.announcements.dao.AnnouncementDAO;
import com.dralatix.conference.announcementtargetings.dao.AnnouncementTargetingsDAO;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference13.R;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMStickyListLoaderFragment;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.Map;

public class AnnouncementsListFragment extends QMStickyListLoaderFragment<QMCursorBaseAdapter2,Cursor> {

	/**
	 * These DAOs and components are all filled in initData, and must be set before
	 * getLoaderContents runs.
	 */
	private AnnouncementDAO mAnnouncementDAO;
	private AnnouncementTargetingsDAO mAnnouncementTargetingsDAO;
	private AttendeeDAO mAttendeeDAO;
	private QMAnnouncementsComponent mQPAnnouncementsComponent;
	private QMAttendeesComponent mQMAttendeesComponent;
	
	/**
	 * Called to bundle and return the fragment
	 * 
	 * @param bundle
	 * @return AnnouncementListFragment
	 */
	public static AnnouncementsListFragment newInstance(Bundle bundle) {
		AnnouncementsListFragment frag = new AnnouncementsListFragment();
		if (bundle != null) {
			frag.setArguments(bundle);
		}
		return frag;
	}

	@Override
	protected void initData(){
        super.initData();
		// Both components must be registered under their component names; a missing entry casts to
		// null and the getter call after it throws.
		Map<String,QMComponent> componentsMap = qmQuickEvent.getQMComponentsByName();
		mQMAttendeesComponent = (QMAttendeesComponent)componentsMap.get(QMAttendeesComponent.getComponentName());
		mAttendeeDAO = mQMAttendeesComponent.getQPAttendeeDAO();

		mQPAnnouncementsComponent = (QMAnnouncementsComponent)componentsMap.get(QMAnnouncementsComponent.getComponentName());
		mAnnouncementDAO = mQPAnnouncementsComponent.getAnnouncementDAO();
		mAnnouncementTargetingsDAO = mQPAnnouncementsComponent.getAnnouncementTargetingsDAO();

	}

	@Override
	protected boolean providesOptionsMenu(){
		return true;
	}
	
	@Override
	protected LoaderAdapterHelper<QMCursorBaseAdapter2,Cursor> getLoaderHelper(){
		return new CursorLoaderHelperImpl2();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, including the first one, when an adapter may not exist yet.
		refresh();
	}
	
	/**
	 * Refreshes the list by notifying the adapter of a data change
	 */
	@Override
	public void refresh() {			
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Announcement row item click listener; announcements have no detail view.
	 * 
	 * @return OnItemClickListener
	 */
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		// A new listener is built on every call, and onLoaderFinish asks for one after each load.
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			/**
			 * Click listener for row.
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				QL.with(qmQuickEvent.getQMContext(),this).e("There is no detail intent for Announcement");
			}
		};
		return itemClickListener;
	}
	
	@Override
	protected void bindListViewContents() {
	}

	@Override
	protected void styleViews() {
	}

	@Override
	public android.database.Cursor getLoaderContents() {
		// The attendee DAO and targetings DAO let the announcement DAO decide which targeted
		// announcements match the current attendee; the rows come back newest first.
		android.database.Cursor cursor = mAnnouncementDAO.getCurrentAnnouncements(mAttendeeDAO, mAnnouncementTargetingsDAO);
		return cursor;
	}

	@Override
	protected void onLoaderFinish(android.database.Cursor data){
		setListAdapter(mLoaderHelper.getAdapter(), "No announcements available now");
		// The listener is attached only after data has loaded and the adapter is in place.
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_standard_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.search:
			// The search item is consumed by returning true, but it only logs, so no other handler
			// sees it.
			QL.with(qmQuickEvent.getQMContext(),this).e("There is no detail intent for Announcement");
			return true;
		default:
			break;
		}
		// Any other item falls through to the base class.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected QMCursorAdapter2 createListAdapter(android.database.Cursor data){
		QMQuickEvent quickEvent = getQMComponent().getQMQuickEvent();
		QPicQMContext qmQPic = quickEvent.getQPicContext();
		QMStyleSheet styleSheet = quickEvent.getStyleSheet();
		// Rows use the cards_row layout with autoRequery true and createItemClickListener false;
		// row clicks are handled by the listener from getOnItemClickListener.
		QMCursorAdapter2 adapter = new AnnouncementsRowCursorAdapter(mContext, mAnnouncementDAO, styleSheet, qmQPic, data,R.layout.cards_row,
				true, false);
		return adapter;
	}
	
}
