/*
 * Reads and builds notes kept in the MyNotes table of UserInfoDB: QMMyNote objects are made from
 * cursors, ids or field values, and NoteType is mapped to the related record's table and id
 * column. The listing queries keep only active rows (qmActive = 1). getListingDataForAttendee
 * joins the related ConferenceDB table so notes can be grouped by record and ordered by each
 * record's latest note. getHeaderText loads the related attendee, speaker, event or exhibitor
 * through its component to name a section.
 */
package com.dralatix.conference.mynotes.dao;

import android.content.Context;
import android.database.Cursor;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.exhibitors.QMExhibitorsComponent;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.model.QMExhibitor;
import com.dralatix.conference.mynotes.QMMyNotesComponent.NoteType;
import com.dralatix.conference.mynotes.model.QMMyNote;
import com.dralatix.conference.speakers.QMSpeakersComponent;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.conference.speakers.model.QMSpeaker;
import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class MyNoteDAOImpl extends MyNoteDAO {

	public MyNoteDAOImpl(QMContext dbContext, QMLocaleAccessor QMLocaleAccessor,QMDatabaseManager dbManager) {
		super(dbContext, QMLocaleAccessor,dbManager);
	}

	/**
	 * Each init overload passes this store's context and database manager to the matching QMMyNote
	 * constructor.
	 */
	@Override
	public QMMyNote init() {
		return new QMMyNote(getDbContext(), getDBManager());
	}

	@Override
	public QMMyNote init(Cursor cursor) {
		return new QMMyNote(getDbContext(), getDBManager(), cursor);
	}

	@Override
	public QMMyNote init(Cursor cursor, int position) {
		return new QMMyNote(getDbContext(), getDBManager(), cursor, position);
	}

	@Override
	public QMMyNote init(String id) {
		return new QMMyNote(getDbContext(), getDBManager(), id);
	}

	@Override
	public QMMyNote init(long rowId) {
		return new QMMyNote(getDbContext(), getDBManager(), rowId);
	}

	@Override
	public QMMyNote init(String attendeeId, String objectId, NoteType type, String noteText) {
		return new QMMyNote(getDbContext(), getDBManager(), attendeeId, objectId, type, noteText);
	}

	@Override
	public QMMyNote init(String attendeeId, String objectId, QMComponentBase qpComponent, String noteText) {
		// The type follows the component's name; a null component or one with any other name gives
		// GENERAL_TYPE. For example, a component named as QMEventsComponent.getComponentName()
		// gives EVENT_TYPE.
		NoteType type;
		if (qpComponent == null) {
			type = NoteType.GENERAL_TYPE;
		}else if (qpComponent.getName().equals(QMAttendeesComponent.getComponentName())) {
			type = NoteType.ATTENDEE_TYPE;
		}else if (qpComponent.getName().equals(QMSpeakersComponent.getComponentName())) {
			type = NoteType.SPEAKER_TYPE;
		}else if (qpComponent.getName().equals(QMEventsComponent.getComponentName())) {
			type = NoteType.EVENT_TYPE;
		}else if (qpComponent.getName().equals(QMExhibitorsComponent.getComponentName())) {
			type = NoteType.EXHIBITOR_TYPE;
		}else {
			type = NoteType.GENERAL_TYPE; // just default
		}
		return init(attendeeId, objectId, type, noteText);
	}
	
	@Override
	public String getObjectIdFromType(NoteType type){
		// Names the id column of the related record's table; GENERAL_TYPE or null gives null.
		String objectId = null;
		if(type != null) {
			if(type.equals(NoteType.ATTENDEE_TYPE)){
				objectId = "attendeeId";
			} else if(type.equals(NoteType.SPEAKER_TYPE)) {
				objectId = "speakerId";
			} else if(type.equals(NoteType.EVENT_TYPE)) {
				objectId = "eventId";
			} else if(type.equals(NoteType.EXHIBITOR_TYPE)) {
				objectId = "exhibitorId";
			}
		}
		return objectId;
	}
	
	@Override
	public String getTableFromType(NoteType type){
		// Names the related table, which getListingDataForAttendee reads with a "ConferenceDB."
		// prefix; GENERAL_TYPE or null gives null.
		String table = null;
		if(type != null) {
			if(type.equals(NoteType.ATTENDEE_TYPE)){
				table = "Attendees";
			} else if(type.equals(NoteType.SPEAKER_TYPE)) {
				table = "Speakers";
			} else if(type.equals(NoteType.EVENT_TYPE)) {
				table = "Events";
			} else if(type.equals(NoteType.EXHIBITOR_TYPE)) {
				table = "Exhibitors";
			}
		}
		return table;
	}
	
	@Override
	public Cursor getListingData() {
		// All active notes, ordered by objectType, then objectId, then newest first, so notes
		// about the same record sit together.
		Cursor result = createQuery(getDbContext(), "UserInfoDB")
				.setSelect("*")
				.setFrom("MyNotes")
				.setWhereClause("qmActive", "1")
				.setOrderBy(
						"objectType",
						"objectId",
						"time DESC").execute();
		return result;
	}

	@Override
	public Cursor getListingDataForAttendee(String attendeeId, NoteType type) {

			// Both values are null for GENERAL_TYPE or a null type.
			String objectTable = getTableFromType(type);
			final String objectIdField = getObjectIdFromType(type);

			// The returned database isn't kept; only the call's effect on the manager happens
			// before the query runs.
			getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "UserInfoDB");

			// Only active notes of the given attendee are selected, and only MyNotes columns come
			// back, even after the joins.
			QMDatabaseQuery query = createQuery(getDbContext(), "UserInfoDB").setSelect("MyNotes.*").setFrom("MyNotes").setWhereClause(
							"MyNotes.qmActive", "1").setWhereClause("MyNotes.attendeeId", attendeeId);

			if (type != null) {
				final String objs = "objs";
				final String objsJoinField = objs + "." + objectIdField;
				final String getObjectFromDB = "ConferenceDB." + objectTable + " AS " + objs;
				// For EVENT_TYPE this reads "LEFT OUTER JOIN ConferenceDB.Events AS objs ON
				// objs.eventId=MyNotes.objectId"; the outer join keeps notes whose event is gone,
				// with objs columns null.
				final String joinQueryWithObjectTable = "LEFT OUTER JOIN " + getObjectFromDB + " ON " + objsJoinField + "=MyNotes.objectId";

				// Sub-select giving the time of the latest note for each related object
				final String eID = "eID";
				final String tMax = "tMax";
				final String q = "q";
				// Subquery q gives, for each related object, the time of its latest note. The
				// inner join and the where clause limit it to active notes whose object still
				// exists; it is joined on the note's attendee, so other attendees' notes don't count.
				final String aID = "aID";
				final String joinQueryMaxTimeCreator = " LEFT OUTER JOIN (SELECT " + objsJoinField + " as " + eID + ", MyNotes.attendeeId as " + aID + ", max(time) as " + tMax
						+ " FROM MyNotes INNER JOIN " + getObjectFromDB + " ON " + objsJoinField + "=MyNotes.objectId"
						+ " WHERE MyNotes.qmActive='1' GROUP BY "
						+ objsJoinField + ", MyNotes.attendeeId) AS " + q + " ON " + q + "." + eID + "=" + objsJoinField + " AND " + q + "." + aID + "=MyNotes.attendeeId";
				// Both joins go into one clause, the object join first, since the subquery's ON
				// part refers to objs.
				query.setJoin(joinQueryWithObjectTable + joinQueryMaxTimeCreator);

				// Rows sort by three keys: notes with an existing record come first, then record
				// groups by their latest note time, newest first, then notes by time within a
				// group. For example, notes on event A at times 10 and 30 and on event B at 20
				// come out as A 30, A 10, then B 20.
				String attendeeNotesBelowCategoryGroupings = moveGeneralAndRemovedObjectNotesDownTheList(objsJoinField);
				String groupOwnerNotesTogetherAndSortGroupsByTimeOfLastNoteAddedForEachOwner = q + "." + tMax + " DESC";
				String sortByTimeInEachGroup = "MyNotes.time DESC";
				query.setOrderByWithOverride(attendeeNotesBelowCategoryGroupings + ", " + groupOwnerNotesTogetherAndSortGroupsByTimeOfLastNoteAddedForEachOwner+", "+sortByTimeInEachGroup, "");
			}else {
                // With a null type no join or ordering is added and the plain filtered query runs.
                QL.with(getQMContext(), this).e("we should never ever be here. type should never be null when listing all notes");
			}
			return query.execute();
	}

	/**
	 * Empty input gives an empty string. For "objs.eventId" the result is "CASE WHEN objs.eventId
	 * IS NULL THEN 2 ELSE 1 END ASC".
	 */
	private String moveGeneralAndRemovedObjectNotesDownTheList(String nullCheckField) {
        String orderByClause = "";
        if (!TextUtility.isEmpty(nullCheckField)) {
			// Notes without a matching related object are sorted last
			String isRemovedObject = nullCheckField + " IS NULL";
			orderByClause += "CASE WHEN " + isRemovedObject + " THEN " + 2 + " ELSE " + 1 + " END ASC";
		}
		return orderByClause;
	}

	@Override
	public Cursor getListingDataForAttendeeAndObject(String attendeeId, String objectId, NoteType type) {
		// The type must not be null, since its object type is read here. GENERAL_TYPE matches rows
		// whose objectType is empty; results come newest first.
		return createQuery(getDbContext(), "UserInfoDB")
				.setSelect("*")
				.setFrom("MyNotes")
				.setWhereClause(
						"qmActive", "1")
				.setWhereClause(
						"attendeeId", attendeeId)
				.setWhereClause(
						"objectType" ,type.getObjectType())
				.setWhereClause("objectId", objectId)
				.setOrderByWithOverride(
						"time DESC", "")
                .execute();
	}

	@Override
	public ArrayList<QMMyNote> convertToList(Cursor c) {
		ArrayList<QMMyNote> myNotes = new ArrayList<QMMyNote>();
		if(c.getCount() > 0){
			c.moveToFirst();
			for(int i = 0; i < c.getCount(); i++){
				QMMyNote myNotesObj = init(c,i);
				myNotes.add(myNotesObj);
				c.moveToNext();
			}
		}
		return myNotes;
	}

	@Override
	public String getHeaderText(Context context, QMComponentBase qpComponent, QMMyNote qMyNote) {
		// General and unknown types get the localized "General" label, which falls back to the
		// string resource. Other types look up their component by name, cast it, and load the
		// related record by the note's object id.
		String headerText;
		NoteType type = NoteType.getValueOf(qMyNote.getObjectType());
		if (type == NoteType.GENERAL_TYPE) {
			headerText = qpComponent.getQMQuickEvent().getLocaler().getString(L.LABEL_GENERAL, context.getString(R.string.LABEL_GENERAL));
		}else if (type == NoteType.ATTENDEE_TYPE) {
			QMAttendeesComponent qpAttendeesComponent = (QMAttendeesComponent)qpComponent.getQMQuickEvent().getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
			AttendeeDAO qpAttendeeDAO = qpAttendeesComponent.getQPAttendeeDAO();
			QMAttendee attendee = qpAttendeeDAO.init(qMyNote.getMyNoteObjectId());
			headerText = attendee.getFullName();
			// The record is invalidated once its name has been read, and each branch does the
			// same.
			attendee.invalidate();
		}else if (type == NoteType.SPEAKER_TYPE) {
			QMSpeakersComponent qpSpeakersComponent = (QMSpeakersComponent)qpComponent.getQMQuickEvent().getQMComponentsByName().get(QMSpeakersComponent.getComponentName());
			SpeakerDAO qpSpeakerDAO = qpSpeakersComponent.getSpeakerDAO();
			QMSpeaker speaker = qpSpeakerDAO.init(qMyNote.getMyNoteObjectId());
			headerText = speaker.getDisplayName();
			speaker.invalidate();
		}else if (type == NoteType.EVENT_TYPE) {
			QMEventsComponent qpEventsComponent = (QMEventsComponent)qpComponent.getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
			EventDAO qpEventDAO = qpEventsComponent.getEventDAO();
			QMEvent event = qpEventDAO.init(qMyNote.getMyNoteObjectId());
			// For events, exists() decides between the title and the "General" label; for example,
			// a note on a removed event is listed under "General".
			if(event.exists()) {
				headerText = event.getTitle();
			} else {
				// The note may refer to an event that no longer exists; fall back to the general header.
				headerText = qpComponent.getQMQuickEvent().getLocaler().getString(L.LABEL_GENERAL, context.getString(R.string.LABEL_GENERAL));
			}
			event.invalidate();
		}else if (type == NoteType.EXHIBITOR_TYPE) {
			QMExhibitorsComponent qpExhibitorsComponent = (QMExhibitorsComponent)qpComponent.getQMQuickEvent().getQMComponentsByName().get(QMExhibitorsComponent.getComponentName());
			ExhibitorDAO qpExhibitorDAO = qpExhibitorsComponent.getExhibitorDAO();
			QMExhibitor exhibitor = qpExhibitorDAO.init(qMyNote.getMyNoteObjectId());
			headerText = exhibitor.getCompany();
			exhibitor.invalidate();
		}else {
			headerText = qpComponent.getQMQuickEvent().getLocaler().getString(L.LABEL_GENERAL, context.getString(R.string.LABEL_GENERAL));
		}
		return headerText;
	}

}
