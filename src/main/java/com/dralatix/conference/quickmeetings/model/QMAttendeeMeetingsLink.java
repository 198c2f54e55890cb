/*
 * Maps one invitee-to-meeting row onto the shared QMObject data mapper: each getter and setter
 * reads or writes one named column through getDataMapper(). setWithJSONObject fills the object
 * from a server row and derives a link id from the meeting and attendee ids when neither the row
 * nor the object already has one. QuickMeetingsNetworkHelperImpl.saveLink loads a link by its
 * meeting and attendee pair and calls setWithJSONObject on it. It may then restore the owner's
 * seen mark before saving.
 */
package com.dralatix.conference.quickmeetings.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.QMTestColumn;
import com.dralatix.core.database.UnknownTableColumnException;
import com.dralatix.core.tools.log.QL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One invitee of a meeting, a row of UserInfoDB.AttendeeMeetingLinks. status is a
 * QMMeeting.MEETING_RESPONSE name, response the invitee's free text (e.g. a decline message),
 * ownerHasViewedResponse "1" once the owner has seen the answer.
 */
public class QMAttendeeMeetingsLink extends QMObject {

    /**
     * getTableName returns this name and getDbName returns "UserInfoDB". The link therefore lives
     * in the same database as QMMeeting, but in its own table.
     */
    public static final String TABLE_NAME = "AttendeeMeetingLinks";

    /**
     * Each column constant is both the data mapper key and the JSON key that setWithJSONObject
     * reads, so renaming one changes the stored column and the expected server key together.
     */
    @QMTestColumn(type = String.class)
    public static final String AttendeeMeetingLinkId = "attendeeMeetingLinkId";
    @QMTestColumn(type = String.class)
    public static final String MeetingId = "meetingId";
    @QMTestColumn(type = String.class)
    public static final String AttendeeId = "attendeeId";
    @QMTestColumn(type = String.class)
    public static final String Status = "status";
    @QMTestColumn(type = String.class)
    public static final String Response = "response";
    /**
     * The declared default is "0", and getOwnerHasViewedResponse also folds any value other than
     * "1" to "0". An unset column therefore always reads as unseen.
     */
    @QMTestColumn(defaultStringValue = "0", type = String.class)
    public static final String OwnerHasViewedResponse = "ownerHasViewedResponse";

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
     * anything, is loaded from the cursor, id, row id or mapper.
     */
    public QMAttendeeMeetingsLink(QMDBContext dbContext, QMDatabaseManager databaseManager) {
        super(dbContext, databaseManager);
    }

    public QMAttendeeMeetingsLink(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor) {
        super(dbContext, databaseManager, cursor);
    }

    public QMAttendeeMeetingsLink(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor, int position) {
        super(dbContext, databaseManager, cursor, position);
    }

    public QMAttendeeMeetingsLink(QMDBContext dbContext, QMDatabaseManager databaseManager, String linkId) {
        super(dbContext, databaseManager, linkId);
    }

    public QMAttendeeMeetingsLink(QMDBContext dbContext, QMDatabaseManager databaseManager, long rowId) {
        super(dbContext, databaseManager, rowId);
    }

    public QMAttendeeMeetingsLink(QMDBContext dbContext, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(dbContext, databaseManager, dataMapper);
    }

    /**
     * Server rows carry the column names as keys: meetingId and attendeeId are required, the
     * others optional; qmActive "1" means active.
     */
    @Override
    public void setWithJSONObject(JSONObject json) throws UnknownTableColumnException {
        // json.getString throws JSONException when meetingId or attendeeId is absent. The catch
        // below then logs and returns, and any setters that already ran keep their values.
        try {
            setMeetingId(json.getString(MeetingId));
            setAttendeeId(json.getString(AttendeeId));
            if (json.has(AttendeeMeetingLinkId)) {
                setAttendeeMeetingLinkId(json.getString(AttendeeMeetingLinkId));
            } else if (getAttendeeMeetingLinkId() == null) {
                setAttendeeMeetingLinkId(getMeetingId() + "_" + getAttendeeId());
            }
            // A missing status becomes "Pending" and a missing response becomes "", replacing
            // whatever was stored. OwnerHasViewedResponse differs: it falls back to the object's
            // current value.
            setStatus(json.optString(Status, QMMeeting.MEETING_RESPONSE.Pending.name()));
            setResponse(json.optString(Response, ""));
            setOwnerHasViewedResponse(json.optString(OwnerHasViewedResponse, getOwnerHasViewedResponse()));
            // A missing qmActive counts as active. Any value other than "1", such as "0" or
            // "true", marks the link inactive.
            setIsActive("1".equals(json.optString("qmActive", "1")));
        } catch (JSONException e) {
            // The error is logged but not rethrown, so a caller such as saveLink still goes on to
            // save the partly filled link.
            QL.with(mDBContext, this).e(e.getMessage());
        }
    }

    public String getAttendeeMeetingLinkId() {
        return getDataMapper().getString(AttendeeMeetingLinkId);
    }

    public void setAttendeeMeetingLinkId(String linkId) {
        getDataMapper().setValue(AttendeeMeetingLinkId, linkId);
    }

    public String getMeetingId() {
        return getDataMapper().getString(MeetingId);
    }

    public void setMeetingId(String meetingId) {
        getDataMapper().setValue(MeetingId, meetingId);
    }

    /**
     * The invitee's attendee id.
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

    public String getResponse() {
        return getDataMapper().getString(Response);
    }

    public void setResponse(String response) {
        getDataMapper().setValue(Response, response);
    }

    /**
     * "1" once the owner has seen the answer, else "0" (never null).
     */
    public String getOwnerHasViewedResponse() {
        String viewed = getDataMapper().getString(OwnerHasViewedResponse);
        // saveLink compares this result with "1", so null, "0" and any other text all count as not
        // seen.
        return "1".equals(viewed) ? "1" : "0";
    }

    public void setOwnerHasViewedResponse(String viewed) {
        getDataMapper().setValue(OwnerHasViewedResponse, viewed);
    }
}
