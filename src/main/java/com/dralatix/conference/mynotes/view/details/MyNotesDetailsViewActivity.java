/*
 * Shows one saved note, loaded by the "ID" intent extra, along with the item it is attached to
 * (attendee, speaker, event or exhibitor), chosen by the "myNotesObjectType" extra. onCreate gets
 * the note DAO, parses the type, and finds and styles the views. onResume reloads the note on each
 * resume and calls bindContents, which reloads the linked item through initQPObject and fills the
 * header, the note text and a navigation button. The menu opens the edit screen or a delete
 * confirmation whose positive answer deletes the note and closes the screen. The held note and
 * linked item are invalidated before each reload and on destroy.
 */
package com.dralatix.conference.mynotes.view.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.exhibitors.QMExhibitorsComponent;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.model.QMExhibitor;
import com.dralatix.conference.mynotes.QMMyNotesComponent;
import com.dralatix.conference.mynotes.QMMyNotesComponent.NoteType;
import com.dralatix.conference.mynotes.dao.MyNoteDAO;
import com.dralatix.conference.mynotes.model.QMMyNote;
import com.dralatix.conference.speakers.QMSpeakersComponent;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.conference.speakers.model.QMSpeaker;
import com.dralatix.conference13.R;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.AlertDialogFragmentListener;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyNotesDetailsViewActivity extends QMActionBarFragmentActivity implements AlertDialogFragmentListener {

	/**
	 * Request code passed to the confirmation dialog and matched in onPositiveButtonClicked, so
	 * only this dialog's answer triggers the delete.
	 */
	private static final int DIALOG_MY_NOTES_DELETE = 987;

	protected TextView myNoteHeaderTextView;
	protected TextView myNoteNoteTextView;
	protected ImageView myNoteEventDetailsImageView;
	protected Button myNoteEventDetailsButton;
	/**
	 * Kind of item the note is attached to, set once in onCreate; it stays null when the type
	 * extra is missing or empty, and then initQPObject never sets mQMObject.
	 */
	protected NoteType mMyNoteFROMTYPE;
	/**
	 * Linked item loaded by initQPObject from the DAO that matches mMyNoteFROMTYPE; it stays null
	 * for general notes or a null type.
	 */
	protected QMObject mQMObject;
	private QMMyNote mDetailObject;
	private MyNoteDAO myNoteDAO;
	private QMMyNotesComponent qpMyNotesComponent;


	/********************************************* 
	 **** OVERRIDDEN METHODS FOR ACTIVITY NOTES
	 *********************************************
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		qpMyNotesComponent = (QMMyNotesComponent) qmComponent;
		myNoteDAO = qpMyNotesComponent.getMyNoteDAO();

		Bundle bundle = getIntent().getExtras();
		long _id;
		if (bundle != null) {
			// getLong without a default returns 0 when the key is absent from a non-null bundle.
			_id = bundle.getLong("ID");
		} else {
			_id = -1;
		}

		mDetailObject = myNoteDAO.init(_id);
		String type = "";
		if (bundle != null) {
			type = bundle.getString("myNotesObjectType");
		}
		// Parses the type only for a non-empty extra, so mMyNoteFROMTYPE keeps its null value when
		// nothing usable was passed.
		if (!TextUtils.isEmpty(type)) {
			mMyNoteFROMTYPE = NoteType.getValueOf(bundle.getString("myNotesObjectType"));
		}

		// Order matters: setupActivity needs the inflated layout for findViewById, and styleViews
		// uses the text views that setupActivity assigns.
		setContentView(R.layout.my_note_view);
		setupActivity();
		styleViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Bundle extras = getIntent().getExtras();
		long _id = extras != null ? extras.getLong("ID") : -1;
		// Drops the old note instance before reloading, so text changed on the edit screen shows
		// when the user returns here.
		if (mDetailObject != null) {
			mDetailObject.invalidate();
		}

		mDetailObject = myNoteDAO.init(_id);
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		/* CONTENT SETUP */
		myNoteHeaderTextView = (TextView) findViewById(R.id.headerTextView);
		myNoteNoteTextView = (TextView) findViewById(R.id.myNoteText);
		myNoteEventDetailsImageView = (ImageView) findViewById(R.id.noteEventImageView);
		myNoteEventDetailsButton = (Button) findViewById(R.id.noteEventDetailsButton);
	}

	@Override
	protected void styleViews() {

		// my note header layout
		View myNoteHeaderLayout = (View) findViewById(R.id.myNoteTitleRowLayout);
		myNoteHeaderLayout.setBackgroundColor(styleSheet.getRowHeaderBackgroundColor());
		myNoteHeaderTextView.setTextColor(styleSheet.getRowHeaderTextColor());

		// note text
		myNoteNoteTextView.setTextColor(styleSheet.getPrimaryColor());
	}

	@Override
	protected void bindContents() {

		String headerText;
		// Invalidates the previous linked item before initQPObject replaces it with a new lookup.
		if(mQMObject != null && mQMObject.exists()){
			mQMObject.invalidate();
		}
		initQPObject();
		// Uses the linked item's name as the header, or the localized general label when no linked
		// item exists.
		if ((mQMObject != null && mQMObject.exists())) {
			headerText = getQPObjectsDisplayName();
		} else {
			headerText = L.getString(L.LABEL_GENERAL, getString(R.string.LABEL_GENERAL));
		}

		myNoteHeaderTextView.setText(headerText);
		myNoteNoteTextView.setText(mDetailObject.getNote());

		if(mQMObject != null && mQMObject.exists()){
			// mMyNoteFROMTYPE is non-null here, because mQMObject is only assigned when the type
			// is set and is not general.
			if (mMyNoteFROMTYPE.equals(NoteType.EVENT_TYPE)) {
				myNoteEventDetailsButton.setText(localer.getString(L.BUTTON_GO_TO_THIS_EVENT, getString(R.string.BUTTON_GO_TO_THIS_EVENT)));
			} else {
				// Builds the label for types other than event from the type's object type string,
				// e.g. "Go to this " plus the exhibitor type string.
				myNoteEventDetailsButton.setText("Go to this " + mMyNoteFROMTYPE.getObjectType() );
			}
			myNoteEventDetailsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					// The detail screen receives the linked item's id under the same "ID" key, and
					// showAddToSchedule set to false.
					bundle.putLong("ID", mQMObject.getId());
					bundle.putBoolean("showAddToSchedule", false);
					// Only event and exhibitor notes open a detail screen. For attendee and
					// speaker notes the button shows, but a click starts nothing.
					if (mMyNoteFROMTYPE.equals(NoteType.EVENT_TYPE)) {
						QMComponent component = qmQuickEvent.getQMComponentsByName().get(QMEventsComponent.getComponentName());
						if (component != null) {
							Intent intent = component.getDetailIntent(MyNotesDetailsViewActivity.this, null);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					} else if(mMyNoteFROMTYPE.equals(NoteType.EXHIBITOR_TYPE)){
						QMComponent component = qmQuickEvent.getQMComponentsByName().get(QMExhibitorsComponent.getComponentName());
						if (component != null) {
							Intent intent = component.getDetailIntent(MyNotesDetailsViewActivity.this, null);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			});
		}else{
			// No linked item, so the navigation button is hidden.
			myNoteEventDetailsButton.setVisibility(View.GONE);
		}

	}

	private void goToEditScreen() {
		// Passes the note id and type string to the edit screen, with myNoteIsNewNote false so it
		// edits this existing note.
		Intent intent = qpMyNotesComponent.getDetailEditIntent(this, null);
		Bundle bundle = new Bundle();
		bundle.putLong("ID", mDetailObject.getId());
		if (mMyNoteFROMTYPE != null) {
			bundle.putString("myNotesObjectType", mMyNoteFROMTYPE.getObjectType());
		}
		bundle.putBoolean("myNoteIsNewNote", false);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void deleteMyNote() {
		try {
			// Marks the note inactive, then asks the component to delete it. Any exception only
			// shows a debug message, and the caller still closes the screen.
			mDetailObject.inActivate();
			QMMyNotesComponent component = (QMMyNotesComponent) qmComponent;
			component.deleteNote(mDetailObject);
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this, "Couldn't delete the note.");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_my_notes_details, menu);

		// determines if each menu item is visible or not
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			item.setVisible(getMenuItemIsVisible(item.getItemId()));
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.edit:
			goToEditScreen();
			break;
		case R.id.delete:
			onDeleteClicked();
			break;
		default:
			// Items other than edit and delete go to the superclass, and its result is returned.
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases both held objects when the screen is destroyed.
		if (mQMObject != null) {
			mQMObject.invalidate();
		}

		if (mDetailObject != null) {
			mDetailObject.invalidate();
		}
	}
	/*
	 ************************** 
	 * DIALOG FRAGMENT LISTENER METHODS
	 **************************
	 */

	/**
	 * Not used for this activity
	 */
	@Override
	public void refresh() {

	}

	private void onDeleteClicked() {
		// Shows a localized delete or cancel confirmation tagged with DIALOG_MY_NOTES_DELETE. The
		// answer returns through onPositiveButtonClicked or onNegativeButtonClicked.
		QMAlertDialogFragment deleteConfirmDialog = QMAlertDialogFragment.newInstance(DIALOG_MY_NOTES_DELETE, null, null,
				L.getString(L.ALERT_DELETE_CONFIRM_MESSAGE, getString(R.string.ALERT_DELETE_CONFIRM_MESSAGE)),
				L.getString(L.LABEL_DELETE, getString(R.string.LABEL_DELETE)),
				L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
		deleteConfirmDialog.show(getSupportFragmentManager(), QMAlertDialogFragment.TAG);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode, Bundle bundle) {
		switch (requestCode) {
		case DIALOG_MY_NOTES_DELETE:
			// Deletes, then finishes so the screen for the removed note closes.
			deleteMyNote();
			finish();
			break;
		}

	}

	/**
	 * Cancel leaves the note untouched.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode, Bundle bundle) {
	}

	@Override
	public String[] getAnalyticsParams() {
		// Reloads the linked item first. The parameters are the note id, followed by the linked
		// item's id when it exists, e.g. one entry for a general note and two for an event note.
		initQPObject();
		List<String> parmsList = new ArrayList<String>();
		parmsList.add(mDetailObject.getMyNoteId());

		if(mQMObject != null && mQMObject.exists()){
			parmsList.add(mQMObject.getObjectId());
		}

		String[] parms = parmsList.toArray(new String[parmsList.size()]);
		return parms;
	}


	/**
	 * Picks the component and DAO by note type from the components map and loads the item by the
	 * object id stored on the note. For a null or general type, mQMObject keeps its previous
	 * value.
	 */
	private void initQPObject(){
		String id = mDetailObject.getMyNoteObjectId();

		Map<String, QMComponent> componentsMap = getQMQuickEvent().getQMComponentsByName();
		if (mMyNoteFROMTYPE != null && !mMyNoteFROMTYPE.equals(NoteType.GENERAL_TYPE)) {
			if (mMyNoteFROMTYPE.equals(NoteType.ATTENDEE_TYPE)) {
				QMAttendeesComponent component = (QMAttendeesComponent) componentsMap.get(QMAttendeesComponent.getComponentName());
				AttendeeDAO attendeesDAO = component.getQPAttendeeDAO();
				mQMObject = attendeesDAO.init(id);
			} else if (mMyNoteFROMTYPE.equals(NoteType.SPEAKER_TYPE)) {
				QMSpeakersComponent component = (QMSpeakersComponent) componentsMap.get(QMSpeakersComponent.getComponentName());
				SpeakerDAO speakersDAO = component.getSpeakerDAO();
				mQMObject = speakersDAO.init(id);
			} else if (mMyNoteFROMTYPE.equals(NoteType.EVENT_TYPE)) {
				QMEventsComponent component = (QMEventsComponent) componentsMap.get(QMEventsComponent.getComponentName());
				EventDAO eventsDAO = component.getEventDAO();
				mQMObject = eventsDAO.init(id);
			} else if (mMyNoteFROMTYPE.equals(NoteType.EXHIBITOR_TYPE)){
				QMExhibitorsComponent component = (QMExhibitorsComponent) componentsMap.get(QMExhibitorsComponent.getComponentName());
				ExhibitorDAO exhibitorsDAO = component.getExhibitorDAO();
				mQMObject = exhibitorsDAO.init(id);
			}
		}
	}

	private String getQPObjectsDisplayName(){
		String displayName;
		// Returns an empty string when there is no existing linked item or its object id is empty.
		if(mQMObject != null && mQMObject.exists() && !TextUtils.isEmpty(mQMObject.getObjectId())){		
			// Each model type supplies its own name field: attendee full name, speaker display
			// name, event title or exhibitor company. Any other type gives an empty string.
			if (mQMObject instanceof QMAttendee) {
				displayName = ((QMAttendee) mQMObject).getFullName();
			} else if (mQMObject instanceof QMSpeaker) {
				displayName = ((QMSpeaker) mQMObject).getDisplayName();
			} else if (mQMObject instanceof QMEvent) {
				displayName = ((QMEvent) mQMObject).getTitle();
			} else if (mQMObject instanceof QMExhibitor){
				displayName = ((QMExhibitor) mQMObject).getCompany();
			}else{
				displayName = "";
			}
		}else{
			displayName = "";
		}

		return displayName;

	}

}
