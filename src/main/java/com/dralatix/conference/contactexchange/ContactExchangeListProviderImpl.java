/*
 * Supplies the contact exchange list screen with a cursor loader helper, the current user's
 * exchanged contacts, a row adapter, detail intents and empty-list text. Data comes from the
 * component's DAO, queried with the logged-in user's attendee id. Rows are drawn by
 * ContactExchangeRowCursorAdapter, using the attendees component's DAO and the stylesheet. Tapping
 * a row opens the component's detail intent with the row id under "ID". Each text is looked up
 * through the Localer and paired with the matching string resource; options and context menus are
 * turned off.
 */
package com.dralatix.conference.contactexchange;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.contactexchange.adapter.ContactExchangeRowCursorAdapter;
import com.dralatix.conference13.R;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmactivity.codedLists.CodeType;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;

public class ContactExchangeListProviderImpl  implements QMStandardListProvider<QMCursorBaseAdapter2, Cursor>{


	//region private variables
	private Localer mLocaler;
	/**
	 * Owner of the DAO, quick event and code type used by the data calls, so it must be set before
	 * getListData or getListAdapter runs.
	 */
	protected  QMContactExchangeComponent mContactExchangeComponent;

	//endregion

	//region constructor
	public ContactExchangeListProviderImpl(QMContactExchangeComponent contactExchangeComponent,Localer localer){
		mLocaler = localer;
		mContactExchangeComponent = contactExchangeComponent;
	}
	//endregion

	//region interface methods
	@Override
	public LoaderAdapterHelper<QMCursorBaseAdapter2,Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl2();
	}

	@Override
	public Cursor getListData(Context ctx) {	
		// The component creates its DAO in onPostSetup, so this query depends on that step having
		// run.
		return mContactExchangeComponent.getMyContactExchangeDAO().getMyContactExchangeContacts(
				mContactExchangeComponent.getQMQuickEvent().getQMUserManager().getUserAttendeeId()
				);
	}

	@Override
	public QMCursorAdapter2 getListAdapter(Context ctx, Cursor cursor) {

		QMStyleSheet styleSheet = mContactExchangeComponent.getQMQuickEvent().getStyleSheet();
		// The attendees component is found by name; the contact exchange component lists it as a
		// dependency. Its DAO supplies attendee data for each row.
		QMAttendeesComponent qpAttendeesComponent = ((QMAttendeesComponent)mContactExchangeComponent.getQMQuickEvent().getQMComponentsByName().get(QMAttendeesComponent.getComponentName()));
		return new ContactExchangeRowCursorAdapter(ctx,styleSheet,qpAttendeesComponent.getQPAttendeeDAO(),qpAttendeesComponent,cursor,true);
	}

	@Override
	public Intent getOnListItemClickedIntent(Context context, int position,
			long id, Cursor cursor) {
		// The component forwards this to the attendees component's detail intent with no object,
		// so the row id in the "ID" extra is what identifies the contact.
		final Intent intent = mContactExchangeComponent.getDetailIntent(context, null);
		Bundle bundle = new Bundle();

		bundle.putLong("ID", id);

		intent.putExtras(bundle);
		return intent;
	}

	@Override
	public int getListRowLayout() {
		return R.layout.attendees_row;
	}

	@Override
	public String getListHeaderMessage(Context ctx) {
		CodeType codeType = mContactExchangeComponent.getComponentCodeType();
		String message;
		// Each code type picks its own empty-list message, and PIN_OR_QR shares the general
		// message with the default branch. getComponentCodeType falls back to PIN_OR_QR when the
		// codeType field does not parse, so the value switched on here is not null.
		switch(codeType){
		case PIN_OR_QR:
			message = mLocaler.getString(L.LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE,getResourceString(ctx,R.string.LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE));
			break;
		case QR:
			message = mLocaler.getString(L.LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE_QR,getResourceString(ctx, R.string.LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE_QR));
			break;
		case PIN:
			message = mLocaler.getString(L.LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE_PIN,getResourceString(ctx, R.string.LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE_PIN));
			break;
		default:
			message = mLocaler.getString(L.LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE,getResourceString(ctx, R.string.LABEL_EMPTY_CONTACT_EXCHANGE_MESSAGE));	
			break;
		}

		return message;
	}

	@Override
	public String getListTitle(Context ctx) {
		return mLocaler.getString(L.LABEL_EMPTY_CONTACT_EXCHANGE_TITLE, getResourceString(ctx,R.string.LABEL_EMPTY_CONTACT_EXCHANGE_TITLE));
	}

	@Override
	public int getPlaceholderResourceId() {
		return R.drawable.bg_contact_exchange;
	}

	@Override
	public Drawable getPlaceholderDrawable(Context context){
		// Returns null when no component is set; otherwise the component supplies the placeholder.
		return (mContactExchangeComponent == null) ? null :  mContactExchangeComponent.getPlaceholderDrawable(context);
	}

	@Override
	public boolean providesOptionsMenu() {
		// Menus are off here, and the menu callbacks below do nothing and report every item as
		// unhandled.
		return false;
	}

	@Override
	public boolean getRegisterForContextMenu() {
		return false;
	}

	@Override
	public boolean getOnContextItemSelected(Context ctx, MenuItem item,
			Cursor cursor) {
		return false;
	}

	@Override
	public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo, Cursor cursor) {
	}

	@Override
	public void getOnCreateOptionsMenu(Menu menu, MenuInflater menuInflater,
			Cursor cursor) {

	}

	@Override
	public boolean getOnOptionsItemSelected(Context ctx, MenuItem item,
			Cursor cursor) {
		return false;
	}
	//endregion

	protected String getResourceString(Context context, int messageId) {
		return context.getString(messageId);
	}
}
