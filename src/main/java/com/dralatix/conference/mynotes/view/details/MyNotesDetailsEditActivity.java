/*
 * Lets the user write a new note or edit a stored one, either general or tied to an attendee,
 * speaker, event or exhibitor. onCreate reads the intent extras, gets the DAOs from the registered
 * components, and loads or creates the note and its linked record. It then inflates the layout and
 * runs setupActivity, styleViews and bindContents in that order. Back, the up button and the
 * linked-record image all go through showWarningOfUnsavedNotesDialog, which compares stored and
 * typed text before handleUnsavedDialogPositiveAction finishes or navigates. The Save menu item is
 * enabled only while the text box has content, and this is rechecked on every edit.
 */
package com.dralatix.conference.mynotes.view.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class MyNotesDetailsEditActivity extends QMActionBarFragmentActivity {

	private QMMyNotesComponent myNotesComponent;
	private MyNoteDAO myNotesDAO;
	private AttendeeDAO attendeesDAO;
	private SpeakerDAO speakersDAO;
	private EventDAO eventsDAO;
	private ExhibitorDAO exhibitorsDAO;

	/**
	 * Record the note is attached to; it stays null for general notes and for any type the loading
	 * branches in onCreate do not match.
	 */
	private QMObject mFromObject;
	private QMMyNote mMyNote;
	/**
	 * Taken from the "myNotesObjectType" extra, or GENERAL_TYPE when that extra is missing or
	 * empty; it picks the DAO that loads mFromObject and where the linked-record image navigates.
	 */
	private QMMyNotesComponent.NoteType myNoteFROMTYPE;

	protected TextView myNoteHeaderTextView;
	protected EditText myNoteNoteEditTextView;
	protected ImageView myNoteActiveRecordDetailsImageView;

	/**
	 * True until addNote succeeds in saveMyNote; it chooses add versus edit and adds "New Note" to
	 * the analytics params.
	 */
	private boolean isNewNote = false;

	/**
	 * Tell handleUnsavedDialogPositiveAction what to do once leaving is allowed; DO_NOTHING and
	 * GO_HOME both just finish.
	 */
	private static final int UNSAVED_POSITIVE_ACTION_DO_NOTHING = 0;
	private static final int UNSAVED_POSITIVE_ACTION_GO_TO_EVENT_DETAILS = 1;
	private static final int UNSAVED_POSITIVE_ACTION_GO_HOME = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Bundle bundle = getIntent().getExtras();
		// A missing "myNoteIsNewNote" extra counts as a new note.
		isNewNote = bundle.getBoolean("myNoteIsNewNote", true);

		super.onCreate(savedInstanceState);
		// The DAOs set here are used by the loading steps below, so this call must come before
		// them.
		initializeDAOs();

		String noteTypeString = bundle.getString("myNotesObjectType");
		if (!TextUtils.isEmpty(noteTypeString)) {
			this.myNoteFROMTYPE = NoteType.getValueOf(noteTypeString);
		}else{
			this.myNoteFROMTYPE = NoteType.GENERAL_TYPE;
		}

		// getLong gives 0 when "ID" is absent. For a new note this is the linked record's id; for
		// a stored note it is the note's own id, and the linked record's id is read from the note.
		long id = bundle.getLong("ID");

		if (isNewNote) {
			mMyNote = myNotesDAO.init();
			// A new general note has no linked record, so mFromObject stays null.
			if (myNoteFROMTYPE != null && !myNoteFROMTYPE.equals(NoteType.GENERAL_TYPE)) {
				if (myNoteFROMTYPE.equals(NoteType.ATTENDEE_TYPE)) {
					mFromObject = attendeesDAO.init(id);
				} else if (myNoteFROMTYPE.equals(NoteType.SPEAKER_TYPE)) {
					mFromObject = speakersDAO.init(id);
				} else if (myNoteFROMTYPE.equals(NoteType.EVENT_TYPE)) {
					mFromObject = eventsDAO.init(id);
				} else if (myNoteFROMTYPE.equals(NoteType.EXHIBITOR_TYPE)) {
					mFromObject = exhibitorsDAO.init(id);
				}
			}
		} else {
			mMyNote = myNotesDAO.init(id);
			if (myNoteFROMTYPE.equals(NoteType.ATTENDEE_TYPE)) {
				mFromObject = attendeesDAO.init(mMyNote.getMyNoteObjectId());
			} else if (myNoteFROMTYPE.equals(NoteType.SPEAKER_TYPE)) {
				mFromObject = speakersDAO.init(mMyNote.getMyNoteObjectId());
			} else if (myNoteFROMTYPE.equals(NoteType.EVENT_TYPE)) {
				mFromObject = eventsDAO.init(mMyNote.getMyNoteObjectId());
			} else if (myNoteFROMTYPE.equals(NoteType.EXHIBITOR_TYPE)) {
				mFromObject = exhibitorsDAO.init(mMyNote.getMyNoteObjectId());
			}
		}
		
		// The layout must exist before setupActivity looks up views, and styleViews and
		// bindContents use the fields setupActivity fills.
		setContentView(R.layout.my_note_edit);
		setupActivity();
		styleViews();
		bindContents();

	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		myNoteHeaderTextView = (TextView) findViewById(R.id.headerTextView);
		myNoteNoteEditTextView = (EditText) findViewById(R.id.myNoteText);
		myNoteActiveRecordDetailsImageView = (ImageView) findViewById(R.id.noteEventImageView);
	}

	@Override
	protected void styleViews() {
		View myNoteHeaderLayout = findViewById(R.id.myNoteTitleRowLayout);
		myNoteHeaderLayout.setBackgroundColor(styleSheet.getRowHeaderBackgroundColor());
		myNoteHeaderTextView.setTextColor(styleSheet.getRowHeaderTextColor());
		myNoteNoteEditTextView.setTextColor(styleSheet.getPrimaryColor());
	}

	@Override
	protected void bindContents() {
		String headerText = "";

		
		// The header shows a name only when the linked record exists and has a non-empty object
		// id, for example a speaker's display name or an exhibitor's company; otherwise it stays
		// blank.
		if (mFromObject != null && mFromObject.exists() && !TextUtils.isEmpty(mFromObject.getObjectId())) {
			if (mFromObject instanceof QMAttendee) {
				headerText = ((QMAttendee) mFromObject).getFullName();
			} else if (mFromObject instanceof QMSpeaker) {
				headerText = ((QMSpeaker) mFromObject).getDisplayName();
			} else if (mFromObject instanceof QMEvent) {
				headerText = ((QMEvent) mFromObject).getTitle();
			} else if (mFromObject instanceof QMExhibitor) {
				headerText = ((QMExhibitor) mFromObject).getCompany();
			}
		} else {
			headerText = "";
		}

		TextUtility.setText(myNoteHeaderTextView, headerText);

		// The stored text is set before the watcher is added, so loading it does not trigger a
		// menu refresh.
		myNoteNoteEditTextView.setText(mMyNote.getNote());
		myNoteNoteEditTextView.addTextChangedListener(getNoteChangeListener());
		myNoteNoteEditTextView.requestFocus();
		myNoteNoteEditTextView.setHint(L.getString(L.LABEL_ENTER_YOUR_NOTE, getString(R.string.LABEL_ENTER_YOUR_NOTE)));

		// The image prompts with GO_TO_EVENT_DETAILS for every note type; the handler opens event
		// or exhibitor details and finishes for other types.
		myNoteActiveRecordDetailsImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWarningOfUnsavedNotesDialog(UNSAVED_POSITIVE_ACTION_GO_TO_EVENT_DETAILS);
			}
		});

	}

	private TextWatcher getNoteChangeListener() {
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit rebuilds the menu so onPrepareOptionsMenu recomputes whether Save is
				// enabled.
				invalidateOptionsMenu();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Once the save item is found, its enabled state is set and the method returns at once,
		// skipping the remaining items.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			switch (item.getItemId()) {
			case R.id.save:
				item.setEnabled(isSaveButtonEnabled());
				return super.onPrepareOptionsMenu(menu);
			default:
				break;
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	protected void saveMyNote() {

		String myNoteNoteString = myNoteNoteEditTextView.getText().toString();

		// Seconds since the epoch, made by turning the long into a string and parsing it back; for
		// example, 5250 ms gives 5.
		int dateTaken = new Integer(System.currentTimeMillis() / 1000 + "");

		try {
			if (isNewNote) {
				// A new note stores the user's attendee id and the linked object id, which is an
				// empty string for general notes.
				String userAttendeeId = myNotesComponent.getQMQuickEvent().getQMUserManager().getUserAttendeeId();
				String fromObjId = "";
				if (mFromObject != null && mFromObject.exists()) {
					fromObjId = mFromObject.getObjectId();
				}
				mMyNote = myNotesComponent.addNote(userAttendeeId, fromObjId, dateTaken, myNoteFROMTYPE, myNoteNoteString);
				// Flipping the flag after a successful add makes a second save edit the same note
				// rather than add another one.
				isNewNote = false;
				reportAnalyticsWithName(QMMyNotesComponent.getComponentName(), "save:secondary", mMyNote.getObjectId());
			} else {
				myNotesComponent.editNote(mMyNote, dateTaken, myNoteNoteString);
				reportAnalyticsWithName(QMMyNotesComponent.getComponentName(), "save:primary", mMyNote.getObjectId());
			}
		} catch (Exception ex) {
			ActivityUtility.showShortToastMessage(this, "Failed to save the your notes");
		}
		
	}

	protected void showWarningOfUnsavedNotesDialog(final int afterPositiveAction) {
		String noteText = myNoteNoteEditTextView.getText().toString();
		// Nothing stored and nothing typed: act without asking.
		if (TextUtils.isEmpty(mMyNote.getNote()) && TextUtils.isEmpty(noteText)) {
			handleUnsavedDialogPositiveAction(afterPositiveAction);
		} else if (!TextUtils.isEmpty(mMyNote.getNote()) && !TextUtils.isEmpty(noteText)
				&& mMyNote.getNote().trim().equals(noteText.trim())) {
			handleUnsavedDialogPositiveAction(afterPositiveAction);
		} else {
			// The texts differ here, or exactly one is empty; Discard runs the pending action and
			// Cancel only closes the dialog.
			AlertDialog.Builder notesDialogBuilder = new AlertDialog.Builder(this);
			notesDialogBuilder.setTitle(
					L.getString(L.ALERT_MY_NOTES_CLOSE_WITHOUT_SAVING_MESSAGE, getString(R.string.ALERT_MY_NOTES_CLOSE_WITHOUT_SAVING_MESSAGE)))
					.setMessage(
							L.getString(L.ALERT_MY_NOTES_CLOSE_WITHOUT_SAVING_MESSAGE, getString(R.string.ALERT_MY_NOTES_CLOSE_WITHOUT_SAVING_MESSAGE)))
					.setPositiveButton(L.getString(L.BUTTON_DISCARD, getString(R.string.BUTTON_DISCARD)), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							handleUnsavedDialogPositiveAction(afterPositiveAction);
						}
					}).setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			// Save is offered only if either text has non-whitespace content. With stored "abc"
			// and an emptied box, Save is still shown and writes the empty text.
			if ((!TextUtils.isEmpty(mMyNote.getNote()) && TextUtils.getTrimmedLength(mMyNote.getNote()) > 0) || TextUtils.getTrimmedLength(noteText) > 0) {
				notesDialogBuilder.setNeutralButton(L.getString(L.BUTTON_SAVE, getString(R.string.BUTTON_SAVE)), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveMyNote();
						// The pending action runs even if saveMyNote failed and showed its toast.
						handleUnsavedDialogPositiveAction(afterPositiveAction);
					}
				});
			}
			
			notesDialogBuilder.show();
		}
	}
	
	// The back key goes through the unsaved-changes check instead of closing directly.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held key open the dialog only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showWarningOfUnsavedNotesDialog(UNSAVED_POSITIVE_ACTION_DO_NOTHING);
		}
		return false;
	}

	private void handleUnsavedDialogPositiveAction(int unsavedPositiveActionState) {
		switch (unsavedPositiveActionState) {
		case UNSAVED_POSITIVE_ACTION_DO_NOTHING:
			this.finish();
			break;
		case UNSAVED_POSITIVE_ACTION_GO_HOME:
			this.finish();
			break;
		// Event and exhibitor notes start the details screen and leave this activity open; other
		// types finish.
		case UNSAVED_POSITIVE_ACTION_GO_TO_EVENT_DETAILS:
			Bundle bundle = new Bundle();
			// General notes have no mFromObject.
			if (mFromObject != null) {
				bundle.putLong("ID", mFromObject.getId());
			}
			if (myNoteFROMTYPE.equals(NoteType.EVENT_TYPE)) {
				// The component is looked up by name; if none is registered, nothing starts and
				// this screen stays open.
				QMComponent eventsComponent = (QMComponent) qmQuickEvent.getQMComponentsByName().get(QMEventsComponent.getComponentName());
				if(eventsComponent!=null){
					Intent eventsIntent = eventsComponent.getDetailIntent(this, null);
					eventsIntent.putExtra("ID", mFromObject.getId());
					startActivity(eventsIntent);
				}
			} else if (myNoteFROMTYPE.equals(NoteType.EXHIBITOR_TYPE)) {
				QMComponent exhibitorsComponent = (QMComponent) qmQuickEvent.getQMComponentsByName().get(QMExhibitorsComponent.getComponentName());
				if(exhibitorsComponent!=null){
					Intent exhibitorsIntent = exhibitorsComponent.getDetailIntent(this, null);
					exhibitorsIntent.putExtra("ID", mFromObject.getId());
					startActivity(exhibitorsIntent);
				}
			}else{
				this.finish();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public String[] getAnalyticsParams() {
		// For a new exhibitor note this gives [objectId, "New Note"]; a general note has no linked
		// record, so its first entry is "".
		String objectId = "";
		if (mFromObject != null) {
			objectId = mFromObject.getObjectId();
		}
		ArrayList<String> list = new ArrayList<String>();
		list.add(objectId);
		if (isNewNote) {
			list.add("New Note");
		}
		String[] ret = new String[list.size()];
		ret = list.toArray(ret);
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_my_notes_edit_details, menu);
		return true;
	}

	private boolean isSaveButtonEnabled() {
		String noteText = myNoteNoteEditTextView.getText().toString();
		// Save is enabled whenever TextUtility.isEmpty reports the typed text as non-empty.
		return !TextUtility.isEmpty(noteText);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Save finishes right after saving, without the unsaved check, and finish runs even when
		// the save failed.
		case R.id.save:
			saveMyNote();
			finish();
			return true;
		case android.R.id.home:
			showWarningOfUnsavedNotesDialog(UNSAVED_POSITIVE_ACTION_GO_HOME);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected String getAnalyticsViewKey() {
		return "details:secondary";
	}

	private void initializeDAOs() {
		// Each component is fetched by its name and cast; the DAOs taken from them load the note
		// and linked record in onCreate.
		this.myNotesComponent = (QMMyNotesComponent) qmQuickEvent.getQMComponentsByName().get(QMMyNotesComponent.getComponentName());
		this.myNotesDAO = (MyNoteDAO) this.myNotesComponent.getMyNoteDAO();
		QMAttendeesComponent attendeesComponent = (QMAttendeesComponent) qmQuickEvent.getQMComponentsByName().get(
				QMAttendeesComponent.getComponentName());
		this.attendeesDAO = attendeesComponent.getQPAttendeeDAO();
		QMSpeakersComponent speakersComponent = (QMSpeakersComponent) qmQuickEvent.getQMComponentsByName().get(
				QMSpeakersComponent.getComponentName());
		this.speakersDAO = speakersComponent.getSpeakerDAO();
		QMEventsComponent eventsComponent = (QMEventsComponent) qmQuickEvent.getQMComponentsByName().get(QMEventsComponent.getComponentName());
		this.eventsDAO = eventsComponent.getEventDAO();
		QMExhibitorsComponent exhibitorsComponent = (QMExhibitorsComponent) qmQuickEvent.getQMComponentsByName().get(
				QMExhibitorsComponent.getComponentName());
		this.exhibitorsDAO = exhibitorsComponent.getExhibitorDAO();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both loaded objects are invalidated on destroy; the null checks cover a linked record
		// that was never loaded, as with general notes.
		if (mFromObject != null) {
			mFromObject.invalidate();
		}
		if (mMyNote != null) {
			mMyNote.invalidate();
		}
	}

}
