/*
 * Plugs the documents list into the shared standard-list screen. It supplies the row cursor, row
 * adapter, row layout, loader helper, empty-list texts and options menu, and it builds the intents
 * for the list, detail, search and document-viewer screens. The data access object is created in
 * setup from the quick event's context, locale manager and database manager. Both the cursor query
 * and the adapter use it, so setup or setDocumentDAO must run before any list is shown. Each
 * intent and fragment bundle carries the component id and the quick event's app id under the same
 * two keys.
 */
package com.dralatix.conference.documents;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.common.DocumentViewer;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.documents.adapter.DocumentRowCursorAdapter;
import com.dralatix.conference.documents.dao.DocumentDAO;
import com.dralatix.conference.documents.dao.DocumentDAOImpl;
import com.dralatix.conference.documents.view.details.DocumentDetailsFragmentActivity;
import com.dralatix.conference.documents.view.search.DocumentSearchActivity;
import com.dralatix.conference.mydocuments.QMMyDocumentsComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

import java.util.HashSet;
import java.util.Set;

public class QMDocumentsComponent extends QMComponentBase implements
		QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {

	/**
	 * This stays null until setup or setDocumentDAO assigns it.
	 */
	private DocumentDAO documentDAO;

	
	public static String getComponentName() {
		return "Documents";
	}

	public DocumentDAO getDocumentDAO() {
		return documentDAO;
	}
	
	public QMDocumentsComponent(Context context, QMQuickEvent quickevent, Injector injector) {
		super(context, quickevent, injector);
	}

	@Override
    public void setup(Context context){
    	documentDAO = new DocumentDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
    	
    }

	
	@Override
    public void onPostSetup(Context context){
		super.onPostSetup(context);
    	
    }

	@Override
	protected Set<String> getDependentComponentNames() {
		// A new set is built on each call, naming the my-documents component as the only
		// dependency.
		Set<String> dependentComponents = new HashSet<String>();
		
		dependentComponents.add(QMMyDocumentsComponent.getComponentName());
		
		return dependentComponents;
	}
	
	public void tearDown(){	
		
	}
	
	@Override
	public void refresh() {

	}

	@Override
	public void refresh(QMCallback callback) {
	}
	
	@Override
	  public Intent getDetailIntent(Context ctx,QMObject object){
	    	// The object argument is not read, so getOnListItemClickedIntent can pass null and
	    	// then add the row id itself as the ID extra.
	    	Intent intent = new Intent(ctx, DocumentDetailsFragmentActivity.class);
	        intent.putExtra("component_id", getComponentId());
	        // The title comes from the localizer under the details label, with the bundled string
	        // resource passed alongside it.
	        intent.putExtra("activity_title", getLocaler().getString(L.LABEL_DETAILS, ctx.getString(R.string.LABEL_DETAILS)));
	        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
	    	return intent;
	    }
	    
	@Override
	public QMFragment getDetailFragment(Context ctx,QMObject object){
		// This always returns null, so a host that wants document details must check for null and
		// use getDetailIntent.
		QL.with(getQMQuickEvent().getQMContext(), this).w("Detail fragment for Document is currently unsupported. Please use getDetailIntent() instead");
	    	return null;
	} 
	
	
    
    @Override
    public Intent getMainViewIntent(Context context) {
        // The target is the shared standard list activity rather than a documents-specific class.
        Intent intent = new Intent(context,QMStandardListFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
		
        return intent;
    }
    
    @Override
    public QMFragment getMainFragment(Bundle savedInstanceState) {
    	// A null state is replaced by a new bundle. A non-null one is modified in place, so the
    	// caller's bundle also gains the two id entries and becomes the fragment's arguments.
    	if(savedInstanceState == null){
    		savedInstanceState = new Bundle();
    	}
    	savedInstanceState.putString("component_id", getComponentId());
		savedInstanceState.putString("snapEventAppId", getQMQuickEvent().getAppId());
    	QMStandardListFragment<QMCursorBaseAdapter2, Cursor> frag = new QMStandardListFragment<QMCursorBaseAdapter2, Cursor>();
    	frag.setArguments(savedInstanceState);
    	
    	return (QMFragment)frag;
    }
    
    @Override
    public Intent getSearchIntent(Context context) {
		  Intent searchIntent = new Intent(context, DocumentSearchActivity.class);
		  Bundle bundle = new Bundle();
		  bundle.putString("component_id", getComponentId());
		  bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
		  searchIntent.putExtras(bundle);
		  	// setFlags replaces any flags already on the intent, leaving only the no-animation
		  	// flag.
		  	searchIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return searchIntent;
    }
    
    public Intent getDocumentViewerIntent(Context context, String docUrl){
    	Intent documentViewerIntent = new Intent(context, DocumentViewer.class);
    	Bundle bundle = new Bundle();
    	// The document address goes under the shared viewer key, next to the usual component and
    	// app ids.
    	bundle.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, docUrl);
    	bundle.putString("component_id", getComponentId());
    	bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
    	documentViewerIntent.putExtras(bundle);
    	return documentViewerIntent;
    }

	public void setDocumentDAO(DocumentDAO documentDAO) {
		this.documentDAO = documentDAO;
	}

	@Override
	public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {
	}

	@Override
	public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor selected) {
		return false;
	}
	
	public void addToFavourite(Context ctx, QMObject object) {
	}

	public void addNote(Context ctx, QMObject object) {
	}
	
	@Override
	public boolean providesOptionsMenu(){
		return true;
	}
	
	@Override
	public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {
	    // The search case in getOnOptionsItemSelected works only if this menu resource defines
	    // R.id.search.
	    inflater.inflate(R.menu.list_standard_menu, menu);
	}

    @Override
	public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor listAdapter) {
	    // This returns true only for the search item, after starting the search screen; any other
	    // item returns false and is left for other handlers.
	    switch (item.getItemId()) {
	        case R.id.search:
	            Intent intent = getSearchIntent(ctx);
	            ctx.startActivity(intent);
	            return true;
	        default:
	        	return false;
	    }
	}
	
	@Override
	public boolean getRegisterForContextMenu() {
		// This returns false, in line with the empty context-menu callback and the false result of
		// getOnContextItemSelected.
		return false;
	}

	@Override
	public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
		// A new helper is created on each call.
		return new CursorLoaderHelperImpl2();
	}

	@Override
	public Cursor getListData(Context context) {
    	// If setup has not yet created the DAO, this throws a NullPointerException.
    	return documentDAO
    			.getListingData();
	}

	@Override
	public QMCursorAdapter2 getListAdapter(Context context, Cursor data) {
		QMStyleSheet styleSheet = getQMQuickEvent().getStyleSheet();
    	// The adapter receives the same DAO as the list query, the event style sheet, the cursor
    	// and the documents row layout.
    	return new DocumentRowCursorAdapter(context, documentDAO, styleSheet, data, getListRowLayout(), true);
	}

	@Override
	public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
		// getDetailIntent ignores the object, so null is passed. The clicked row's id then goes in
		// as the long extra ID; for example, a click on a row with id 42 adds ID=42L.
		Intent intent = getDetailIntent(context, null);
		
		Bundle extras = new Bundle();
		extras.putLong("ID", id);
		intent.putExtras(extras);
		
		return intent;
	}

	@Override
	public int getListRowLayout() {
		return R.layout.documents_row;
	}

	@Override
	public String getListHeaderMessage(Context context) {
		// The component title is passed as an extra argument to the localized lookup, alongside
		// the bundled empty-documents message.
		String headerMessage = getLocaler().getString(L.LABEL_EMPTY_DOCUMENTS_MESSAGE, context.getResources().getString(R.string.LABEL_EMPTY_DOCUMENTS_MESSAGE), 
				getTitle());
		return headerMessage;
	}

	@Override
	public String getListTitle(Context context) {
		String headerTitle = getLocaler().getString(L.LABEL_EMPTY_DOCUMENTS_TITLE, context.getString(R.string.LABEL_EMPTY_DOCUMENTS_TITLE), 
				getTitle());
		return headerTitle;
	}

	@Override
	public int getPlaceholderResourceId() {
		return R.drawable.bg_documents ;
	}

	@Override
	public QMStandardListProvider getListFragmentInterface() {
		// The component serves as its own list provider.
		return this;
	}
    
    
}
