/*
 * Lists one exhibitor's documents for the current attendee and lets the user unlock locked ones by
 * entering a code, by overriding the hooks of a coded-list base fragment. The DAO comes from the
 * component handed to newInstance, and the exhibitor id comes from the arguments. Rows reach the
 * sticky-header list through getLoaderContents and createListAdapter. Codes arrive through
 * submitPIN: a logged-in user unlocks through the component over the network, while a guest
 * unlocks through the DAO locally. Both paths end in the same callback, which refreshes the list
 * and the unlocking panel. After each load the list view is resized to fit every row.
 */
package com.dralatix.conference.exhibitorfiles.view;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.exhibitorfiles.QMExhibitorFilesComponent;
import com.dralatix.conference.exhibitorfiles.adapter.ExhibitorDocumentRowCursorAdapter;
import com.dralatix.conference.exhibitorfiles.dao.ExhibitorDocumentDAO;
import com.dralatix.conference.exhibitorfiles.event.ExhibitorFilesSubmissionSuccessEvent;
import com.dralatix.conference.exhibitors.QMExhibitorsComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.codedLists.CodeType;
import com.dralatix.qmactivity.codedLists.QMCodedListFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ExhibitorDocumentsListFragment extends QMCodedListFragment {

	private StickyListHeadersListView listView;
	private View emptyDetailsView;
	private View unlockingView;
	private TextView guideText;
	private View exhibitorDocumentsHeading;
	protected String exhibitorId;
	/**
	 * Set only by newInstance in this code; configureComponentAndDAOs, getEmptyPlaceholderDrawable
	 * and the sync and unlock paths all dereference it.
	 */
	protected QMExhibitorFilesComponent exhibitorFilesComponent;
	protected QMExhibitorsComponent exhibitorsComponent;
	
	/**
	 * Read once in setupFragment and used by refreshUnlockingView, whereas getLoaderContents and
	 * createListAdapter ask the user manager again on each call.
	 */
	protected String attendeeId;
	protected ExhibitorDocumentDAO exhibitorDocumentDAO;
	/**
	 * Starts false, so setListHeaderMessage drops every message unless this is switched on.
	 */
	private boolean shouldShowEmptyListInstructions = false;

	/**
	 * When arguments are null, setArguments is skipped, so getArguments() stays null;
	 * setupFragment handles that by leaving exhibitorId null.
	 */
	public static ExhibitorDocumentsListFragment newInstance(Bundle arguments, QMExhibitorFilesComponent component) {
		ExhibitorDocumentsListFragment fragment = new ExhibitorDocumentsListFragment();
		if (arguments != null) {
			fragment.setArguments(arguments);
		}
		fragment.exhibitorFilesComponent = component;
		return fragment;
	}
	
	@Override
	protected void configureComponentAndDAOs() {
		// The cast result may be null if no such component is registered, but getCodeType
		// dereferences it without a check.
		exhibitorsComponent = (QMExhibitorsComponent) this.getQMComponentByName(QMExhibitorsComponent.getComponentName());
		exhibitorDocumentDAO = exhibitorFilesComponent.getExhibitorDocumentDAO();
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		exhibitorDocumentsHeading = view.findViewById(R.id.exhibitorDocumentsHeading);
		listView = (StickyListHeadersListView) view.findViewById(R.id.listView);

		emptyDetailsView = view.findViewById(R.id.emptyDetailsView);
		unlockingView = view.findViewById(R.id.unlocking);
		guideText = (TextView) view.findViewById(R.id.inputHeaderTopText);
		// The exhibitor id comes from the arguments; newInstance also accepts null arguments, which
		// leave it null, as arguments without the id do.
		exhibitorId = getArguments() != null ? getArguments().getString("activeRecordObjectID") : null;
	
		attendeeId = getQMQuickEvent().getQMUserManager().getUserAttendeeId();

	}

	@Override
	protected void bindContents() {
		super.bindContents();
		// The localized label, with the string resource as fallback, is used only when no
		// documents component exists; otherwise that component's title wins.
		String headerTitle = localer.getString(L.LABEL_DOCUMENTS, getString(R.string.LABEL_DOCUMENTS));
		
		QMComponent documentsComponent = getQMComponentByName(QMDocumentsComponent.getComponentName());
		if (documentsComponent != null) {
			headerTitle = documentsComponent.getTitle();
		}
		
		TextUtility.setText(guideText, localer.getString(L.LABEL_EXHIBITOR_FILE_UNLOCKED_INSTRUCTION, getString(R.string.LABEL_EXHIBITOR_FILE_UNLOCKED_INSTRUCTION)));
		TextUtility.setTextVisibility(guideText, View.VISIBLE);
		TextUtility.setSectionHeaderView(exhibitorDocumentsHeading, headerTitle, styleSheet.getSecondaryColor(), styleSheet.getDefaultTextSize(), 0);
		
		// The empty-details view and the base list header text are always hidden here; only the
		// unlocking panel's visibility depends on data, through refreshUnlockingView.
		emptyDetailsView.setVisibility(View.GONE);
		listHeaderTextView.setVisibility(View.GONE);
		refreshUnlockingView();
	}

	@Override
	protected void styleViews() {
		super.styleViews();
		TextUtility.setTextStyle(guideText, getStyleSheet().getDefaultTextSize() + 1f, getStyleSheet().getSecondaryColor(), 0);
	}

	@Override
	public void onLoaderFinish(Cursor data) {
		super.onLoaderFinish(data);
		// Runs after the base class handles the cursor, so the adapter already holds the new rows
		// when their heights are measured.
		adjustListViewHeightBasedOnContent();
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// As in bindContents, the documents component may be missing. A missing component
				// or a null detail intent means the click does nothing.
				QMComponent documentsComponent = getQMComponentByName(QMDocumentsComponent.getComponentName());
				if (documentsComponent == null) {
					return;
				}
				
				Intent intent = documentsComponent.getDetailIntent(mContext, null);
				
				if (intent != null) {
					Bundle bundle = new Bundle();
					// The adapter row id is passed as the "ID" extra to whatever detail screen the
					// documents component opens; getDetailIntent is given no extra data.
					bundle.putLong("ID", id);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		};
	}
	
	/**
	 * Shows the list header message only when empty list instructions are enabled.
	 */
	@Override
	protected void setListHeaderMessage(int resourceIdImage, Drawable drawableImage, String imageDescription, String messageText) {
		if(shouldShowEmptyListInstructions){
			super.setListHeaderMessage(resourceIdImage, drawableImage, imageDescription, messageText);
		}
	}

	@Override
	public Cursor getLoaderContents() {
		// Only this exhibitor's documents, filtered by the attendee who is logged in at load time.
		return exhibitorDocumentDAO.getDocumentsByExhibitorId(exhibitorId, getQMQuickEvent().getQMUserManager().getUserAttendeeId());
	}

	

	@Override
	protected QMCursorAdapter2 createListAdapter(Cursor cursor) {
		QMQuickEvent quickEvent = getQMQuickEvent(); 
		return new ExhibitorDocumentRowCursorAdapter(mContext, exhibitorDocumentDAO, quickEvent.getStyleSheet(), cursor, getLayout(), true, quickEvent.getQMUserManager().getUserAttendeeId());
	}

	@Override
	protected void performDataSync() {
		syncUnlockedDocuments();
	}

	@Override
	protected void submitPIN(String pin) {
		unlockDocuments(pin);
	}

	@Override
	protected boolean hasTwoWaySyncOption() {
		return true;
	}

	@Override
	protected CodeType getCodeType() {
		// When the exhibitors component specifies no unlock method, the code can be entered either
		// as a PIN or by QR.
		CodeType result = exhibitorsComponent.getUnlockMethod();
		if(result == null){
			result = CodeType.PIN_OR_QR;
		}
		return result;
	}
	
	@Override
	protected String getListHeaderText() {
		return "";
	}
	
	@Override
	protected String getEmptyListTitle() {
		return "";
	}
	
	@Override
	protected String getEmptyListMessage() {
		return "";
	}
	
	@Override
	protected int getEmptyPlaceholderResourceId() {
		return R.drawable.bg_exhibitor_collateral;
	}
	
	@Override
	protected Drawable getEmptyPlaceholderDrawable() {
		return exhibitorFilesComponent.getPlaceholderDrawable(mContext);
	}
	
	



	@Override
	protected String getInputCodeText() {
		return null;
	}
	
	
	protected void syncUnlockedDocuments() {
		// Guests sync nothing: no request is made and the callback never runs.
		boolean isLoggedIn = getQMQuickEvent().getQMUserManager().getUserLoggedIn();
		if (isLoggedIn) {
			exhibitorFilesComponent.getUnlockedDocuments(mContext, exhibitorId, syncDocumentsCallback());
		}
		
	}

	protected QMCallback<Boolean> syncDocumentsCallback() {
		
		return new QMCallback<Boolean>() {
			
			@Override
			public void done(Boolean isSuccessful, Exception e) {
				// On success the list reloads and the locked count is rechecked; on failure the
				// error is only logged and the screen stays as it was.
				if (e == null) {
					refresh();
					refreshUnlockingView();
				} else {
					QL.with(getQMQuickEvent().getQMContext(), this).e("Error in syncing exhibitor files", e);
				}
			}
		};
	}
	
	protected void unlockDocuments(String pin) {
		// An empty code only shows a toast and never reaches the DAO or the network.
		if (TextUtility.isEmpty(pin)) {
			showToastMessage(localer.getString(L.ALERT_EMPTY_CODE_SUBMIT, getResourceString(R.string.ALERT_EMPTY_CODE_SUBMIT)));
		} else {
			
			boolean isLoggedIn = getQMQuickEvent().getQMUserManager().getUserLoggedIn();
			if (isLoggedIn) {
				if (isOnline()) {
					exhibitorFilesComponent.unlockDocuments(mContext, pin, exhibitorId, getUnlockDocumentsCallback());
				} else {
					showToastMessage(localer.getString(L.ALERT_NO_CONNECTION_MESSAGE, getResourceString(R.string.ALERT_NO_CONNECTION_MESSAGE)));
				}
			} else {
				// The pair's first value is passed on as the callback's duplicate flag and the
				// second says whether the code matched. An invalid code is wrapped in an exception
				// so that the guest path shows the same error handling as the network path.
				Pair<Boolean, Boolean> result  = exhibitorDocumentDAO.unlockDocumentsLocally(pin, exhibitorId);
				boolean existed = result.first;
				boolean pinWasValid = result.second; 
				NetworkManagerException exception = (pinWasValid) ? null : new NetworkManagerException("invalid pin");
				getUnlockDocumentsCallback().done(existed, exception);
			}
		}
	}

	protected QMCallback<Boolean> getUnlockDocumentsCallback() {
		return new QMCallback<Boolean>() { 

			@Override
			public void done(Boolean isDuplicate, Exception e) {
				// A duplicate only shows a toast and clears the input; the list is not reloaded,
				// because nothing new was unlocked.
				if (e == null) {
					if (isDuplicate) {
						showToastMessage(localer.getString(L.ALERT_DUPLICATE_EXHIBITOR_FILE_MESSAGE, getResourceString(R.string.ALERT_DUPLICATE_EXHIBITOR_FILE_MESSAGE)));
						doCleanUp();
					} else {
						refresh();
						refreshUnlockingView();
						showToastMessage(localer.getString(L.ALERT_EXHIBITOR_FILE_UNLOCKED, getResourceString(R.string.ALERT_EXHIBITOR_FILE_UNLOCKED)));
						if(exhibitorFilesComponent.shouldNotifySuccess()){
							notifySubmissionSuccess(new ExhibitorFilesSubmissionSuccessEvent(mContext));
						}
					}
				} else {
					// The error message is read as the name of an L constant. For example,
					// "invalid pin" from the local path names no constant, so valueOf throws; a
					// null message throws as well. Both cases land in the catch and show the
					// invalid-code toast. Only the message
					// "ALERT_DUPLICATE_EXHIBITOR_FILE_MESSAGE" is treated as a duplicate.
					String eMessage = e.getMessage();
					try {
						L errorKey = L.valueOf(eMessage);
						if (L.ALERT_DUPLICATE_EXHIBITOR_FILE_MESSAGE.equals(errorKey)) {
							showToastMessage(localer.getString(L.ALERT_DUPLICATE_EXHIBITOR_FILE_MESSAGE, getResourceString(R.string.ALERT_DUPLICATE_EXHIBITOR_FILE_MESSAGE)));
							doCleanUp();
						} else {
							showToastMessage(localer.getString(L.ALERT_INVALID_CODE, getResourceString(R.string.ALERT_INVALID_CODE)));
						}
					} catch (Exception ex) {
						showToastMessage(localer.getString(L.ALERT_INVALID_CODE, getResourceString(R.string.ALERT_INVALID_CODE)));
					}
				}
			}
		};
	}
	

	
	@Override
	protected boolean providesOptionsMenu() {
		return false;
	}

	@Override
	protected LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl2();
	}

	@Override
	public int getFragmentLayout() {
		return R.layout.exhibitor_details_documents;
	}
	
	protected void adjustListViewHeightBasedOnContent() {
		// The cast matches the type that createListAdapter builds; before the first load the
		// adapter is null and nothing is resized.
		ExhibitorDocumentRowCursorAdapter listAdapter = (ExhibitorDocumentRowCursorAdapter)listView.getAdapter();
		if (listAdapter != null) {
			   
	        ViewGroup vg = listView;                          
	        // The height starts at one vertical margin, adds each row measured unconstrained, and
	        // then adds one divider per row. For example, a 16px margin, three 100px rows and 2px
	        // dividers give 16 + 300 + 6 = 322px, so every row fits without scrolling.
	        int totalHeight = mContext.getResources().getDimensionPixelSize(R.dimen.list_item_vertical_margin);
	        for (int i = 0; i < listAdapter.getCount(); i++) {
	            View listItem = listAdapter.getView(i, null, vg);
	            listItem.measure(0, 0);
	            totalHeight += listItem.getMeasuredHeight();
	        } 
	     
	        ViewGroup.LayoutParams par = listView.getLayoutParams();
	        par.height = totalHeight + (listView.getDividerHeight() * listAdapter.getCount());
	        listView.setLayoutParams(par);
	        listView.requestLayout();
		}
	}
	
	/**
	 * Replaces the helper held by the base class, which otherwise comes from getLoaderHelper.
	 */
	public void setLoaderHelper(LoaderAdapterHelper loaderHelper) {
		mLoaderHelper = loaderHelper;
	}
	
	@Override
	protected boolean shouldRequestFocus() {
		return false;
	}
	
	protected void refreshUnlockingView() {
		
		// The count is read on the calling thread, and only cleanUp and the visibility change are
		// posted to the UI thread. A count of zero or below hides the panel.
		final int lockedDocsCount = exhibitorDocumentDAO.getAllExhibitorLockedDocumentCount(exhibitorId, attendeeId);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				cleanUp();
				if(lockedDocsCount <= 0) {
					unlockingView.setVisibility(View.GONE);
				} else {
					unlockingView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Used after a duplicate code, when only the input state needs resetting and no data changed.
	 */
	protected void doCleanUp() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				cleanUp();
			}
		});
	}

}
