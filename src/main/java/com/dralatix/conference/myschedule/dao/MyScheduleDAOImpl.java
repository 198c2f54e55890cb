package com.dralatix.conference.myschedule.dao;

import android.database.Cursor;

import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.myschedule.model.QMMySchedule;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.UUID;

public class MyScheduleDAOImpl extends MyScheduleDAO {

    private QMQuickEvent mQMQuickEvent;
    private String mEventObjectTypeName;
    private String mMeetingObjectTypeName;

    /**
     * eventObjectTypeName and meetingObjectTypeName are the objectType values of event and meeting
     * entries (EventDAO/MeetingDAO getObjectTypeName). The quick event supplies the current
     * attendee for getListingData.
     */
    public MyScheduleDAOImpl(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager databaseManager,
                             QMQuickEvent qmQuickEvent, String eventObjectTypeName, String meetingObjectTypeName) {
        super(qmContext, localeAccessor, databaseManager);
        mQMQuickEvent = qmQuickEvent;
        mEventObjectTypeName = eventObjectTypeName;
        mMeetingObjectTypeName = meetingObjectTypeName;
    }

    @Override
    public QMMySchedule init() {
        return new QMMySchedule(getDbContext(), getDBManager());
    }

    @Override
    public QMMySchedule init(Cursor cursor) {
        return new QMMySchedule(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMMySchedule init(Cursor cursor, int position) {
        return new QMMySchedule(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMMySchedule init(String myScheduleId) {
        return new QMMySchedule(getDbContext(), getDBManager(), myScheduleId);
    }

    @Override
    public QMMySchedule init(long rowId) {
        return new QMMySchedule(getDbContext(), getDBManager(), rowId);
    }

    @Override
    public QMMySchedule init(String eventId, String attendeeId) {
        return init(eventId, mEventObjectTypeName, attendeeId);
    }

    @Override
    public QMMySchedule init(String objectId, String objectType, String attendeeId) {
        Cursor cursor = createEntryQuery(objectId, objectType, attendeeId)
                .setWhereClause("qmActive", "1")
                .execute();
        return init(cursor);
    }

    @Override
    public QMMySchedule findEntry(String objectId, String objectType, String attendeeId) {
        // Active rows first, so an active entry wins over older removed ones.
        Cursor cursor = createEntryQuery(objectId, objectType, attendeeId)
                .setOrderBy("qmActive DESC")
                .execute();
        return init(cursor);
    }

    @Override
    public QMMySchedule findEntryByMyScheduleId(String myScheduleId) {
        Cursor cursor = createQuery(getDbContext(), "UserInfoDB")
                .setSelect("*")
                .setFrom(QMMySchedule.TABLE_NAME)
                .setWhereClause(QMMySchedule.MyScheduleId, myScheduleId)
                .execute();
        return init(cursor);
    }

    @Override
    public QMMySchedule init(QMEvent event, String attendeeId) {
        QMMySchedule entry = findEntry(event.getEventId(), mEventObjectTypeName, attendeeId);
        if (!entry.exists()) {
            // Local entries get an id of their own; server entries carry the server's id.
            entry.setMyScheduleId(UUID.randomUUID().toString());
            entry.setMyScheduleObjectId(event.getEventId());
            entry.setObjectType(mEventObjectTypeName);
            entry.setAttendeeId(attendeeId);
        }
        entry.setUserAdded(1);
        entry.setDate(event.getEventDate());
        entry.setIsActive(true);
        return entry;
    }

    private QMDatabaseQuery createEntryQuery(String objectId, String objectType, String attendeeId) {
        return createQuery(getDbContext(), "UserInfoDB")
                .setSelect("*")
                .setFrom(QMMySchedule.TABLE_NAME)
                .setWhereClause(QMMySchedule.ObjectId, objectId)
                .setWhereClause(QMMySchedule.ObjectType, objectType)
                .setWhereClause(QMMySchedule.AttendeeId, attendeeId);
    }

    /**
     * The current attendee's active entries, events and meetings, ordered by day and then start
     * time. Entries whose event or meeting is missing from the databases are left out. Only
     * MySchedules columns are selected, so each row binds as a QMMySchedule.
     */
    @Override
    public Cursor getListingData() {
        String attendeeId = mQMQuickEvent.getQMUserManager().getUserAttendeeId();

        // Attaches ConferenceDB so the event rows can be joined.
        getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "UserInfoDB");

        return createQuery(getDbContext(), "UserInfoDB")
                .setSelect("MySchedules.*")
                .setFrom(QMMySchedule.TABLE_NAME)
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.LEFT_OUTER_JOIN, "ConferenceDB.Events",
                        "Events.eventId = MySchedules.objectId AND "
                                + QMDatabaseQuery.createParameter("MySchedules", QMMySchedule.ObjectType, escape(mEventObjectTypeName))
                                + " AND Events.qmActive = '1'", true)
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.LEFT_OUTER_JOIN, "Meetings",
                        "Meetings.meetingId = MySchedules.objectId AND "
                                + QMDatabaseQuery.createParameter("MySchedules", QMMySchedule.ObjectType, escape(mMeetingObjectTypeName))
                                + " AND Meetings.qmActive = '1'", true)
                .setWhereClause(QMMySchedule.TABLE_NAME, QMMySchedule.AttendeeId, attendeeId)
                .setWhereClause(QMMySchedule.TABLE_NAME, "qmActive", "1")
                .setWhere("(Events._id IS NOT NULL OR Meetings._id IS NOT NULL)")
                .setOrderBy("MySchedules.date",
                        "COALESCE(Events.startTime, time(Meetings.startTime, 'unixepoch', 'localtime'))",
                        QMDatabaseQuery.lowerFunction("COALESCE(Events.title, Meetings.title)"))
                .execute();
    }

    @Override
    public Cursor getEventsListingData(String attendeeId) {
        // Attaches UserInfoDB so the schedule rows can be joined to the events.
        getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "ConferenceDB");

        // Events columns come first, so _id is the event's row id (the "ID" of the detail screen).
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("Events.*", "MySchedules.myScheduleId")
                .setFrom("Events")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "UserInfoDB.MySchedules", QMMySchedule.ObjectId, "eventId")
                .setWhereClause(QMMySchedule.TABLE_NAME, QMMySchedule.AttendeeId, attendeeId)
                .setWhereClause(QMMySchedule.TABLE_NAME, QMMySchedule.ObjectType, mEventObjectTypeName)
                .setWhereClause(QMMySchedule.TABLE_NAME, "qmActive", "1")
                .setWhereClause("Events", "qmActive", "1")
                .setOrderBy("Events.eventDate", "Events.startTime", "Events.endTime", QMDatabaseQuery.lowerFunction("Events.title"))
                .execute();
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escape(String value) {
        return value == null ? "" : value.replace("'", "''");
    }
}
