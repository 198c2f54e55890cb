package com.dralatix.conference.quickmeetings.dao;

import android.database.Cursor;

import com.dralatix.conference.quickmeetings.model.QMMeeting;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.data.QMObjectTypeNameProvider;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Data access for quick meetings (UserInfoDB.Meetings joined with AttendeeMeetingLinks).
 * Cursors are handed back open; the caller closes them.
 */
public abstract class MeetingDAO extends QMBaseDAO<QMMeeting> implements QMObjectTypeNameProvider {

    public MeetingDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, localeAccessor, databaseManager);
    }

    /**
     * The MySchedules objectType of meeting entries.
     */
    @Override
    public String getObjectTypeName() {
        return "Meetings";
    }

    public abstract Cursor getAllOwnedMeetingsByAttendeeId(String attendeeId);

    public abstract Cursor getMeetingsWithAttendeeId(String attendeeId);

    public abstract Cursor getMeetingsAcceptedAndActiveWithAttendeeId(String attendeeId);

    public abstract Cursor getMeetingInvitesForAttendee(String attendeeId);

    public abstract int getNumberOfUnansweredInvites(String attendeeId);

    public abstract int getNumberOfUnseenResponsesForAttendee(String attendeeId);

    public abstract Cursor getMeetingInviteResponseForOwnerAttendee(String attendeeId);

    /**
     * The stored meeting with this meetingId, active or not. Never null; exists() is false when
     * there is none.
     */
    public QMMeeting findMeeting(String meetingId) {
        Cursor cursor = createQuery(getDbContext(), "UserInfoDB")
                .setSelect("*")
                .setFrom(QMMeeting.TABLE_NAME)
                .setWhereClause(QMMeeting.MeetingId, meetingId)
                .execute();
        return init(cursor);
    }
}
