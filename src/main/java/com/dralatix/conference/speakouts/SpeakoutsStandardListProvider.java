/*
 * Builds the speak-out list screen separately from the component. It reads the style sheet, the
 * Attendees component and the speak-out DAO through a given QMSpeakoutsComponent, and the
 * empty-list texts through a given Localer. Its list methods match those of the component. It adds
 * getPlaceholderDrawable, which hands off to the component when one is set.
 */
package com.dralatix.conference.speakouts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.adapter.QMCursorViewHolderAdapter2;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.speakouts.adapter.SpeakOutCursorRowAdapter;
import com.dralatix.conference13.R;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;

public class SpeakoutsStandardListProvider implements QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {

	/**
	 * getPlaceholderDrawable returns null when this is null, but getListAdapter needs it set.
	 */
	protected QMSpeakoutsComponent mSpeakoutsComponent;
	/**
	 * Supplies the localized empty-list title and message.
	 */
	private Localer mLocaler;

	public SpeakoutsStandardListProvider(QMSpeakoutsComponent component, Localer localer) {
		mSpeakoutsComponent = component;
		mLocaler = localer;
	}

	@Override
	public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl2();
	}

	@Override
	public Cursor getListData(Context mContext) {
		return null;
	}

	@Override
	public QMCursorViewHolderAdapter2 getListAdapter(Context mContext, Cursor data) {
		QMStyleSheet styleSheet = mSpeakoutsComponent.getQMQuickEvent().getStyleSheet();
		// The cast assumes the Attendees component is registered under its name; a missing entry
		// throws on the next line.
		QMAttendeesComponent qmAttendeesComponent = (QMAttendeesComponent) mSpeakoutsComponent.getQMQuickEvent().getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
		AttendeeDAO attendeeDAO = qmAttendeesComponent.getQPAttendeeDAO();
		// The DAO is read from the component on each call, so a DAO set through setSpeakOutDAO
		// reaches adapters built afterwards.
		return new SpeakOutCursorRowAdapter(mContext, styleSheet, attendeeDAO, mSpeakoutsComponent.getSpeakOutDAO(), data, true);
	}

	@Override
	public Intent getOnListItemClickedIntent(Context mContext, int mPosition, long rowId, Cursor data) {
		return null;
	}

	@Override
	public int getListRowLayout() {
		return R.layout.social_status_row;
	}

	@Override
	public String getListHeaderMessage(Context mContext) {
		// The English text is the fallback when the localer has no value for the key.
		return mLocaler.getString(L.LABEL_EMPTY_SPEAKOUT_MESSAGE, "Start a conversation now.");
	}

	@Override
    public String getListTitle(Context mContext) {
    	return mLocaler.getString(L.LABEL_EMPTY_SPEAKOUT_TITLE, "No Conversation");
    }


	@Override
	public int getPlaceholderResourceId() {
		return R.drawable.bg_speakout;
	}

	@Override
	public Drawable getPlaceholderDrawable(Context context) {
		// Null-safe: with no component, there is no placeholder drawable.
		return mSpeakoutsComponent == null ? null : mSpeakoutsComponent.getPlaceholderDrawable(context);
	}

	@Override
	public boolean providesOptionsMenu() {
		// True even though getOnCreateOptionsMenu adds nothing here.
		return true;
	}


	@Override
	public boolean getRegisterForContextMenu() {
		// False, so the context-menu callbacks below stay unused.
		return false;
	}

	@Override
	public boolean getOnContextItemSelected(Context mContext, MenuItem mItem, Cursor data) {
		return false;
	}

	@Override
	public void getOnCreateContextMenu(Context mContext, ContextMenu mMenu, View mView, ContextMenu.ContextMenuInfo mMenuInfo, Cursor data) {
		// should be overridden if getRegisterForContextMenu is true
	}

	@Override
	public void getOnCreateOptionsMenu(Menu mMenu, MenuInflater mMenuInflater, Cursor data) {
		// should be overridden if providesOptionsMenu is true
	}

	@Override
	public boolean getOnOptionsItemSelected(Context mContext, MenuItem mItem, Cursor data) {
		return false;
	}
}
