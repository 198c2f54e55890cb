/*
 * Shows one document and lets the user add it to or remove it from the personal documents list
 * through an action bar item. onCreate loads the document by the intent's "ID" extra through the
 * documents DAO and hosts a DocumentDetailsFragment given the same extras. onPrepareOptionsMenu
 * sets the item's icon and title from whether the document is stored for the current attendee. A
 * tap first checks login, then opens an add or remove confirm dialog by id. Both buttons of those
 * two dialogs invalidate the menu, so the item is rebuilt from the stored state.
 */
package com.dralatix.conference.documents.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.documents.dao.DocumentDAO;
import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.conference.mydocuments.QMMyDocumentsComponent;
import com.dralatix.conference.mydocuments.dao.MyDocumentDAO;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

public class DocumentDetailsFragmentActivity  extends QMActionBarFragmentActivity {

	private QMDocumentsComponent mQMDocumentsComponent;

	private QMMyDocumentsComponent mQMMyDocumentsComponent;

	private DocumentDAO mDocumentDAO;

	private MyDocumentDAO mMyDocumentDAO;

	/**
	 * Loaded from the DAO by the intent's "ID". The menu, the dialogs and analytics read it, and
	 * onDestroy calls invalidate on it.
	 */
	private QMDocument mDetailObject;

	private DocumentDetailsFragment documentDetailsFragment;
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog; any id without a case goes to the
	 * superclass.
	 */
	public static final int DIALOG_ADD_DOCUMENT = 1;
	public static final int DIALOG_REMOVE_DOCUMENT = 2;
	public static final int DIALOG_DELETE_DOCUMENT = 3;
	public static final int DIALOG_LOGIN_ALERT_MY_BRIEFCASE = 4;

	public static final int FINISH_DOWNLOAD = 10;
	public static final int START_DOWNLOAD = 11;
	public static final int CANCEL_DOWNLOAD = 12;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.generic_fragment);


		mQMDocumentsComponent =  (QMDocumentsComponent) qmComponent;
		if (mQMDocumentsComponent != null) {
			mDocumentDAO = mQMDocumentsComponent.getDocumentDAO();
		}

		// Looked up by name in the event's component map. When it is absent, mMyDocumentDAO stays
		// null, and onPrepareOptionsMenu then shows the add state.
		mQMMyDocumentsComponent = (QMMyDocumentsComponent)getQMQuickEvent().getQMComponentsByName().get(QMMyDocumentsComponent.getComponentName());
		if(mQMMyDocumentsComponent != null){
			mMyDocumentDAO = mQMMyDocumentsComponent.getMyDocumentDAO();
		}


		// The intent must carry extras with a long "ID"; Bundle.getLong gives 0 when the key is
		// missing.
		long _id = this.getIntent().getExtras().getLong("ID");
		mDetailObject = (QMDocument) mDocumentDAO.init(_id);

		setupActivity();

		styleViews();
		bindContents();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// The fragment gets the same extras, so it sees the same "ID".
		documentDetailsFragment = DocumentDetailsFragment.newInstance(getIntent().getExtras());

		ft.add(R.id.genericListFragment, documentDetailsFragment);
		ft.commit();

	}

	@Override
	public void onStart() {
		super.onStart();

		// Reloads only when no document is set. The menu is invalidated on every start, so
		// onPrepareOptionsMenu rebuilds the add or remove state, for example after a login.
		if (mDetailObject == null) {
			long _id = this.getIntent().getExtras().getLong("ID");
			mDetailObject = (QMDocument) mDocumentDAO.init(_id);
		}

		supportInvalidateOptionsMenu();
	}

	@Override
	public String[] getAnalyticsParams() {
		// Analytics for this screen are tagged with the loaded document's document id.
		String[] params = {mDetailObject.getDocumentId()};
		return params;
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_document_detail, menu);
		updateOptionsMenuTitle(menu);

		MenuItem addToFavoriteItem = menu.findItem(R.id.add_to_favourite);

		QMComponent myDocumentsComponent = (QMComponent)qmQuickEvent.getQMComponentsByName().get(QMMyDocumentsComponent.getComponentName());

		// The item is shown only when the personal documents component exists and is both
		// configured and visible.
		if(myDocumentsComponent != null && myDocumentsComponent.isConfigured() && myDocumentsComponent.isVisible())
			addToFavoriteItem.setVisible(true);
		else
			addToFavoriteItem.setVisible(false);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean showActionBar = super.onPrepareOptionsMenu(menu);
		// Only the add_to_favourite item is changed; every other item passes through the default
		// case untouched.
		for (int index = 0; index < menu.size(); index++) {
			MenuItem item = menu.getItem(index);
			switch (item.getItemId()) {
			case R.id.add_to_favourite: {
				
				QMComponent myDocumentsComponent = (QMComponent)qmQuickEvent.getQMComponentsByName().get(QMMyDocumentsComponent.getComponentName());
				// Falls back to the component name when the component is not in the map. The label
				// then still has a name to insert.
				String myDocumentsTitle = QMMyDocumentsComponent.getComponentName();
				if(myDocumentsComponent != null){
					myDocumentsTitle = myDocumentsComponent.getTitle();
				}
				
				// Stored state is keyed by attendee id, the documents object type name and the
				// document's object id. With a null DAO, the add branch is taken.
				if(mMyDocumentDAO != null && mMyDocumentDAO.isMyFavouriteInDB(qmQuickEvent.getQMUserManager().getUserAttendeeId(),mDocumentDAO.getObjectTypeName(), mDetailObject.getObjectId())){
					item.setIcon(R.drawable.button_remove);
					item.setTitle(getQMQuickEvent().getLocaler().getString(L.LABEL_REMOVE_FROM_COMPONENT, getString(R.string.LABEL_REMOVE_FROM_COMPONENT),myDocumentsTitle));
				} else {
					item.setIcon(R.drawable.button_add);
					item.setTitle(getQMQuickEvent().getLocaler().getString(L.LABEL_ADD_TO_COMPONENT, getString(R.string.LABEL_ADD_TO_COMPONENT),myDocumentsTitle));				
				}
				break;
			}
			default:
				break;
			}
		}
		return showActionBar;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add_to_favourite:{
			addDocumentOnClickAction();
			break;
		}
		default:
			break;
		}
		// The click still goes to the superclass after the dialog is requested.
		return super.onOptionsItemSelected(item);
	}

	private void addDocumentOnClickAction(){
		// When login is needed, isLoginRequired has already shown the login dialog, so nothing
		// more happens here.
		boolean isLoginRequired = isLoginRequired();
		if(!isLoginRequired){
			//The item is already on the user's favorites
			if(mMyDocumentDAO.isMyFavouriteInDB(qmQuickEvent.getQMUserManager().getUserAttendeeId(), mDocumentDAO.getObjectTypeName(), mDetailObject.getObjectId())) {
				showDialog(DIALOG_REMOVE_DOCUMENT);
			} else {
				showDialog(DIALOG_ADD_DOCUMENT);
			}
		}
	}

	protected boolean isLoginRequired(){
		boolean loginRequired = false;
		// Login is needed only when the personal documents component requires it and no user is
		// logged in. The login dialog is shown here as a side effect of the check.
		if(mQMMyDocumentsComponent.isLoginRequired() && !qmQuickEvent.getQMUserManager().getUserLoggedIn()){
			showDialog(DIALOG_LOGIN_ALERT_MY_BRIEFCASE);
			loginRequired = true;
		}
		return loginRequired;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		QMComponent myDocumentsComponent = (QMComponent)qmQuickEvent.getQMComponentsByName().get(QMMyDocumentsComponent.getComponentName());
		// The component's title is the title of all three dialogs and is inserted into their
		// messages.
		String myDocumentsTitle = myDocumentsComponent.getTitle();

		switch(id) {
		case DIALOG_ADD_DOCUMENT:{
			String addAlert =localer.getString(L.ALERT_ADD_MESSAGE, getString(R.string.ALERT_ADD_MESSAGE),myDocumentsTitle);
			dialog = new AlertDialog.Builder(this)
			.setTitle(myDocumentsTitle)
			.setMessage(addAlert)
			.setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A failed add is printed and told to the user, and the menu is refreshed either
					// way, so the icon shows whatever state is stored.
					try{
						mQMMyDocumentsComponent.addToMyDocuments(mDetailObject, qmQuickEvent.getQMUserManager().getUserAttendeeId());
						// Analytics are sent only after the add returns; a thrown exception skips
						// the report.
						reportAnalyticsWithName(QMMyDocumentsComponent.getComponentName(), "add:primary",mDetailObject.getObjectId());
					}
					catch(Exception ex){
						ex.printStackTrace();
						ActivityUtility.showShortToastMessage(DocumentDetailsFragmentActivity.this, localer.getString(L.ALERT_ERROR_SUBMITTING_CONTENT, getString(R.string.ALERT_ERROR_SUBMITTING_CONTENT)));
					}
					supportInvalidateOptionsMenu();
				}
			})
			.setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					supportInvalidateOptionsMenu();
				}
			})
			.show();
			break;
		}
		case DIALOG_REMOVE_DOCUMENT:{
			String removeAlert = localer.getString(L.ALERT_REMOVE_MESSAGE, getString(R.string.ALERT_REMOVE_MESSAGE),myDocumentsTitle);
			dialog= new AlertDialog.Builder(this).setTitle(myDocumentsTitle)
					.setMessage(removeAlert)
					.setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// A failed remove is told like a failed add.
							try{
								mQMMyDocumentsComponent.removeFromMyDocuments(mDetailObject, qmQuickEvent.getQMUserManager().getUserAttendeeId());
								// As with the add, the "delete:primary" event is sent only when
								// the remove does not throw.
								reportAnalyticsWithName(QMMyDocumentsComponent.getComponentName(), "delete:primary",mDetailObject.getObjectId());
							}
							catch(Exception ex){
								ex.printStackTrace();
								ActivityUtility.showShortToastMessage(DocumentDetailsFragmentActivity.this, localer.getString(L.ALERT_ERROR_SUBMITTING_CONTENT, getString(R.string.ALERT_ERROR_SUBMITTING_CONTENT)));
							}

							supportInvalidateOptionsMenu();
						}
					})
					.setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							supportInvalidateOptionsMenu();
						}
					})
					.show();
			break;
		}
		case DIALOG_LOGIN_ALERT_MY_BRIEFCASE:{
			// Built with create() rather than show(). It appears when showDialog displays the
			// returned dialog. setCancelable(false) leaves only Yes or No to close it.
			dialog = new AlertDialog.Builder(this)
					.setMessage(L.format(localer.getString(L.ALERT_LOGIN_REQUIRED_MESSAGE, getString(R.string.ALERT_LOGIN_REQUIRED_MESSAGE)),
										mQMMyDocumentsComponent.getTitle()))
					.setCancelable(false)
					.setTitle(myDocumentsTitle)
					.setPositiveButton(L.getString(L.ALERT_YES, getString(R.string.ALERT_YES)),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface _dialog, int id) {
									// Yes opens the log-on screen; No only closes the dialog.
									launchLogOn();
								}
							})
					.setNegativeButton(L.getString(L.ALERT_NO, getString(R.string.ALERT_NO)),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							}).create();
			 break;
		}
		
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mDetailObject.invalidate();
	}

	/**
	 * Starts the user manager's log-on intent with a bundle that flags a login request. The bundle
	 * also carries the intent's own "component_id" extra, and putExtras merges the bundle into the
	 * intent.
	 */
	private void launchLogOn() {
		Bundle b = new Bundle();
		b.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
		Intent intent = qmQuickEvent.getQMUserManager().getLogOnView();
		b.putString("component_id",intent.getStringExtra("component_id"));
		intent.putExtras(b);
		startActivity(intent);
	}
}
