/*
 * Turns a cursor of notes into one plain-text export string. The cursor is converted to QMMyNote
 * objects through the notes DAO, and for each note with both a linked object id and type, the
 * matching component is looked up by name and its DAO loads the object to supply a title and a
 * localized label. Consecutive notes that share a label and title are grouped under one banner
 * header, and every note adds its own Date and Note lines. The cursor is closed once the loop
 * finishes, so callers cannot use it afterwards.
 */
package com.dralatix.conference.mynotes.service;

import android.database.Cursor;
import android.text.TextUtils;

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
import com.dralatix.conference.mynotes.dao.MyNoteDAO;
import com.dralatix.conference.mynotes.model.QMMyNote;
import com.dralatix.conference.speakers.QMSpeakersComponent;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class MyNotesExportService {
	
	private MyNoteDAO qpMyNotesDAO;
	private QMMyNotesComponent qpMyNotesComponent;
	
	public MyNotesExportService(QMMyNotesComponent qpMyNotesComponent) {
		this.qpMyNotesComponent = qpMyNotesComponent;
		qpMyNotesDAO = qpMyNotesComponent.getMyNoteDAO();
		
	}
	
	/**
	 * Returns an empty string for an empty cursor; grouping follows cursor order, so only adjacent
	 * notes with the same header share a banner.
	 */
	public String prepareNotes(Cursor listOfNotes) {
		String notes = "";
		String previousNoteLabelTitle = "";
		ArrayList<QMMyNote> listOfMyNotes = qpMyNotesDAO
				.convertToList(listOfNotes);
		for (QMMyNote qMyNote : listOfMyNotes) {
			// The pattern gives abbreviated weekday, abbreviated month, day, four-digit year and
			// 12-hour time with an AM/PM marker.
			String time = DateTimeExtensions.formatTime(qMyNote.getTime(),
					"EEE, MMM d, yyyy, h:mm a");
			String note = qMyNote.getNote();
			String noteObjectId = qMyNote.getMyNoteObjectId();
			String noteObjectType = qMyNote.getObjectType();

			// These defaults stand when the note has no object id or type, when the component is
			// not registered, or when no branch matches the type.
			String noteTitleFromObject = "";
			String label = qpMyNotesComponent.getQMQuickEvent().getLocaler()
					.getString(L.LABEL_GENERAL, "General");
			if(!TextUtils.isEmpty(noteObjectId) && !TextUtils.isEmpty(noteObjectType)){
				QMMyNotesComponent.NoteType noteFromType = QMMyNotesComponent.NoteType.getValueOf(noteObjectType);
				if(noteFromType.equals(QMMyNotesComponent.NoteType.EVENT_TYPE)){
					QMEventsComponent component = (QMEventsComponent) qpMyNotesComponent.getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
					if(component != null){
						EventDAO eventDAO = component.getEventDAO();
						QMEvent event = eventDAO.init(qMyNote.getMyNoteObjectId());
						noteTitleFromObject = event.getTitle();
						// The title is taken even for an inactive event, which then keeps the
						// General label, giving a header such as "General: Keynote".
						if(event.isActive()){
							label = qpMyNotesComponent.getQMQuickEvent().getLocaler().getString(L.LABEL_EVENT, "Event");
						}
						// invalidate is called only after the title and active state have been
						// read.
						event.invalidate();
					}
				}else if(noteFromType.equals(QMMyNotesComponent.NoteType.SPEAKER_TYPE)){
					QMSpeakersComponent component = (QMSpeakersComponent) qpMyNotesComponent.getQMQuickEvent().getQMComponentsByName().get(QMSpeakersComponent.getComponentName());
					if(component != null){
						SpeakerDAO speakerDAO = component.getSpeakerDAO();
						noteTitleFromObject = speakerDAO.init(qMyNote.getMyNoteObjectId()).getDisplayName();
						// The Speaker label is applied without an isActive check, unlike the
						// event, attendee and exhibitor branches.
						label = qpMyNotesComponent.getQMQuickEvent().getLocaler().getString(L.LABEL_SPEAKER, "Speaker");
					}
				}else if(noteFromType.equals(QMMyNotesComponent.NoteType.ATTENDEE_TYPE)){
					QMAttendeesComponent component = (QMAttendeesComponent) qpMyNotesComponent.getQMQuickEvent().getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
					if(component != null){
						AttendeeDAO attendeeDAO = component.getQPAttendeeDAO();
						QMAttendee attendee = attendeeDAO.init(qMyNote.getMyNoteObjectId());
						noteTitleFromObject = attendee.getFullName();
						if(attendee.isActive()){
							label = qpMyNotesComponent.getQMQuickEvent().getLocaler().getString(L.LABEL_ATTENDEE, "Attendee");
						}
						attendee.invalidate();
					}
				}else if(noteFromType.equals(QMMyNotesComponent.NoteType.EXHIBITOR_TYPE)){
					QMExhibitorsComponent component = (QMExhibitorsComponent) qpMyNotesComponent.getQMQuickEvent().getQMComponentsByName().get(QMExhibitorsComponent.getComponentName());
					if(component != null){
						ExhibitorDAO exhibitorDAO = component.getExhibitorDAO();
						QMExhibitor exhibitor = exhibitorDAO.init(qMyNote.getMyNoteObjectId());
						noteTitleFromObject = exhibitor.getCompany();
						if(exhibitor.isActive()){
							label = qpMyNotesComponent.getQMQuickEvent().getLocaler().getString(L.LABEL_EXHIBITOR, "Exhibitor");
						}
						exhibitor.invalidate();
					}
				}
			}

			// The first note always gets a banner because the previous key starts empty; after
			// that the check is case-insensitive, so "Event: Keynote" followed by "Event: keynote"
			// shares one banner, and a following "General: " opens a new one.
			if(TextUtility.isEmpty(previousNoteLabelTitle) || !previousNoteLabelTitle.equalsIgnoreCase(label+": "+noteTitleFromObject)){
				notes+="=========================\n";
				// With no title the header drops the colon and shows only the label, such as
				// "General".
				if(!TextUtils.isEmpty(noteTitleFromObject)){
					notes += label + ": " + noteTitleFromObject+"\n";						
				}else{
					notes += label +"\n";						
				}
				notes+="=========================\n";
			}
			
			notes+=qpMyNotesComponent.getQMQuickEvent().getLocaler().getString(L.LABEL_DATE, "Date")+": "+ time+"\n";
			notes+=qpMyNotesComponent.getQMQuickEvent().getLocaler().getString(L.LABEL_NOTES, "Note")+": " + note+"\n\n";
		
			// The stored key keeps ": " even when the title is empty, matching exactly the form
			// compared above.
			previousNoteLabelTitle = label+": "+noteTitleFromObject;
		}
		// Closing here is possible because every row was already copied into listOfMyNotes before
		// the loop.
		listOfNotes.close();
		return notes;
	}

}
