/*
 * Search screen over the messages in one folder. The intent extras choose the folder and the
 * starting state. setupAdapters builds a message cursor adapter for that folder and the signed-in
 * attendee. setupActionItems offers From, To and Subject filters, trimmed to suit the folder, and
 * the first filter left sets the query hint and the adapter's search type. A long press offers a
 * single Delete action, and tapping a row opens the message detail for a result so the query runs
 * again on return.
 */
package com.dralatix.conference.messaging.view.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.messaging.QMMessagingComponent;
import com.dralatix.conference.messaging.adapter.MessageRowCursorAdapter;
import com.dralatix.conference.messaging.model.QMMessage;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.core.view.search.adapter.QMSearchFilterItem;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

public class MessageSearchActivity extends SearchActivity {

	private static final String TAG = MessageSearchActivity.class.getName();
	/**
	 * Request code for the detail screen; onActivityResult matches it to run the search again.
	 */
	private static final int MESSAGE_SEARCH_RETURN = 12345;
	/**
	 * Folder used by the adapter and passed to the detail screen; it stays Inbox unless the extras
	 * name another non-empty folder.
	 */
	private String mFolderType = QMMessagingComponent.QMFolderType.QMInboxFolderType.name();

	/**
	 * Localized hints are kept so setupActionItems can tell which filter ended up first by
	 * comparing hint text.
	 */
	private String mFromHint;
	private String mToHint;
	private String mSubjectHint;
	
	protected MessageRowCursorAdapter messageRowAdapter;

	@Override
	protected void onStart() {
		super.onStart();
		registerForContextMenu(mListView);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String enteredText = mSearchView.getQuery().toString();
		// A non-empty query is applied again on resume so the list shows filtered rows; an empty
		// query leaves the adapter as it is.
		if (!TextUtils.isEmpty(enteredText)){
			mCurrentAdapter.getFilter().filter(enteredText);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only one item is added, so onContextItemSelected treats any selection as Delete without
		// checking which item it was.
		menu.setHeaderTitle(localer.getString(L.LABEL_EDIT, getString(R.string.LABEL_EDIT)));
		menu.add(localer.getString(L.BUTTON_DELETE, getString(R.string.BUTTON_DELETE)));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		QMMessage message = null;
		try {
			// The messaging component is looked up by name. If it is absent nothing is deleted,
			// but the list is still refreshed. The message is loaded by the id of the long-pressed
			// row.
			QMMessagingComponent messageComponent = (QMMessagingComponent) qmComponent.getQMQuickEvent().getQMComponentsByName().get(QMMessagingComponent.getComponentName());
			if (messageComponent != null){
				message = messageComponent.getMessageDAO().init(info.id);
				message.inActivate();
			}
			refresh();
		} catch (Exception e) {
			QL.with(qmContext, this).e("Could not delete message", e);
		} finally{
			// invalidate runs in finally, even when inActivate or refresh throws. Exceptions are
			// only logged, and the method still reports the item as handled.
			if (message != null){
				message.invalidate();
			}
		}
		return true;
	}

	@Override
 	protected void bindContents() {
		super.bindContents();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
			// A bundle without this key gives null, which the check below turns back into Inbox.
			mFolderType = bundle.getString(QMBundleKeys.SEARCH_MESSAGE_FOLDER);
			//Check if mFolderType is null or empty
			if(TextUtils.isEmpty(mFolderType)){
				mFolderType = QMMessagingComponent.QMFolderType.QMInboxFolderType.name(); //Set Default to Inbox
			}
			// getInt gives 0 when the key is missing, so extras without an index start at state 0,
			// while no extras at all give state 1.
			int index = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
			mCurrentState = index;
        }else{ // Show from as default
        	   mCurrentState = 1;
           }
	}

	@Override
	public void setupAdapters() {
		QMQuickEvent mQMQuickEvent = null;
		QMMessagingComponent messageComponent = (QMMessagingComponent) qmComponent.getQMQuickEvent().getQMComponentsByName().get(QMMessagingComponent.getComponentName());
		mQMQuickEvent = getQMQuickEvent();
		QMStyleSheet styleSheet = mQMQuickEvent.getStyleSheet();
		// The adapter starts with no cursor and is scoped to the folder and the signed-in attendee
		// id. Sender search stays the default until setupActionItems chooses from the filters that
		// remain.
		messageRowAdapter = new MessageRowCursorAdapter(this, messageComponent.getMessageDAO(), styleSheet, null, R.layout.message_row, mFolderType, mQMQuickEvent.getQMUserManager().getUserAttendeeId());
		messageRowAdapter.setSearchType(MessageRowCursorAdapter.SEARCH_BY_SENDER);
		mCurrentAdapter = messageRowAdapter;
	}

	@Override
	public void setupActionItems() {
		mFromHint = localer.getString(L.LABEL_SEARCH_MESSAGE_FROM, getString(R.string.LABEL_SEARCH_MESSAGE_FROM));
		QMSearchFilterItem fromFilterItem = QMSearchFilterItem.buildSearchFilterItem(mFromHint, mFromHint, MessageRowCursorAdapter.SEARCH_BY_SENDER);
		mToHint = localer.getString(L.LABEL_SEARCH_MESSAGE_TO, getString(R.string.LABEL_SEARCH_MESSAGE_TO));
		QMSearchFilterItem toFilterItem = QMSearchFilterItem.buildSearchFilterItem(mToHint, mToHint, MessageRowCursorAdapter.SEARCH_BY_RECIPIENT);
		mSubjectHint = localer.getString(L.LABEL_SEARCH_MESSAGE_SUBJECT, getString(R.string.LABEL_SUBJECT));
		QMSearchFilterItem subjectFilterItem = QMSearchFilterItem.buildSearchFilterItem(mSubjectHint, mSubjectHint, MessageRowCursorAdapter.SEARCH_BY_SUBJECT);
		
		Bundle bundle = getIntent().getExtras();
		String folderType = bundle != null ? bundle.getString(QMBundleKeys.SEARCH_MESSAGE_FOLDER) : null;
		mListOfFilterItems.add(fromFilterItem);
		mListOfFilterItems.add(toFilterItem);
		mListOfFilterItems.add(subjectFilterItem);
		
		// Filters are pruned by folder, compared case-insensitively. From stays only for Inbox, To
		// stays only for Sent, and Subject always stays. With no folder extra all three remain;
		// for any other folder only Subject is left.
		if (folderType != null && !folderType.equalsIgnoreCase(QMMessagingComponent.QMFolderType.QMInboxFolderType.name())) {
			mListOfFilterItems.remove(fromFilterItem);
		}
		if (folderType != null && !folderType.equalsIgnoreCase(QMMessagingComponent.QMFolderType.QMSentFolderType.name())) {
			mListOfFilterItems.remove(toFilterItem);
		}
		if (mListOfFilterItems.size() > 0){
			QMSearchFilterItem filterItem = mListOfFilterItems.get(0);
			String hint = filterItem.getSearchHint();
			mSearchView.setQueryHint(hint);
	
			// Example: folder Sent leaves [To, Subject], so the hint is the To label and the
			// search type becomes recipient.
			if (TextUtils.equals(hint, mFromHint)) {
				messageRowAdapter.setSearchType(MessageRowCursorAdapter.SEARCH_BY_SENDER);
			} else if (TextUtils.equals(hint, mToHint)) {
				messageRowAdapter.setSearchType(MessageRowCursorAdapter.SEARCH_BY_RECIPIENT);
			} else if (TextUtils.equals(hint, mSubjectHint)) {
				messageRowAdapter.setSearchType(MessageRowCursorAdapter.SEARCH_BY_SUBJECT);
			} else {
				messageRowAdapter.setSearchType(MessageRowCursorAdapter.SEARCH_BY_SENDER);
	
			}
		}
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {

		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id and the current folder go to the detail screen under the keys ID and
				// folder.
				Intent intent = qmComponent.getDetailIntent(MessageSearchActivity.this, null);
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				bundle.putString("folder", mFolderType);
				intent.putExtras(bundle);
				startActivityForResult(intent, MESSAGE_SEARCH_RETURN);
			}
		};

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case MESSAGE_SEARCH_RETURN:
			// Submitting the current query again reruns the search after the detail screen closes,
			// whatever its result code.
			mSearchView.setQuery(mSearchView.getQuery(), true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void bindListViewContents() {
		// The extras are read again before the query is resubmitted, and then the adapter is
		// filtered directly with the same text.
		bindContents();
		mSearchView.setQuery(mSearchView.getQuery().toString(), true);
		mCurrentAdapter.getFilter().filter(mSearchView.getQuery().toString());
	}
}
