package com.dralatix.conference.mynotes.dao;

import android.content.Context;
import android.database.Cursor;

import com.dralatix.conference.mynotes.QMMyNotesComponent.NoteType;
import com.dralatix.conference.mynotes.model.QMMyNote;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Reads and creates the attendee's notes in UserInfoDB.MyNotes. A note is general or tied to
 * an attendee, speaker, event or exhibitor (objectType, objectId).
 */
public abstract class MyNoteDAO extends QMBaseDAO<QMMyNote> {

    public MyNoteDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    /**
     * A new, active, unsaved note of the given type.
     */
    public abstract QMMyNote init(String attendeeId, String objectId, NoteType type, String noteText);

    /**
     * A new note whose type follows the component (general for null or unknown components).
     */
    public abstract QMMyNote init(String attendeeId, String objectId, QMComponentBase component, String noteText);

    /**
     * The object id column of the type's table, e.g. "exhibitorId"; null for general notes.
     */
    public abstract String getObjectIdFromType(NoteType type);

    /**
     * The table of the type's objects, e.g. "Exhibitors"; null for general notes.
     */
    public abstract String getTableFromType(NoteType type);

    /**
     * All of the attendee's notes, grouped by their related object of the given type.
     */
    public abstract Cursor getListingDataForAttendee(String attendeeId, NoteType type);

    /**
     * The attendee's notes on one object, newest first.
     */
    public abstract Cursor getListingDataForAttendeeAndObject(String attendeeId, String objectId, NoteType type);

    /**
     * The section header of a note: the name of its object, or the general label.
     */
    public abstract String getHeaderText(Context context, QMComponentBase component, QMMyNote myNote);
}
