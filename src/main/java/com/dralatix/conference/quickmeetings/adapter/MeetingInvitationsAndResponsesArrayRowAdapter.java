/*
 * Binds the rows of the meeting invitations tab into three text views and splits them into two
 * header groups. Whether a row is a response or an invitation depends only on whether the
 * meeting's owner attendee id equals the logged-in user's. bindContents stores the row's text
 * views in fields that the bind helpers and styleContents then use, so styling must follow binding
 * for the same row. Response rows look up the invitee's link, either by the joined link id or by
 * searching the meeting's links. Every DAO object read here is invalidated right after its values
 * are copied out.
 */
package com.dralatix.conference.quickmeetings.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.quickmeetings.QMQuickMeetingsComponent;
import com.dralatix.conference.quickmeetings.dao.AttendeeMeetingsLinkDAO;
import com.dralatix.conference.quickmeetings.model.QMAttendeeMeetingsLink;
import com.dralatix.conference.quickmeetings.model.QMMeeting;
import com.dralatix.conference13.R;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * Rows of the invitations tab: first the meetings other attendees invited the user to (title,
 * day and time, "from" owner), then the answers to the user's own meetings (invitee, answer and
 * message). Each group has its own header. Items are the joined Meetings/AttendeeMeetingLinks
 * rows of MeetingDAO.
 */
public class MeetingInvitationsAndResponsesArrayRowAdapter extends QMArrayViewHolderAdapter2<QMMeeting> {

    /**
     * Rows with the same header id share a header: invitations use 1, answers to the user's own
     * meetings 2.
     */
    private static final long HEADER_INVITATIONS = 1;
    private static final long HEADER_RESPONSES = 2;

    /**
     * Text views of the row bound last; styleContents reads these fields, so it only styles
     * correctly right after bindContents for that row.
     */
    private TextView mTopTextView;
    private TextView mCenterTextView;
    private TextView mBottomTextView;

    /**
     * Null when the event lacks the Attendees component; names then show as empty strings.
     */
    private AttendeeDAO mAttendeeDAO;
    /**
     * Null when the Quick Meetings component is missing; response rows then find no link and show
     * an empty invitee.
     */
    private AttendeeMeetingsLinkDAO mLinkDAO;
    /**
     * When null, isOwnMeeting is false for every row, so findResponseLink, reached only through
     * response rows, never sees it null.
     */
    private String mCurrentAttendeeId;
    private int mFirstVisiblePosition;

    public MeetingInvitationsAndResponsesArrayRowAdapter(Context context, QMQuickEvent qmQuickEvent, ArrayList<QMMeeting> meetings) {
        super(context, qmQuickEvent, meetings);
        mCurrentAttendeeId = qmQuickEvent.getQMUserManager().getUserAttendeeId();
        QMAttendeesComponent attendeesComponent = (QMAttendeesComponent) qmQuickEvent.getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
        if (attendeesComponent != null) {
            mAttendeeDAO = attendeesComponent.getQPAttendeeDAO();
        }
        QMQuickMeetingsComponent meetingsComponent = (QMQuickMeetingsComponent) qmQuickEvent.getQMComponentsByName().get(QMQuickMeetingsComponent.getComponentName());
        if (meetingsComponent != null) {
            mLinkDAO = meetingsComponent.getAttendeeMeetingsLinkDAO();
        }
    }

    /**
     * Remembers the first visible row (kept across list reloads by the fragment's scroll listener).
     */
    public void setVisiblePosition(int firstVisibleItem) {
        mFirstVisiblePosition = firstVisibleItem;
    }

    public int getVisiblePosition() {
        return mFirstVisiblePosition;
    }

    private boolean isOwnMeeting(QMMeeting meeting) {
        // The meeting's attendee id is its owner, so a match means the user created the meeting
        // and the row shows an invitee's answer.
        return mCurrentAttendeeId != null && mCurrentAttendeeId.equals(meeting.getAttendeeId());
    }

    @Override
    protected ViewHolder createRowViewHolder(View row) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.putViewFromParent(row, R.id.rowTextTop);
        viewHolder.putViewFromParent(row, R.id.rowTextCenter);
        viewHolder.putViewFromParent(row, R.id.rowTextBottom);
        return viewHolder;
    }

    @Override
    protected void bindContents(ViewHolder viewHolder, int position) {
        QMMeeting meeting = qList.get(position);
        mTopTextView = (TextView) viewHolder.get(R.id.rowTextTop);
        mCenterTextView = (TextView) viewHolder.get(R.id.rowTextCenter);
        mBottomTextView = (TextView) viewHolder.get(R.id.rowTextBottom);

        if (isOwnMeeting(meeting)) {
            bindResponse(meeting);
        } else {
            bindInvitation(meeting);
        }
    }

    private void bindInvitation(QMMeeting meeting) {
        TextUtility.setText(mTopTextView, meeting.getTitle());

        // An empty day and unreadable times give " ", which the trim below turns into an empty
        // line.
        String when = formatDay(meeting.getMeetingDate()) + " " + formatTimes(meeting);
        // Cancelled invitations keep their row and get a localized "cancelled" suffix after the
        // time.
        if (QMMeeting.MEETING_STATUS.Cancelled.name().equals(meeting.getStatus())) {
            when = when + " - " + L.getString(L.LABEL_CANCELLED, mContext.getString(R.string.LABEL_CANCELLED));
        }
        TextUtility.setText(mCenterTextView, when.trim());

        String from = L.getString(L.LABEL_INVITATION_FROM, mContext.getString(R.string.LABEL_INVITATION_FROM));
        TextUtility.setText(mBottomTextView, from + " " + getAttendeeName(meeting.getAttendeeId()));
    }

    private void bindResponse(QMMeeting meeting) {
        QMAttendeeMeetingsLink link = findResponseLink(meeting);
        // Values are copied out before the link is invalidated; with no link the invitee name is
        // empty and the status is null.
        String inviteeId = link != null ? link.getAttendeeId() : null;
        String status = link != null ? link.getStatus() : null;
        String response = link != null ? link.getResponse() : null;
        if (link != null) {
            link.invalidate();
        }

        TextUtility.setText(mTopTextView, getAttendeeName(inviteeId));
        String statusText = L.getString(meeting.MeetingResponseKey(status), mContext.getString(meeting.MeetingResponseStringId(status)));
        String label = L.getString(L.LABEL_INVITATION_RESPONSE, mContext.getString(R.string.LABEL_INVITATION_RESPONSE));
        TextUtility.setText(mCenterTextView, label + " " + statusText + ": " + meeting.getTitle());
        // The invitee's message is shown when there is one; otherwise the bottom line shows the
        // meeting day.
        TextUtility.setText(mBottomTextView, TextUtils.isEmpty(response) ? formatDay(meeting.getMeetingDate()) : response);
    }

    /**
     * The invitee link of a response row: the joined row's attendeeMeetingLinkId when the row
     * carries it, else the first unseen answer to the meeting.
     */
    private QMAttendeeMeetingsLink findResponseLink(QMMeeting meeting) {
        if (mLinkDAO == null) {
            return null;
        }
        // Joined rows may carry the link id column, which names the exact invitee link.
        String linkId = meeting.getDataMapper().getString(QMAttendeeMeetingsLink.AttendeeMeetingLinkId);
        if (!TextUtils.isEmpty(linkId)) {
            QMAttendeeMeetingsLink link = mLinkDAO.init(linkId);
            // A stale link id that no longer exists is released, and the search below runs
            // instead.
            if (link.exists()) {
                return link;
            }
            link.invalidate();
        }
        Cursor cursor = mLinkDAO.getAttendeeMeetingLinkForMeeting(meeting.getMeetingId());
        ArrayList<QMAttendeeMeetingsLink> links = mLinkDAO.convertToList(cursor);
        String foundInviteeId = null;
        for (QMAttendeeMeetingsLink link : links) {
            // Only Accepted or Declined count as answers; other statuses are skipped.
            boolean answered = QMMeeting.MEETING_RESPONSE.Accepted.name().equals(link.getStatus())
                    || QMMeeting.MEETING_RESPONSE.Declined.name().equals(link.getStatus());
            // The first matching link in cursor order wins: answered, not yet seen by the owner
            // ("0") and not the user's own link. The loop still runs to the end so that every link
            // is invalidated.
            if (foundInviteeId == null && answered && "0".equals(link.getOwnerHasViewedResponse())
                    && !mCurrentAttendeeId.equals(link.getAttendeeId())) {
                foundInviteeId = link.getAttendeeId();
            }
            link.invalidate();
        }
        // Closed only after the links have been converted.
        cursor.close();
        // Loads a fresh link by meeting and invitee id, which bindResponse invalidates; null when
        // no unseen answer was found.
        return foundInviteeId == null ? null : mLinkDAO.init(meeting.getMeetingId(), foundInviteeId);
    }

    private String getAttendeeName(String attendeeId) {
        if (mAttendeeDAO == null || TextUtils.isEmpty(attendeeId)) {
            return "";
        }
        QMAttendee attendee = mAttendeeDAO.init(attendeeId);
        // An attendee id with no row gives an empty name instead of failing.
        String name = attendee.exists() ? attendee.getFullName() : "";
        attendee.invalidate();
        return name;
    }

    private static String formatDay(String meetingDate) {
        // "EEEE MMMM d" renders, for example, "Tuesday March 4".
        return TextUtils.isEmpty(meetingDate) ? "" : DateTimeExtensions.formatDateString(meetingDate, "EEEE MMMM d");
    }

    private static String formatTimes(QMMeeting meeting) {
        try {
            // Times are stored as numeric strings; a missing or non-numeric value makes
            // Long.parseLong throw, and the time range is then left out.
            return DateTimeExtensions.formatTime(Long.parseLong(meeting.getStartTime()), "h:mm a")
                    + " - " + DateTimeExtensions.formatTime(Long.parseLong(meeting.getEndTime()), "h:mm a");
        } catch (NumberFormatException e) {
            return "";
        }
    }

    @Override
    protected void styleContents(ViewHolder viewHolder) {
        TextUtility.setTextStylePrimary(mTopTextView, styleSheet);
        TextUtility.setTextStyleSecondary(mCenterTextView, styleSheet);
        TextUtility.setTextStyleSecondary(mBottomTextView, styleSheet);
    }

    @Override
    protected int getLayoutByViewType(int viewType) {
        // Every view type uses the same generic layout with top, center and bottom text.
        return R.layout.list_generic_header;
    }

    @Override
    public long getHeaderId(int position) {
        // Must agree with getHeaderViewText, which uses the same ownership test to pick the group
        // title.
        return isOwnMeeting(qList.get(position)) ? HEADER_RESPONSES : HEADER_INVITATIONS;
    }

    @Override
    protected String getHeaderViewText(int position) {
        if (isOwnMeeting(qList.get(position))) {
            return L.getString(L.LABEL_INVITE_RESPONSES_TITLE, mContext.getString(R.string.LABEL_INVITE_RESPONSES_TITLE));
        }
        return L.getString(L.LABEL_MEETING_INVITES_TITLE, mContext.getString(R.string.LABEL_MEETING_INVITES_TITLE));
    }
}
