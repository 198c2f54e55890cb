package com.dralatix.conference.quickmeetings.service;

import com.dralatix.quickstart.configuration.QMCallback;

import java.util.ArrayList;

/**
 * Server side of quick meetings. Every call reports through its callback; on failure the
 * exception is non-null.
 */
public interface QuickMeetingsNetworkHelper {

    /**
     * Downloads the meetings and invitee links of the user changed since the last sync, stores
     * them and brings the meeting entries of My Schedule up to date.
     */
    void getMeetings(QMCallback<Boolean> callback);

    /**
     * startTime/endTime in Unix seconds, meetingDate "yyyy-MM-dd".
     */
    void createMeeting(QMCallback<Boolean> callback, String title, String description, String location,
                       String meetingDate, long startTime, long endTime, String status,
                       ArrayList<String> inviteeAttendeeIds, String ownerAttendeeId, String meetingType);

    void editMeeting(QMCallback<Boolean> callback, String meetingId, String status, String attendeeId);

    /**
     * The invitee's answer: status is a MEETING_RESPONSE name (Accepted or Declined), response a
     * free text.
     */
    void respondToMeeting(QMCallback<Boolean> callback, String meetingId, String status, String response);

    void ownerHasReadMeetingResponse(QMCallback<Boolean> callback, String meetingId, String inviteeAttendeeId, String viewed);
}
