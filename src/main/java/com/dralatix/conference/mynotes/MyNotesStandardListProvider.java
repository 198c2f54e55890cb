/*
 * Backs the "my notes" list screen. It supplies the cursor, adapter, row layout, titles, menus and
 * the intents for opening, creating and exporting notes. It listens on the event bus for note
 * fragments being attached and removed, and keeps a per-fragment MyNotesTypeInjector keyed by
 * fragment id. The list query and the options-menu handling read that map, so they need the
 * fragment id, and their interface overloads without it throw. A single adapter is kept in the
 * lazily created loader helper and shared by the list, the context menu, the menu visibility check
 * and export.
 */
package com.dralatix.conference.mynotes;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.analytics.QMAnalyticsHelper;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.mynotes.adapter.MyNotesCursorAdapter;
import com.dralatix.conference.mynotes.dao.MyNoteDAO;
import com.dralatix.conference.mynotes.event.QMNoteFragmentAttachedEvent;
import com.dralatix.conference.mynotes.event.QMNoteFragmentRemovedEvent;
import com.dralatix.conference.mynotes.model.QMMyNote;
import com.dralatix.conference13.R;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.ActivityUtility;
import com.squareup.otto.Subscribe;

import java.util.Hashtable;

public class MyNotesStandardListProvider implements QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {
	
	
	private Localer _localer;
	private CursorLoaderHelperImpl2 _cursorLoaderHelper;
	private QMMyNotesComponent _component;
	private QMAnalyticsHelper mAnalyticsHelper;

	/**
	 * Holds one injector for each attached fragment id. A fragment without an entry is treated as
	 * showing all event notes.
	 */
	private Hashtable<String, MyNotesTypeInjector> _typesMap;
	
	public MyNotesStandardListProvider(QMMyNotesComponent component, Localer localer) {
		_localer = localer;
		_component = component;
		mAnalyticsHelper = component.getQMQuickEvent().getQMAnalyticsHelper();
		_typesMap = new Hashtable<String, MyNotesTypeInjector>();
		// Registering here lets the @Subscribe methods below fill and prune _typesMap.
		QMEventBus.getInstance().register(this);
	}

    public void setLocaler(Localer localer) {
    	_localer = localer;
    }
    
    public Localer getLocaler() {
    	return _localer;
    }

    public QMMyNotesComponent getComponent() {
    	return _component;
    }

	@Override
	public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
		// Created once and reused, so the adapter stored in it stays the same across calls.
		if (_cursorLoaderHelper == null) {
			_cursorLoaderHelper = new CursorLoaderHelperImpl2();
		}
		return _cursorLoaderHelper;
	}

	@Override
	public Cursor getListData(Context ctx) {
		throw new RuntimeException("Call getListData(Context ctx, String fragmentId) instead");
	}
	
	public Cursor getListData(Context ctx, String fragmentId) {
		
		QMQuickEvent event = _component.getQMQuickEvent();
		QMUserManager userManager = event.getQMUserManager();

        String attendeeId = userManager.getUserAttendeeId();
        
        MyNotesTypeInjector injector = _typesMap.get(fragmentId);
        Cursor mCursor;
        MyNoteDAO dao = _component.getMyNoteDAO();
        // With no injector, or one set to show all, the query returns every event-type note of the
        // attendee. Otherwise it returns only notes tied to the injector's object, with that
        // injector's note type.
        if(injector == null || injector.showAll()){
        	mCursor = dao.getListingDataForAttendee(attendeeId, QMMyNotesComponent.NoteType.EVENT_TYPE);
        }else{
        	mCursor = dao.getListingDataForAttendeeAndObject(attendeeId, injector.getQMObject().getObjectId(), QMMyNotesComponent.NoteType.getValueOf(injector.getType()));
        }
        return mCursor;
	}

	@Override
	public QMCursorBaseAdapter2 getListAdapter(Context ctx, Cursor data) {
		// Only the first call builds the adapter from data. Later calls return the stored adapter
		// and ignore the data argument.
		if(getLoaderHelper().getAdapter() == null){
			QMStyleSheet styleSheet = getComponent().getQMQuickEvent().getStyleSheet();
			getLoaderHelper().setAdapter(new MyNotesCursorAdapter(ctx, styleSheet, _component, data, getListRowLayout(), true));
		}
		return (QMCursorBaseAdapter2) getLoaderHelper().getAdapter();
	}

	@Override
	public Intent getOnListItemClickedIntent(Context ctx, int position, long id, Cursor data) {
		
		QMMyNotesComponent component = getComponent();
		
		//get my note object from cursor
		QMMyNote qMyNote = component.getMyNoteDAO().init(data, position);
		
        Bundle bundle = new Bundle();
        // Marks an existing note by its list row id. handleNewNoteCreation sets the same flag to
        // true.
        bundle.putLong("ID", id);
        bundle.putBoolean("myNoteIsNewNote", false);
        bundle.putString("myNotesObjectType", qMyNote.getObjectType());

		Intent intent = component.getDetailIntent(ctx, null);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	public int getListRowLayout() {
		return R.layout.my_notes_row;
	}

	@Override
	public String getListHeaderMessage(Context ctx) {
		return "";
	}

	@Override
	public String getListTitle(Context ctx) {
		return getLocaler().getString(L.LABEL_EMPTY_MY_NOTES_TITLE, ctx.getResources().getString(R.string.LABEL_EMPTY_MY_NOTES_TITLE), _component.getTitle());
	}

	@Override
	public int getPlaceholderResourceId() {
		return R.drawable.bg_my_notes;
	}

	@Override
	public Drawable getPlaceholderDrawable(Context context) {
		return _component == null ? null : _component.getPlaceholderDrawable(context);
	}

	@Override
	public boolean providesOptionsMenu() {
		return true;
	}

	@Override
	public boolean getRegisterForContextMenu() {
		return true;
	}

	@Override
	public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor cursor) {
		try{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	        // The note is read from the shared adapter's cursor at the pressed row, not from the
	        // cursor argument.
	        Cursor c = ((QMCursorBaseAdapter2) getLoaderHelper().getAdapter()).getCursor();
	        
	        QMMyNotesComponent component  = _component;
	            
	        //get my note object from cursor
	        MyNoteDAO dao = component.getMyNoteDAO();
	        QMMyNote note = dao.init(c, info.position);
	        
	        //mark the note as inactive
	        note.inActivate();

		} catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    }
		// True is returned only when the note was loaded and inactivated. On an exception it is
		// printed and false is returned.
		return true;
	}

	@Override
	public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor cursor) {
		Localer localer = getLocaler();
        String headerTitle = localer.getString(L.LABEL_EDIT, ctx.getString(R.string.LABEL_EDIT));
        String deleteTitle = localer.getString(L.BUTTON_DELETE, ctx.getString(R.string.BUTTON_DELETE));

        menu.setHeaderTitle(headerTitle);
        // This is the only item added, and getOnContextItemSelected does not check which item was
        // chosen. So any selection inactivates the note.
        menu.add(deleteTitle);
	}
	
	@Override
	public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor cursor) {
        inflater.inflate(R.menu.my_notes_menu, menu);

		// The export item is shown only when an adapter exists and has at least one row.
		MenuItem menuItem = menu.findItem(R.id.export);
		if (menuItem != null) {
			menuItem.setVisible(getMenuItemIsVisible(menuItem.getItemId()));
		}
	}

	public boolean getMenuItemIsVisible(int itemId) {
		android.widget.Adapter adapter = getLoaderHelper().getAdapter();
		boolean isVisible = false;
		// Only the export id can become visible. Any other id yields false.
		switch(itemId){
			case R.id.export:
				if(adapter != null && !adapter.isEmpty()) {
					isVisible = true;
				}
				break;
		}
		return isVisible;
	}
	
	private void handleNewNoteCreation(Context ctx, String id) {
		Bundle bundle = new Bundle();
        Localer localer = getLocaler();
        
            String activityTitle = localer.getString(L.LABEL_NEW_NOTE, ctx.getResources().getString(R.string.LABEL_NEW_NOTE));
            
            MyNotesTypeInjector typeInjector =_typesMap.get(id);
            // Without an injector object, the bundle carries only the activity title, with no
            // record id, note type or new-note flag.
            if(typeInjector != null && typeInjector.getQMObject() != null) {
                long recordId = typeInjector.getObjectId();
                String myNoteType = typeInjector.getType();

                bundle.putLong("ID", recordId);
                bundle.putBoolean("myNoteIsNewNote", true);
                bundle.putString("myNotesObjectType", myNoteType);
            }
            
            bundle.putString("activity_title", (String) activityTitle);
            
	        QMMyNotesComponent component  = _component;
            Intent intent = component.getDetailEditIntent(ctx, null);
        	intent.putExtras(bundle);
            ctx.startActivity(intent);
	}
	
	@Override
	public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor cursor) {
		throw new RuntimeException("Call getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor cursor, String fragmentId) instead");
	}
	
	public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor cursor, String fragmentId) {
		boolean handled = true;
		// Unknown item ids fall to default and report not handled. The order of the cases does not
		// change this.
		switch (item.getItemId()) {
		default:
			handled = false;
			break;
		case R.id.export:
			handleExportMenuSelect(ctx, fragmentId);
			break;
		case R.id.new_note:
			handleNewNoteCreation(ctx, fragmentId);
			break;
		}
		return handled;
	}

	private void handleExportMenuSelect(Context ctx, String id) {
		// The analytics event is sent before the empty check, so it is sent even when nothing is
		// exported.
		mAnalyticsHelper.reportAnalyticsByDescription("AllMyNotesComposeEmailView", "");
		
		QMCursorBaseAdapter2 adapter = (QMCursorBaseAdapter2) getLoaderHelper().getAdapter();
		
		if(!adapter.isEmpty()) {

			MyNotesTypeInjector typeInjector = _typesMap.get(id);
			String mySubject = "";
			// The subject stays empty when the component has no title.
			if (_component != null && !TextUtils.isEmpty(_component.getTitle())) {
				mySubject = getLocaler().getString(L.ALERT_MAIL_MY_FAVOURITE_TITLE, ctx.getString(R.string.ALERT_MAIL_MY_FAVOURITE_TITLE), _component.getTitle(), _component.getQMQuickEvent().getAppShortName());
			}
			Cursor cursor;
			String attendeeId = _component.getQMQuickEvent().getQMUserManager().getUserAttendeeId();
			// The notes are queried again for the body rather than read from the adapter. This
			// branch depends on the injector having an object, whereas getListData depends on
			// showAll.
			if(typeInjector != null && typeInjector.getQMObject() != null){
				cursor = _component.getMyNoteDAO().getListingDataForAttendeeAndObject(attendeeId, typeInjector.getQMObject().getObjectId(), QMMyNotesComponent.NoteType.getValueOf(typeInjector.getType()));
			}else{
				cursor = _component.getMyNoteDAO().getListingDataForAttendee(attendeeId, QMMyNotesComponent.NoteType.EVENT_TYPE);
			}
			String myBodyText = _component.exportNotes(cursor);
			
			Intent emailIntent;
			// No recipient is given, so the address is left for the user to fill in.
			emailIntent = ActivityUtility.getEmailComposerIntent(ctx, "", mySubject, myBodyText);
			ctx.startActivity(emailIntent);
		}
	}
	
	@Subscribe
	public void onNoteFragmentAttachedEvent(QMNoteFragmentAttachedEvent event){
		MyNotesTypeInjector typeInjector = new MyNotesTypeInjector();
		typeInjector.init(event.bundle, _component.getQMQuickEvent().getQMComponentsByName());
		// A repeated attach with the same id replaces the earlier injector.
		_typesMap.put(event.id, typeInjector);
	}

	@Subscribe
	public void onNoteFragmentRemovedEvent(QMNoteFragmentRemovedEvent event){
		// After removal, lookups for this id fall back to listing all event notes.
		_typesMap.remove(event.id);
	}
	
}
