package com.dralatix.conference.myschedule.dao;

import android.database.Cursor;

import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.myschedule.model.QMMySchedule;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Data access for UserInfoDB.MySchedules. Cursors are handed back open; the caller closes them.
 */
public abstract class MyScheduleDAO extends QMBaseDAO<QMMySchedule> {

    public MyScheduleDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, localeAccessor, databaseManager);
    }

    /**
     * The attendee's active entry for an event. Never null; exists() is false when the event is
     * not (or no longer) in the attendee's schedule.
     */
    public abstract QMMySchedule init(String eventId, String attendeeId);

    /**
     * The attendee's active entry for an object of the given type (e.g. a meeting). Never null.
     */
    public abstract QMMySchedule init(String objectId, String objectType, String attendeeId);

    /**
     * An unsaved, active, user-added entry for the event; the caller saves it. An earlier
     * (possibly removed) entry of the attendee for the same event is reused, so an event never
     * gets two rows.
     */
    public abstract QMMySchedule init(QMEvent event, String attendeeId);

    /**
     * The attendee's entry for the object whether active or not. Never null.
     */
    public abstract QMMySchedule findEntry(String objectId, String objectType, String attendeeId);

    /**
     * The entry with this myScheduleId whether active or not. Never null.
     */
    public abstract QMMySchedule findEntryByMyScheduleId(String myScheduleId);

    /**
     * Events rows (Events columns plus myScheduleId) of the attendee's active event entries,
     * ordered by date and time.
     */
    public abstract Cursor getEventsListingData(String attendeeId);
}
