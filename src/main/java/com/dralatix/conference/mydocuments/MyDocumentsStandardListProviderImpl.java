/*
 * Supplies the standard list screen with the signed-in attendee's saved documents. It builds a
 * cursor of favourites joined to the Documents table, a document row adapter over that cursor,
 * detail intents, header and title text, and menus. Both DAOs and the localizer are taken from the
 * owning component once, in the constructor. A long press offers Remove, which inactivates the
 * favourite for the pressed row. The options menu offers an export by email, which is shown and
 * works only while the cursor has rows.
 */
package com.dralatix.conference.mydocuments;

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
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.documents.adapter.DocumentRowCursorAdapter;
import com.dralatix.conference.documents.dao.DocumentDAO;
import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.conference.mydocuments.dao.MyDocumentDAO;
import com.dralatix.conference.myfavourites.model.QMMyFavorite;
import com.dralatix.conference13.R;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.TextUtility;

public class MyDocumentsStandardListProviderImpl implements QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {

	private MyDocumentDAO myDocDAO;
	private DocumentDAO docDAO;
	protected QMMyDocumentsComponent myDocumentsComponent;
	private Localer mLocaler;
	
	/**
	 * The component must already hold both DAOs. QMMyDocumentsComponent builds this provider in
	 * onPostSetup, after its document DAO is set.
	 */
	public MyDocumentsStandardListProviderImpl(QMMyDocumentsComponent myDocumentsComponent){
		this.myDocumentsComponent = myDocumentsComponent;
		this.myDocDAO = myDocumentsComponent.getMyDocumentDAO();
		this.docDAO = myDocumentsComponent.getDocumentDAO();
		this.mLocaler = myDocumentsComponent.getQMQuickEvent().getLocaler();
	}
	
	@Override
	public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl2();
	}

	@Override
	public Cursor getListData(Context ctx) {
		// Joins favourites of the document object type to the Documents table on documentId,
		// limited to the current attendee.
		return myDocDAO.getFavouritesWithTable(docDAO.getObjectTypeName(), "Documents", "documentId", myDocumentsComponent.getQMQuickEvent().getQMUserManager().getUserAttendeeId()); 
	}

	@Override
	public QMCursorAdapter2 getListAdapter(Context ctx, Cursor data) {
		final QMStyleSheet styleSheet = myDocumentsComponent.getQMQuickEvent().getStyleSheet();
		DocumentRowCursorAdapter myDocumentRowCursorAdapter = new DocumentRowCursorAdapter(ctx, docDAO, styleSheet, data, getListRowLayout(), true);
		return myDocumentRowCursorAdapter;
	}

	@Override
	public Intent getOnListItemClickedIntent(Context ctx, int position, long id, Cursor data) {
		// The intent comes from the component, which forwards to the Documents component. Only the
		// row id is passed, under ID.
		Intent intent = myDocumentsComponent.getDetailIntent(ctx, null);
		Bundle bundle = new Bundle();
		bundle.putLong("ID", id);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	public int getListRowLayout() {
		return R.layout.documents_row;
	}

	@Override
	public String getListHeaderMessage(Context ctx) {
		QMComponent docComp = (QMComponent) myDocumentsComponent.getQMQuickEvent().getQMComponentsByName().get(QMDocumentsComponent.getComponentName());
		
		// Uses the Documents component's own title when that component is registered, otherwise
		// the localized Documents label, and formats it into the empty-list message.
		String docsTitle = (docComp == null) ? mLocaler.getString(L.LABEL_DOCUMENTS, ctx.getString(R.string.LABEL_DOCUMENTS)) : docComp.getTitle();

		return mLocaler.getString(L.LABEL_EMPTY_MY_BRIEFCASE_MESSAGE, ctx.getString(R.string.LABEL_EMPTY_MY_BRIEFCASE_MESSAGE), docsTitle);
	}

	@Override
	public String getListTitle(Context ctx) {
		String compTitleMyDoc = myDocumentsComponent.getTitle();
		return mLocaler.getString(L.LABEL_EMPTY_MY_DOCUMENT_TITLE, ctx.getString(R.string.LABEL_EMPTY_MY_DOCUMENT_TITLE), compTitleMyDoc);
	}

	@Override
	public int getPlaceholderResourceId() {
		return R.drawable.bg_briefcase;
	}

	@Override
	public Drawable getPlaceholderDrawable(Context context) {
		// Returns null rather than failing when no component is held.
		return myDocumentsComponent == null ? null : myDocumentsComponent.getPlaceholderDrawable(context);
	}
	
	@Override
	public boolean providesOptionsMenu(){
		return true;
	}
	
	@Override
	public boolean getRegisterForContextMenu(){
		return true;
	}

	@Override
	public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor data) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Only one context item exists, so every selection removes the document at the pressed
		// position.
		handleMyDocumentsRemove(info.position, data);
		return true;
	}
	
	@Override
	public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {
		
		menu.setHeaderTitle(mLocaler.getString(L.LABEL_EDIT, ctx.getString(R.string.LABEL_EDIT)));
		menu.add(mLocaler.getString(L.LABEL_REMOVE, TextUtility.getTextFromResource(ctx, R.string.LABEL_REMOVE)));
		
	}
	

	@Override
	public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {
		
		inflater.inflate(R.menu.menu_favorites, menu);
		MenuItem item = menu.findItem(R.id.export);
	    if (item != null) {
	    	// Export is shown only when the cursor has at least one row; a null cursor hides it
	    	// too.
	    	if (data != null && data.getCount() > 0) {
	        	item.setVisible(true);
	        } else {
	        	item.setVisible(false);
	        }
	    }
		
	}

	@Override
	public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor data) {
		boolean handled = false;
        switch (item.getItemId()) {
        case R.id.export:
        	// An empty or null cursor returns false, so the item is reported as unhandled and no
        	// intent starts.
        	if (data == null || data.getCount() == 0) {
        		return false;
        	} 
        	Intent intent = myDocumentsComponent.getExportMyDocumentsIntent(ctx, data);
			ctx.startActivity(intent);
			handled = true;
                break;
        default:
                break;	
		}
		return handled;
		
	}
	
	 /**
     * Handles any app specific implementation to remove a document from my documents
     * @param position the matching list item position
     * @param data the cursor data
     */
	protected void handleMyDocumentsRemove(int position, Cursor data){
		// The document is read from the cursor row at this position. Its favourite record is then
		// looked up by object id, attendee id and document type name.
		QMDocument doc = docDAO.init(data, position);
		QMMyFavorite myDoc = myDocDAO.init(doc.getObjectId(), myDocumentsComponent.getQMQuickEvent().getQMUserManager().getUserAttendeeId(), docDAO.getObjectTypeName());			
		try {
			// Failures are printed and swallowed. If inActivate throws, the delete:primary
			// analytics event is not reported, and the caller still returns true.
			myDoc.inActivate();
			myDocumentsComponent.getQMQuickEvent().getQMAnalyticsHelper().reportAnalyticsByKey(QMMyDocumentsComponent.getComponentName(), "delete:primary", doc.getObjectId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
