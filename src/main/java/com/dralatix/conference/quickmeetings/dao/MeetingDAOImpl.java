/*
 * Builds QMMeeting objects and runs the meeting queries of the UserInfoDB database, most of them
 * over Meetings inner-joined with AttendeeMeetingLinks on meetingId. For one attendee it finds
 * meetings they own or have joined, accepted meetings, invites that still need an answer, and
 * invitee responses the owner has not seen. The two count methods run the invite and response
 * queries, read the row count and close the cursor. Attendee ids written into raw where strings
 * first pass through escapeSqlValue. All cursor-returning methods leave closing to the caller.
 */
package com.dralatix.conference.quickmeetings.dao;

import android.database.Cursor;

import com.dralatix.conference.quickmeetings.model.QMMeeting;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public class MeetingDAOImpl extends MeetingDAO {

    public MeetingDAOImpl(QMContext qmContext, QMLocaleAccessor QMLocaleAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, QMLocaleAccessor, databaseManager);
    }

    @Override
    public QMMeeting init() {
        return new QMMeeting(getDbContext(), getDBManager());
    }

    @Override
    public QMMeeting init(Cursor cursor) {
        return new QMMeeting(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMMeeting init(Cursor cursor, int index) {
        return new QMMeeting(getDbContext(), getDBManager(), cursor, index);
    }

    @Override
    public QMMeeting init(String objectId) {
        return new QMMeeting(getDbContext(), getDBManager(), objectId);
    }

    @Override
    public QMMeeting init(long _id) {
        return new QMMeeting(getDbContext(), getDBManager(), _id);
    }

    @Override
    public Cursor getListingData() {
        // Lists only meetings whose qmActive is 1.
        Cursor c = createQuery(getDbContext(),"UserInfoDB")
                .setSelect("*")
                .setFrom("Meetings")
                .setWhereClause("qmActive", "1")
                .setOrderBy("")
                .execute();
        return c;
    }

    @Override
    public Cursor getAllOwnedMeetingsByAttendeeId(String attendeeId){

        // Keeps a row when the attendee owns the meeting, or when the attendee's own link is
        // neither Declined nor Pending. Because of the inner join each row is one meeting-link
        // pair, so an owned meeting comes back once for each of its active links.
        String combinedWhere = String.format("(Meetings.attendeeId = '%s' OR (AttendeeMeetingLinks.attendeeId = '%s' AND AttendeeMeetingLinks.status <> '%s' AND AttendeeMeetingLinks.status <> '%s'))",
                escapeSqlValue(attendeeId), escapeSqlValue(attendeeId),
                QMMeeting.MEETING_RESPONSE.Declined,
                QMMeeting.MEETING_RESPONSE.Pending);

       // On top of that filter, the link and the meeting must both be active and the meeting must
       // be Activated; rows are ordered by meetingDate.
       return createQuery(getDbContext(),"UserInfoDB")
                .setSelect("*")
                .setFrom("Meetings")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN,"AttendeeMeetingLinks", "meetingId")
                .setWhereClause("AttendeeMeetingLinks.qmActive", "1")
                .setWhereClause("Meetings.qmActive", "1")
                .setWhereClause("Meetings.status", QMMeeting.MEETING_STATUS.Activated.name())
                .setWhere(combinedWhere)
                .setOrderBy("meetingDate")
                .execute();
    }

    @Override
    public Cursor getMeetingsWithAttendeeId(String attendeeId) {

        // Returns every link row for the attendee, with no filter on active flags or statuses.
        Cursor meetings =  createQuery(getDbContext(),"UserInfoDB")
                .setSelect("*")
                .setFrom("Meetings")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN,"AttendeeMeetingLinks", "meetingId")
                .setWhereClause("AttendeeMeetingLinks.attendeeId", attendeeId)
                .setOrderBy("meetingDate")
                .execute();

        return meetings;
    }

    @Override
    public Cursor getMeetingsAcceptedAndActiveWithAttendeeId(String attendeeId) {

        // Keeps meetings the attendee is linked to or owns, where the meeting is not Cancelled and
        // the link is Accepted; rows are ordered by date, start time and end time.
        Cursor meetings =  createQuery(getDbContext(),"UserInfoDB")
                .setSelect("*")
                .setFrom("Meetings")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN,"AttendeeMeetingLinks", "meetingId")
                .setWhere("(AttendeeMeetingLinks.attendeeId = '" + escapeSqlValue(attendeeId) + "' or Meetings.attendeeId = '" + escapeSqlValue(attendeeId) + "')")
                .setWhere("Meetings.status <> '" + QMMeeting.MEETING_STATUS.Cancelled.name() + "'")
                .setWhere("AttendeeMeetingLinks.status", QMMeeting.MEETING_RESPONSE.Accepted.name())
                .setOrderBy("meetingDate", "startTime", "endTime")
                .execute();

        return meetings;
    }

    @Override
    public Cursor getMeetingInvitesForAttendee(String attendeeId) {

        // Covers meetings the attendee does not own. Example: an Activated meeting with the
        // attendee's link Pending is kept; a Cancelled meeting with the link Accepted or
        // CancelPending is kept; an Activated meeting with the link Accepted is dropped.
        String whereClause = String.format("Meetings.attendeeId != '%s' AND AttendeeMeetingLinks.attendeeId = '%s' AND ((Meetings.status = '%s' AND AttendeeMeetingLinks.status = '%s') OR (Meetings.status = '%s' AND (AttendeeMeetingLinks.status = '%s' OR AttendeeMeetingLinks.status = '%s')))",
                escapeSqlValue(attendeeId), escapeSqlValue(attendeeId),
                QMMeeting.MEETING_STATUS.Activated.name(),
                QMMeeting.MEETING_RESPONSE.Pending.name(),
                QMMeeting.MEETING_STATUS.Cancelled.name(),
                QMMeeting.MEETING_RESPONSE.Accepted.name(),
                QMMeeting.MEETING_RESPONSE.CancelPending.name()
        );

        // The attendee filter is applied again as a plain clause, and only active links are kept;
        // rows are ordered by date, start time and title.
        Cursor meetings =  createQuery(getDbContext(),"UserInfoDB")
                .setSelect("*")
                .setFrom("Meetings")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN,"AttendeeMeetingLinks", "meetingId")
                .setWhere(whereClause)
                .setWhereClause("AttendeeMeetingLinks", "attendeeId", attendeeId)
                .setWhereClause("AttendeeMeetingLinks", "qmActive", "1")
                .setOrderBy("meetingDate", "startTime", "title")
                .execute();

        return meetings;
    }

    @Override
    public int getNumberOfUnansweredInvites(String attendeeId) {
        int numberOfInvites = 0;
        // A null cursor gives 0; otherwise the row count is read and the cursor is closed before
        // returning.
        Cursor cursor = getMeetingInvitesForAttendee(attendeeId);
        if (cursor == null) {
            return numberOfInvites;
        }
        numberOfInvites = cursor.getCount();
        cursor.close();

        return numberOfInvites;
    }

    @Override
    public int getNumberOfUnseenResponsesForAttendee(String attendeeId) {
        int numberOfResponses = 0;
        // Same pattern as the invite count, applied to the unseen-response query.
        Cursor cursor = getMeetingInviteResponseForOwnerAttendee(attendeeId);
        if (cursor == null) {
            return numberOfResponses;
        }
        numberOfResponses = cursor.getCount();
        cursor.close();

        return numberOfResponses;
    }


    // Invitee responses to active meetings owned by the attendee that the owner hasn't viewed yet
    @Override
    public Cursor getMeetingInviteResponseForOwnerAttendee(String attendeeId) {

        // Keeps meetings the attendee owns that are Activated, where another attendee's link is
        // Accepted or Declined.
        String combinedWhere = String.format("(Meetings.attendeeId = '%s' AND AttendeeMeetingLinks.attendeeId != '%s' AND Meetings.status = '%s' AND (AttendeeMeetingLinks.status = '%s' OR AttendeeMeetingLinks.status = '%s'))",
                escapeSqlValue(attendeeId), escapeSqlValue(attendeeId),
                QMMeeting.MEETING_STATUS.Activated.name(),
                QMMeeting.MEETING_RESPONSE.Accepted.name(),
                QMMeeting.MEETING_RESPONSE.Declined.name());


        // Only active rows whose ownerHasViewedResponse is 0 are kept, and DISTINCT drops
        // identical result rows.
        return  createQuery(getDbContext(),"UserInfoDB")
                .setSelect("*")
                .addDistinct()
                .setFrom("Meetings")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN,"AttendeeMeetingLinks", "meetingId")
                .setWhereClause("AttendeeMeetingLinks.qmActive", "1")
                .setWhereClause("Meetings.qmActive", "1")
                .setWhereClause("AttendeeMeetingLinks.ownerHasViewedResponse", "0")
                .setWhere(combinedWhere)
                .setOrderBy("meetingDate", "startTime", "title")
                .execute();

    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSqlValue(String value) {
        // A null value stays null; a'b becomes a''b, so the quote cannot end the SQL literal
        // early.
        return value == null ? null : value.replace("'", "''");
    }
}
