/*
 * Lists one folder's messages for the current user's attendee id, loading them as a Cursor through
 * a cursor loader helper and showing them with MessageRowCursorAdapter. On start, and from the
 * refresh menu item, it asks the component to refresh while online. The progress bar shows during
 * that check; the callback then hides it, rebuilds the options menu and reloads the list on the UI
 * thread. A context-menu choice soft-deletes a message, a tap opens the detail screen, and the
 * loader reloads when this app's "Messages" table changes.
 */
package com.dralatix.conference.messaging.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.messaging.QMMessagingComponent;
import com.dralatix.conference.messaging.adapter.MessageRowCursorAdapter;
import com.dralatix.conference.messaging.dao.MessageDAO;
import com.dralatix.conference.messaging.model.QMMessage;
import com.dralatix.conference.search.QMSearchComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.database.events.OnDBTableDataChangedEvent;
import com.dralatix.core.loader.ActiveRecordObjectLoader;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMStickyListLoaderFragment;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

@SuppressLint("ValidFragment")
public class MessageBoxFragment extends QMStickyListLoaderFragment<QMCursorBaseAdapter2, Cursor> {
	
	/**
	 * Read from the arguments in initData, then used by the query, the row adapter, the analytics
	 * names and the detail and search extras.
	 */
	protected String folder; //inbox or sentbox
	protected QMMessagingComponent mQPMessagingComponent;

	/**
	 * Rejects a null bundle so the fragment always has arguments for initData to read.
	 */
	public static MessageBoxFragment newInstance(Bundle bundle) {
		if (bundle == null) {
			throw new IllegalArgumentException("Bundle must not be null");
		}
		MessageBoxFragment frag = new MessageBoxFragment();
		frag.setArguments(bundle);
		return frag;
	}

	public static MessageBoxFragment newInstance(String componentId, String folder) {
		Bundle args = new Bundle();
		args.putString("component_id", componentId);
		args.putString("folder", folder);
		return newInstance(args);
	}

	public MessageBoxFragment() {
	}

	@Override
	protected void initData() {
		super.initData();
		// The cast requires the host component to be a QMMessagingComponent; any other type throws
		// ClassCastException here.
		mQPMessagingComponent = (QMMessagingComponent) qmComponent;
		if (getArguments() != null) {
			folder = getArguments().getString("folder");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registers the wrapped inner list, which is the view whose id onCreateContextMenu
		// compares against.
		registerForContextMenu(mListView.getWrappedList());
		
		getNewMessages();		

		// The folder is concatenated as-is: a null folder gives "Messagenull", and a folder of
		// "QMInboxFolderType" gives "MessageQMInboxFolderType".
		String eventName = "Message"+folder;

		reportAnalytics(eventName, "");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the message list gets the menu, with an Edit header and a single Delete entry.
		if (v.getId() == mListView.getWrappedList().getId()) {
			menu.setHeaderTitle(localer.getString(L.LABEL_EDIT, getString(R.string.LABEL_EDIT)));
			menu.add(localer.getString(L.BUTTON_DELETE,getString(R.string.BUTTON_DELETE)));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// menuInfo.id is the adapter's row id for the pressed row, used as the message key.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		QMMessage toDelete = null;
		try {
			// Any failure while loading or inactivating is only logged. The finally block still
			// invalidates a loaded record, and true is returned whichever item was chosen.
			toDelete  = mQPMessagingComponent.getMessageDAO().init(menuInfo.id);
			
			// Deletion is a soft delete through inActivate, followed by refresh so the list
			// reloads without the message.
			toDelete.inActivate();
			refresh();
		} catch (Exception e) {
			QL.with(qmContext, this).e("Could not delete message", e);
		} finally {
			if(toDelete != null){
				toDelete.invalidate();
			}
		}

		return true;
	}

	@Override
	protected boolean providesOptionsMenu() {
		return true;
	}

	@Override
	protected LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl2();
	}

	@Override
	protected void onLoaderFinish(Cursor data) {
		// The empty-box label is filled in with the localized "messages" label, each falling back
		// to its string resource.
		String emptyText = localer.getString(L.LABEL_EMPTY_MESSAGE_BOX, getString(R.string.LABEL_EMPTY_MESSAGE_BOX), localer.getString(L.LABEL_MESSAGES, getString(R.string.LABEL_MESSAGES)));
        setListAdapter(mLoaderHelper.getAdapter(), emptyText);
        mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMCursorAdapter2 createListAdapter(Cursor data) {
		QMQuickEvent qpEvent = getQMComponent().getQMQuickEvent();
		QMStyleSheet styleSheet = qpEvent.getStyleSheet();
		MessageDAO mMsgDAO = mQPMessagingComponent.getMessageDAO();
		// Each row needs the folder and the user's attendee id, along with the DAO and the
		// stylesheet.
		MessageRowCursorAdapter rowAdapter = new MessageRowCursorAdapter(mContext, mMsgDAO, styleSheet, data,R.layout.message_row, folder,
				qpEvent.getQMUserManager().getUserAttendeeId());
		return rowAdapter;
	}

	@Override
	public Cursor getLoaderContents() {
		// The query filters by both the folder and the current user's attendee id.
		return mQPMessagingComponent
				.getMessageDAO().getMessagesFrom(folder, getQMQuickEvent().getQMUserManager().getUserAttendeeId());
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// id is the clicked row's adapter id. It is passed as "ID" together with the
				// folder and the component id to a detail intent built with a null second
				// argument.
				bundle.putLong("ID", id);
				bundle.putString("folder", folder);
				bundle.putString("component_id", getQMComponent().getComponentId());
				
				Intent intent = getQMComponent().getDetailIntent(mContext,null);
				intent.putExtras(bundle);	
				startActivity(intent);
			
			}
		};
	}

	@Override
	protected void styleViews() {
	}
	
	protected void getNewMessages(){
		// When offline nothing happens: no progress bar is shown and no refresh starts.
		if(ActivityUtility.isOnlineForAction(mContext)){
			checkingForNewMessages();
			qmComponent.refresh(getRefreshMessageCallback());
		}
	}
	
	protected QMCallback<Boolean> getRefreshMessageCallback(){
		return new QMCallback<Boolean>(){
			@Override
			public void done(Boolean value, Exception error) {
				// The callback can arrive after the fragment is detached, and returning here skips
				// the localized lookups and the UI work.
				if(!isAdded()){
					return;
				}
				// An error only adds a toast; finishedCheckingForNewMessages runs whether or not
				// there was an error.
				if(error != null){
					final String alertError = localer.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE));
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							ActivityUtility.showShortToastMessage(mContext, alertError);
						}
					});
				}
				finishedCheckingForNewMessages();			
			}
		};
	}

	protected void checkingForNewMessages(){
		setLoadingProgressBarVisible(true);
	}
	
    protected void finishedCheckingForNewMessages(){
		// The work touches views, so it is posted to the UI thread. invalidateOptionsMenu re-runs
		// onCreateOptionsMenu so the refresh item shows again once the bar is hidden.
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				setLoadingProgressBarVisible(false);
				invalidateOptionsMenu();			
		        refresh();
			}
			
		});
	}	
	
	protected void launchSearchView(){
		Bundle bundle = new Bundle();

		// The folder key is added only when the folder is non-empty; the analytics override is
		// always set.
		if(!TextUtils.isEmpty(folder)){
			bundle.putString(QMBundleKeys.SEARCH_MESSAGE_FOLDER,folder);
		}

		bundle.putString("component_name_analytics_override", QMSearchComponent.getComponentName());

		Intent intent = getQMComponent().getSearchIntent(mContext);

		intent.putExtras(bundle);

		startActivity(intent);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_messaging, menu);
		MenuItem refreshItem = (MenuItem) menu.findItem(R.id.refresh);
		// The refresh item is hidden while the progress bar shows, so a second refresh cannot
		// start during a check.
		refreshItem.setVisible(getMenuItemIsVisible(refreshItem.getItemId()));		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		case R.id.search:
			launchSearchView();
			break;
		case R.id.new_message:
			// getQMComponent may return null, and in that case no compose screen opens.
			QMMessagingComponent qpMessaging = (QMMessagingComponent)getQMComponent();
			if(qpMessaging != null){
				Intent inte = qpMessaging.getMessageComposeIntentForRecipient(mContext, null);
				startActivity(inte);
			}
			break;
		case R.id.refresh:
			getNewMessages();
			break;
		default:
			// Items not handled here go to the superclass, and its result is returned.
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;		
	}
	
	@Override
	protected boolean getMenuItemIsVisible(int itemId) {
		boolean visible = false;
		switch (itemId) {
		default:
			visible = super.getMenuItemIsVisible(itemId);
			break;
		// The order of the cases does not matter: refresh matches this case even though default is
		// listed first.
		case R.id.refresh:
			visible = !isLoadingProgressBarVisible();
			break;
		}
		return visible;
	}
	
    @Override
    public boolean shouldReportFragmentIsActiveAnalytics(){
        return true;
    }
    
    @Override
    protected String getAnalyticsViewKey(){
    	String analyticsKey = "listing:tertiary"; //sent messages and default case
    	// Only the inbox folder name maps to "listing:secondary"; a sent, null or other folder
    	// keeps "listing:tertiary".
    	if (QMMessagingComponent.QMFolderType.QMInboxFolderType.name().equals(folder)){
    		analyticsKey = "listing:secondary"; //received messages
    	}
    	return analyticsKey;
    }
    
    @Override
    protected ActiveRecordObjectLoader.LoaderContentObserver getLoaderContentObserver(){
        return new ActiveRecordObjectLoader.LoaderContentObserver(){
            @Override
            public boolean hasContentBeenUpdated(OnDBTableDataChangedEvent dbEvent) {
            	// The list reloads only when the "Messages" table changes in the same app id;
            	// changes to other tables or apps are ignored.
            	return (qmQuickEvent.getAppId().equals(dbEvent.dbContext.getAppId()) &&
                    dbEvent.tableName.equals("Messages"));
            }
        };
    }
}
