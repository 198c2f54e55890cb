package com.dralatix.conference.mynotes;

import android.os.Bundle;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.exhibitors.QMExhibitorsComponent;
import com.dralatix.conference.speakers.QMSpeakersComponent;
import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMComponent;

import java.util.Map;

/**
 * Reads which object a notes list is scoped to from the list's arguments: "ID" (row id of the
 * object) and "myNotesObjectType" (its object type, e.g. "Exhibitors"), and loads that object
 * through its component. Without both, or when the object is not found, the list shows all
 * notes.
 */
public class MyNotesTypeInjector {

    private long mObjectId = -1;
    private String mType;
    private QMObject mQMObject;

    public MyNotesTypeInjector() {
    }

    public void init(Bundle args, Map<String, QMComponent> componentsByName) {
        mQMObject = null;
        mObjectId = -1;
        mType = null;
        if (args == null || !args.containsKey("ID") || !args.containsKey("myNotesObjectType")) {
            return;
        }
        mObjectId = args.getLong("ID", -1);
        mType = args.getString("myNotesObjectType");

        QMObject object = loadObject(QMMyNotesComponent.NoteType.getValueOf(mType), mObjectId, componentsByName);
        if (object != null && !object.exists()) {
            object.invalidate();
            object = null;
        }
        mQMObject = object;
    }

    /**
     * Loads the object of the given type by row id through its component's DAO; null when the
     * type is general or its component is not configured.
     */
    private QMObject loadObject(QMMyNotesComponent.NoteType type, long rowId, Map<String, QMComponent> componentsByName) {
        if (componentsByName == null) {
            return null;
        }
        switch (type) {
            case ATTENDEE_TYPE: {
                QMAttendeesComponent component = (QMAttendeesComponent) componentsByName.get(QMAttendeesComponent.getComponentName());
                return component != null ? component.getQPAttendeeDAO().init(rowId) : null;
            }
            case SPEAKER_TYPE: {
                QMSpeakersComponent component = (QMSpeakersComponent) componentsByName.get(QMSpeakersComponent.getComponentName());
                return component != null ? component.getSpeakerDAO().init(rowId) : null;
            }
            case EVENT_TYPE: {
                QMEventsComponent component = (QMEventsComponent) componentsByName.get(QMEventsComponent.getComponentName());
                return component != null ? component.getEventDAO().init(rowId) : null;
            }
            case EXHIBITOR_TYPE: {
                QMExhibitorsComponent component = (QMExhibitorsComponent) componentsByName.get(QMExhibitorsComponent.getComponentName());
                return component != null ? component.getExhibitorDAO().init(rowId) : null;
            }
            default:
                return null;
        }
    }

    /**
     * The object the notes are scoped to, or null when all notes are listed.
     */
    public QMObject getQMObject() {
        return mQMObject;
    }

    /**
     * True when the list is not scoped to an object.
     */
    public boolean showAll() {
        return mQMObject == null;
    }

    /**
     * The "myNotesObjectType" argument, e.g. "Exhibitors".
     */
    public String getType() {
        return mType;
    }

    /**
     * The "ID" argument: row id of the scoped object, -1 when absent.
     */
    public long getObjectId() {
        return mObjectId;
    }
}
