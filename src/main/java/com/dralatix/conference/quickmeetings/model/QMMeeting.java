/*
 * Represents one meeting row through the QMObject data mapper, with each accessor reading or
 * writing one named column. setWithJSONObject merges a server row into the object: the two ids are
 * always overwritten, and optional text fields fall back to their current values. Status and
 * meeting type get a default only when nothing is stored yet. MeetingResponseKey and
 * MeetingResponseStringId map the same statuses onto four labels, one as a localisation key and
 * one as a string resource, so both must change together. The enum names supply the status text
 * that the quick meetings helper compares against.
 */
package com.dralatix.conference.quickmeetings.model;

import android.database.Cursor;

import com.dralatix.conference13.R;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.QMTestColumn;
import com.dralatix.core.database.UnknownTableColumnException;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.localization.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One quick meeting, a row of UserInfoDB.Meetings. attendeeId is the owner. meetingDate is
 * "yyyy-MM-dd"; startTime and endTime hold Unix seconds as text. status is a MEETING_STATUS name.
 * Invitees and their answers are rows of AttendeeMeetingLinks.
 */
public class QMMeeting extends QMObject {

    /**
     * State of a meeting (Meetings.status).
     */
    public enum MEETING_STATUS {
        /**
         * Statuses are stored and compared by name(). Renaming a constant changes the text written
         * to Meetings.status and stops it matching rows that are already stored or sent by the
         * server.
         */
        Activated,
        Cancelled
    }

    /**
     * State of one invitee's answer (AttendeeMeetingLinks.status). CancelPending marks an accepted
     * invitation whose meeting was cancelled and whose invitee has not seen that yet.
     */
    public enum MEETING_RESPONSE {
        /**
         * QMAttendeeMeetingsLink.setWithJSONObject defaults a row without a status to Pending. In
         * updateMySchedule, only Accepted puts a meeting the user does not own into My Schedule.
         */
        Pending,
        Accepted,
        Declined,
        CancelPending
    }

    /**
     * Who created a meeting.
     */
    public enum MEETING_TYPE {
        /**
         * setWithJSONObject uses Attendee when neither the row nor the stored object has a
         * meetingType.
         */
        Attendee,
        Organizer
    }

    /**
     * getTableName returns this name, and getDbName returns the same "UserInfoDB" that the link
     * class uses.
     */
    public static final String TABLE_NAME = "Meetings";

    /**
     * Every column constant is also the JSON key that setWithJSONObject reads from a server row.
     */
    @QMTestColumn(type = String.class)
    public static final String MeetingId = "meetingId";
    @QMTestColumn(type = String.class)
    public static final String Title = "title";
    @QMTestColumn(type = String.class)
    public static final String Description = "description";
    @QMTestColumn(type = String.class)
    public static final String Location = "location";
    @QMTestColumn(type = String.class)
    public static final String MeetingDate = "meetingDate";
    /**
     * Both times are held as String columns. createMeeting sends its long arguments as decimal
     * text, so they are compared as text unless parsed.
     */
    @QMTestColumn(type = String.class)
    public static final String StartTime = "startTime";
    @QMTestColumn(type = String.class)
    public static final String EndTime = "endTime";
    @QMTestColumn(type = String.class)
    public static final String AttendeeId = "attendeeId";
    @QMTestColumn(type = String.class)
    public static final String Status = "status";
    @QMTestColumn(type = String.class)
    public static final String MeetingType = "meetingType";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "UserInfoDB";
    }

    /**
     * Every constructor passes its arguments straight to QMObject, which decides what, if
     * anything, is loaded.
     */
    public QMMeeting(QMDBContext dbContext, QMDatabaseManager databaseManager) {
        super(dbContext, databaseManager);
    }

    public QMMeeting(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor) {
        super(dbContext, databaseManager, cursor);
    }

    public QMMeeting(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor, int position) {
        super(dbContext, databaseManager, cursor, position);
    }

    public QMMeeting(QMDBContext dbContext, QMDatabaseManager databaseManager, String meetingId) {
        super(dbContext, databaseManager, meetingId);
    }

    public QMMeeting(QMDBContext dbContext, QMDatabaseManager databaseManager, long rowId) {
        super(dbContext, databaseManager, rowId);
    }

    public QMMeeting(QMDBContext dbContext, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(dbContext, databaseManager, dataMapper);
    }

    /**
     * Server rows carry the column names as keys; optional keys keep the stored value.
     */
    @Override
    public void setWithJSONObject(JSONObject json) throws UnknownTableColumnException {
        // getString throws JSONException for a missing meetingId or attendeeId. The catch logs and
        // returns, and the setters that ran before the failure keep their values.
        try {
            setMeetingId(json.getString(MeetingId));
            setAttendeeId(json.getString(AttendeeId));
            // optString with the current value as its fallback keeps a stored title when the row
            // omits it. For a fresh object, the fallback is whatever the mapper returns for an
            // unset column.
            setTitle(json.optString(Title, getTitle()));
            setDescription(json.optString(Description, getDescription()));
            setLocation(json.optString(Location, getLocation()));
            setMeetingDate(json.optString(MeetingDate, getMeetingDate()));
            setStartTime(json.optString(StartTime, getStartTime()));
            setEndTime(json.optString(EndTime, getEndTime()));
            // The default applies only when both the row and the object lack a status. A stored
            // "Cancelled" survives a row without a status, while a new meeting starts as
            // "Activated".
            setStatus(json.optString(Status, getStatus() != null ? getStatus() : MEETING_STATUS.Activated.name()));
            setMeetingType(json.optString(MeetingType, getMeetingType() != null ? getMeetingType() : MEETING_TYPE.Attendee.name()));
            // Unlike the optional fields, qmActive has no fallback to the stored flag. A row
            // without qmActive sets the meeting active even if it was stored as inactive.
            setIsActive("1".equals(json.optString("qmActive", "1")));
        } catch (JSONException e) {
            QL.with(mDBContext, this).e(e.getMessage());
        }
    }

    public String getMeetingId() {
        return getDataMapper().getString(MeetingId);
    }

    public void setMeetingId(String meetingId) {
        getDataMapper().setValue(MeetingId, meetingId);
    }

    public String getTitle() {
        return getDataMapper().getString(Title);
    }

    public void setTitle(String title) {
        getDataMapper().setValue(Title, title);
    }

    public String getDescription() {
        return getDataMapper().getString(Description);
    }

    public void setDescription(String description) {
        getDataMapper().setValue(Description, description);
    }

    public String getLocation() {
        return getDataMapper().getString(Location);
    }

    public void setLocation(String location) {
        getDataMapper().setValue(Location, location);
    }

    public String getMeetingDate() {
        return getDataMapper().getString(MeetingDate);
    }

    public void setMeetingDate(String meetingDate) {
        getDataMapper().setValue(MeetingDate, meetingDate);
    }

    /**
     * Unix seconds as text.
     */
    public String getStartTime() {
        return getDataMapper().getString(StartTime);
    }

    public void setStartTime(String startTime) {
        getDataMapper().setValue(StartTime, startTime);
    }

    /**
     * Unix seconds as text.
     */
    public String getEndTime() {
        return getDataMapper().getString(EndTime);
    }

    public void setEndTime(String endTime) {
        getDataMapper().setValue(EndTime, endTime);
    }

    /**
     * The owner's attendee id.
     */
    public String getAttendeeId() {
        return getDataMapper().getString(AttendeeId);
    }

    public void setAttendeeId(String attendeeId) {
        getDataMapper().setValue(AttendeeId, attendeeId);
    }

    public String getStatus() {
        return getDataMapper().getString(Status);
    }

    public void setStatus(String status) {
        getDataMapper().setValue(Status, status);
    }

    public String getMeetingType() {
        return getDataMapper().getString(MeetingType);
    }

    public void setMeetingType(String meetingType) {
        getDataMapper().setValue(MeetingType, meetingType);
    }

    /**
     * The localisation key for an invitee status (a MEETING_RESPONSE name); unknown or empty
     * statuses read as pending.
     */
    public L MeetingResponseKey(String status) {
        // Names from both enums are accepted, so a link's "CancelPending" and a meeting's own
        // "Cancelled" both map to the cancelled label. null, "Pending", "Activated" and any
        // unknown text fall through to pending.
        if (MEETING_RESPONSE.Accepted.name().equals(status)) {
            return L.LABEL_ACCEPTED;
        } else if (MEETING_RESPONSE.Declined.name().equals(status)) {
            return L.LABEL_DECLINED;
        } else if (MEETING_RESPONSE.CancelPending.name().equals(status)
                || MEETING_STATUS.Cancelled.name().equals(status)) {
            return L.LABEL_CANCELLED;
        }
        return L.LABEL_PENDING;
    }

    /**
     * The bundled text for the same status as MeetingResponseKey.
     */
    public int MeetingResponseStringId(String status) {
        // The branches follow the same order and mapping as MeetingResponseKey. A new status must
        // be added to both methods, or the key and the bundled text will disagree.
        if (MEETING_RESPONSE.Accepted.name().equals(status)) {
            return R.string.LABEL_ACCEPTED;
        } else if (MEETING_RESPONSE.Declined.name().equals(status)) {
            return R.string.LABEL_DECLINED;
        } else if (MEETING_RESPONSE.CancelPending.name().equals(status)
                || MEETING_STATUS.Cancelled.name().equals(status)) {
            return R.string.LABEL_CANCELLED;
        }
        return R.string.LABEL_PENDING;
    }
}
