/*
 * Sets up the note store, the export service and the list provider in setup, and hands out intents
 * and a list fragment that carry the component id and app id so the My Notes screens can find this
 * component again. addNote builds a note through the store, stamps its time, saves it and posts an
 * event on the shared bus; editNote saves new text and time, and deleteNote marks a note inactive.
 * NoteType ties each kind of note to the class name and stored object-type string of its related
 * record, and getValueOf maps a stored string back to a constant. setup must run before addNote,
 * exportNotes or getListFragmentInterface, since they use the fields it assigns.
 */
package com.dralatix.conference.mynotes;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.dralatix.conference.attendees.dao.AttendeeDAOImpl;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAOImpl;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.exhibitors.QMExhibitorsComponent;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAOImpl;
import com.dralatix.conference.exhibitors.model.QMExhibitor;
import com.dralatix.conference.mynotes.dao.MyNoteDAO;
import com.dralatix.conference.mynotes.dao.MyNoteDAOImpl;
import com.dralatix.conference.mynotes.event.QMNoteAddedToMyNotesEvent;
import com.dralatix.conference.mynotes.model.QMMyNote;
import com.dralatix.conference.mynotes.service.MyNotesExportService;
import com.dralatix.conference.mynotes.view.MyNotesListFragment;
import com.dralatix.conference.mynotes.view.details.MyNotesDetailsEditActivity;
import com.dralatix.conference.mynotes.view.details.MyNotesDetailsViewActivity;
import com.dralatix.conference.speakers.dao.SpeakerDAOImpl;
import com.dralatix.conference.speakers.model.QMSpeaker;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

import java.util.HashSet;
import java.util.Set;

public class QMMyNotesComponent extends QMComponentBase {

	/**
	 * Each constant keeps a class name, which toString returns, and an object-type string read
	 * from a DAO built with null arguments; GENERAL_TYPE uses empty strings for both.
	 */
	public enum NoteType {
		GENERAL_TYPE("", ""),
		ATTENDEE_TYPE(QMAttendee.class.getName(), (new AttendeeDAOImpl(null,null,null,null)).getObjectTypeName()),
		SPEAKER_TYPE(QMSpeaker.class.getName(), (new SpeakerDAOImpl(null, null, null)).getObjectTypeName()),
		EVENT_TYPE(QMEvent.class.getName(),(new EventDAOImpl(null,null, null)).getObjectTypeName()),
		EXHIBITOR_TYPE(QMExhibitor.class.getName(), (new ExhibitorDAOImpl(null, null, null)).getObjectTypeName());

		private final String objectType;
		private final String className;
		
		NoteType(String className,String objectType) {
			this.objectType = objectType;
			this.className = className;
		}
				
		@Override
		public String toString() {
			return className;
		}
		
		public String getObjectType() {
			return objectType;
		}

		/**
		 * Empty input gives GENERAL_TYPE at once; otherwise the first constant whose object type
		 * equals the input wins, and no match or a thrown exception also leaves GENERAL_TYPE. For
		 * example, the object-type name of EventDAOImpl returns EVENT_TYPE, and an unknown string
		 * returns GENERAL_TYPE. GENERAL_TYPE is checked first, but its empty object type can't
		 * match a non-empty input.
		 */
		public static NoteType getValueOf(String objectType) {
			NoteType noteTypeResult = GENERAL_TYPE;
			if (TextUtility.isEmpty(objectType)) {
				noteTypeResult = GENERAL_TYPE;
			}else {
				try {
					for (NoteType noteType : NoteType.values()) {
						if (noteType.getObjectType().equals(objectType)) {
							noteTypeResult = noteType;
							break;
						}
					}
				} catch (Exception e) {
					Log.w(QMMyNotesComponent.class.getName(), objectType
							+ " could not be parsed as a note type", e);
				}
			}
			return noteTypeResult;
		}
	}
	
	public static String getComponentName(){
		return "My Notes";
	}

	/**
	 * These three fields stay null until setup assigns them.
	 */
	private MyNoteDAO mMyNoteDAO;
	private MyNotesExportService mMyNotesExportService;
	private MyNotesStandardListProvider mMyNotesList;

    public QMMyNotesComponent(Context context, QMQuickEvent qmQuickEvent, Injector injector) {
		super(context, qmQuickEvent, injector);
	}

	@Override
	public void setup(Context context) {
		// The store is built from the event's context, locale manager and database manager; the
		// export service and list provider then receive this component.
		mMyNoteDAO = new MyNoteDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
		mMyNotesExportService = new MyNotesExportService(this);
		mMyNotesList = new MyNotesStandardListProvider(this, getLocaler());

	}
	
	@Override
	public void onPostSetup(Context context) {
		super.onPostSetup(context);
	}
	
	@Override
	protected Set<String> getDependentComponentNames() {
		// A new set is built on each call, naming the events and exhibitors components as
		// dependencies.
		Set<String> dependentComponents = new HashSet<String>();
		dependentComponents.add(QMEventsComponent.getComponentName());
		dependentComponents.add(QMExhibitorsComponent.getComponentName());
		return dependentComponents;
	}

	@Override
	public void tearDown() {
		//no op
	}

	@Override
	public void refresh() {
		// Only logs a warning; nothing is reloaded.
		QL.with(getQMQuickEvent().getQMContext(), this).w("refresh is currently unsupported for the My Notes Component");
	}


    @Override
    public void refresh(QMCallback callback) {
        // Logs a warning and returns without touching the callback.
        QL.with(getQMQuickEvent().getQMContext(), this).w("refresh is currently unsupported for the My Note Component");
    }

    @Override
	public Intent getDetailIntent(Context context, QMObject qpObject) {
		// A null object leaves out the ID extra, as in the edit intent.
		Intent intent = new Intent(context, MyNotesDetailsViewActivity.class);
		// The view screen gets the component id, a localized title that falls back to the string
		// resource, the app id and, when given, the note id under "ID".
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("activity_title", getLocaler().getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
		intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
		if (qpObject != null) {
			intent.putExtra("ID", qpObject.getId());
		}
		return intent;
	}
	
	@Override
	public QMFragment getDetailFragment(Context context, QMObject qpObject) {
		// Always returns null after the warning, so callers have to open the detail screen through
		// getDetailIntent.
		QL.with(getQMQuickEvent().getQMContext(), this).w("Detail fragment for Event is currently unsupported. Please use getDetailIntent() instead");
		return null;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		Intent intent = new Intent(context, QMStandardListFragmentActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());  
		return intent;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		// The caller's bundle is reused and gets the two keys written into it; a null bundle is
		// swapped for a new one.
		Bundle args = bundle;
		if (bundle == null) {
			args = new Bundle();
		}
		args.putString("component_id", getComponentId());
		args.putString("snapEventAppId", getQMQuickEvent().getAppId());
		MyNotesListFragment frag = new MyNotesListFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Intent getSearchIntent(Context context) {
		// No search screen is offered; always null.
		return null;
	}

    public Intent getDetailEditIntent(Context context, QMObject quickPulseObject){
        // Carries the same extras as getDetailIntent, but its title uses the edit label with the
        // literal "Edit My Note" as fallback, and the target is the edit screen.
        Intent intent = new Intent(context, MyNotesDetailsEditActivity.class);
        intent.putExtra("component_id", getComponentId());

        intent.putExtra("activity_title",
                getLocaler().getString(L.LABEL_EDIT_MY_NOTE_TITLE, "Edit My Note"));
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        if(quickPulseObject != null) {
            intent.putExtra("ID", quickPulseObject.getId());
        }
        return intent;
    }
	
	public MyNoteDAO getMyNoteDAO() {
		return mMyNoteDAO;
	}

	public void setMyNoteDAO(MyNoteDAO mMyNoteDAO) {
		this.mMyNoteDAO = mMyNoteDAO;
	}

	public QMMyNote addNote(String attendeeId, String objectId,int time, NoteType noteType, String noteText) throws Exception{
		// The time is set after init and before save, so the stored row holds it. If save throws,
		// the exception reaches the caller and no event is posted.
		QMMyNote myNote = mMyNoteDAO.init(attendeeId,objectId,noteType,noteText);
		myNote.setTime(time);
		myNote.save();
		// Posted only after a successful save, so subscribers see the new note.
		QMEventBus.getInstance().post(new QMNoteAddedToMyNotesEvent());
		return myNote;
	}
	
	public void editNote(QMMyNote qmMyNote,int time, String newText) throws Exception{
		// A null note is ignored. Text and time are both replaced before a single save, and unlike
		// addNote no event is posted.
		if(qmMyNote != null){
			qmMyNote.setNote(newText);
			qmMyNote.setTime(time);
			qmMyNote.save();
		}
	}

	public void deleteNote(QMMyNote qmMyNote){
		// The note is marked inactive rather than removed; the listing queries keep only rows with
		// qmActive = 1, so it drops out of them. A null note is ignored.
		if(qmMyNote != null){
			qmMyNote.inActivate();
		}
	}

	public String exportNotes(Cursor listOfNotes){
		// Formatting the cursor's rows is left to the export service.
		return mMyNotesExportService.prepareNotes(listOfNotes);
	}

	@Override
	public QMStandardListProvider getListFragmentInterface() {
		// The provider is created in setup, so this is null before then.
		return mMyNotesList;
	}

}
