package com.dralatix.conference.quickmeetings.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.myschedule.QMMyScheduleComponent;
import com.dralatix.conference.myschedule.model.QMMySchedule;
import com.dralatix.conference.quickmeetings.QMQuickMeetingsComponent;
import com.dralatix.conference.quickmeetings.dao.AttendeeMeetingsLinkDAO;
import com.dralatix.conference.quickmeetings.dao.MeetingDAO;
import com.dralatix.conference.quickmeetings.model.QMAttendeeMeetingsLink;
import com.dralatix.conference.quickmeetings.model.QMMeeting;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * The invitee's view of a meeting (extra "ID" = Meetings row id): title, owner, day, time,
 * location and the current answer, with Accept and Decline (decline asks for an optional
 * message). A cancelled meeting only offers OK, which clears it from the invitations.
 */
public class MeetingResponseActivity extends QMActionBarFragmentActivity {

    protected static final int DIALOG_DECLINE_MESSAGE = 301;
    protected static final int DIALOG_SENDING_PROGRESS = 302;

    private TextView mTitleTextView;
    private TextView mFromTextView;
    private TextView mDateTextView;
    private TextView mTimeTextView;
    private TextView mLocationTextView;
    private TextView mStatusTextView;
    private Button mAcceptButton;
    private Button mDeclineButton;

    private MeetingDAO mMeetingDAO;
    private AttendeeMeetingsLinkDAO mLinkDAO;
    private QMMeeting mMeeting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_response);

        QMQuickMeetingsComponent meetingsComponent = (QMQuickMeetingsComponent) qmComponent;
        mMeetingDAO = meetingsComponent.getMeetingDAO();
        mLinkDAO = meetingsComponent.getAttendeeMeetingsLinkDAO();
        mMeeting = mMeetingDAO.init(getIntent().getExtras().getLong("ID"));

        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mTitleTextView = (TextView) findViewById(R.id.meetingTitleTextView);
        mFromTextView = (TextView) findViewById(R.id.meetingFromTextView);
        mDateTextView = (TextView) findViewById(R.id.meetingDateTextView);
        mTimeTextView = (TextView) findViewById(R.id.meetingTimeTextView);
        mLocationTextView = (TextView) findViewById(R.id.meetingLocationTextView);
        mStatusTextView = (TextView) findViewById(R.id.meetingStatusTextView);
        mAcceptButton = (Button) findViewById(R.id.acceptButton);
        mDeclineButton = (Button) findViewById(R.id.declineButton);
    }

    private String getCurrentAttendeeId() {
        return qmQuickEvent.getQMUserManager().getUserAttendeeId();
    }

    private boolean isCancelled() {
        return QMMeeting.MEETING_STATUS.Cancelled.name().equals(mMeeting.getStatus());
    }

    @Override
    protected void bindContents() {
        TextUtility.setText(mTitleTextView, mMeeting.getTitle());
        TextUtility.setText(mLocationTextView, mMeeting.getLocation());

        String meetingDate = mMeeting.getMeetingDate();
        if (!TextUtils.isEmpty(meetingDate)) {
            meetingDate = DateTimeExtensions.convertDateStringFormat(meetingDate, "yyyy-MM-dd", "EEEE MMMM d");
        }
        TextUtility.setText(mDateTextView, meetingDate);

        try {
            String startTime = DateTimeExtensions.formatTime(Long.parseLong(mMeeting.getStartTime()), "h:mm a");
            String endTime = DateTimeExtensions.formatTime(Long.parseLong(mMeeting.getEndTime()), "h:mm a");
            TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
        } catch (NumberFormatException e) {
            TextUtility.setText(mTimeTextView, "");
        }

        TextUtility.setText(mFromTextView, L.getString(L.LABEL_INVITATION_FROM, getString(R.string.LABEL_INVITATION_FROM))
                + " " + getOwnerName());

        QMAttendeeMeetingsLink link = mLinkDAO.init(mMeeting.getMeetingId(), getCurrentAttendeeId());
        String status = isCancelled() ? QMMeeting.MEETING_STATUS.Cancelled.name() : link.getStatus();
        link.invalidate();
        TextUtility.setText(mStatusTextView, L.getString(mMeeting.MeetingResponseKey(status), getString(mMeeting.MeetingResponseStringId(status))));

        if (isCancelled()) {
            mAcceptButton.setVisibility(View.GONE);
            mDeclineButton.setText(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)));
            mDeclineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acknowledgeCancellation();
                }
            });
        } else {
            mAcceptButton.setText(L.getString(L.BUTTON_ACCEPT, getString(R.string.BUTTON_ACCEPT)));
            mDeclineButton.setText(L.getString(L.BUTTON_DECLINE, getString(R.string.BUTTON_DECLINE)));
            mAcceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendResponse(QMMeeting.MEETING_RESPONSE.Accepted.name(), "");
                }
            });
            mDeclineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ActivityUtility.isOnlineForAction(MeetingResponseActivity.this)) {
                        showDialog(DIALOG_DECLINE_MESSAGE);
                    } else {
                        ActivityUtility.showMissingInternetToast(MeetingResponseActivity.this);
                    }
                }
            });
        }
    }

    private String getOwnerName() {
        QMAttendeesComponent attendeesComponent = (QMAttendeesComponent) qmQuickEvent.getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
        if (attendeesComponent == null) {
            return "";
        }
        AttendeeDAO attendeeDAO = attendeesComponent.getQPAttendeeDAO();
        QMAttendee owner = attendeeDAO.init(mMeeting.getAttendeeId());
        String name = owner.exists() ? owner.getFullName() : "";
        owner.invalidate();
        return name;
    }

    @Override
    protected void styleViews() {
        TextUtility.setTextStylePrimary(mTitleTextView, styleSheet);
        TextUtility.setTextStyleSecondary(mFromTextView, styleSheet);
        TextUtility.setTextStyleSecondary(mDateTextView, styleSheet);
        TextUtility.setTextStyleSecondary(mTimeTextView, styleSheet);
        TextUtility.setTextStyleSecondary(mLocationTextView, styleSheet);
        TextUtility.setTextStyleSecondary(mStatusTextView, styleSheet);
    }

    private void sendResponse(String status, String message) {
        if (!ActivityUtility.isOnlineForAction(this)) {
            ActivityUtility.showMissingInternetToast(this);
            return;
        }
        showDialog(DIALOG_SENDING_PROGRESS);
        ((QMQuickMeetingsComponent) qmComponent).respondToMeeting(new QMCallback<Boolean>() {
            @Override
            public void done(final Boolean success, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog(DIALOG_SENDING_PROGRESS);
                        if (success != null && success) {
                            ActivityUtility.showShortToastMessage(MeetingResponseActivity.this,
                                    L.getString(L.ALERT_QUICKMEETINGS_RESPONSE_SENT_MESSAGE, getString(R.string.ALERT_QUICKMEETINGS_RESPONSE_SENT_MESSAGE)));
                            finish();
                        } else {
                            ActivityUtility.showShortToastMessage(MeetingResponseActivity.this,
                                    L.getString(L.ALERT_QUICKMEETINGS_UNABLE_TO_RESPOND_MESSAGE, getString(R.string.ALERT_QUICKMEETINGS_UNABLE_TO_RESPOND_MESSAGE)));
                        }
                    }
                });
            }
        }, mMeeting.getMeetingId(), status, message);
    }

    /**
     * Clears a cancelled meeting from the invitations and from My Schedule (on this device).
     */
    private void acknowledgeCancellation() {
        String me = getCurrentAttendeeId();
        QMAttendeeMeetingsLink link = mLinkDAO.init(mMeeting.getMeetingId(), me);
        if (link.exists()) {
            link.inActivate();
        }
        link.invalidate();
        QMMyScheduleComponent myScheduleComponent = (QMMyScheduleComponent) qmQuickEvent.getQMComponentsByName().get(QMMyScheduleComponent.getComponentName());
        if (myScheduleComponent != null && myScheduleComponent.getMyScheduleDAO() != null) {
            QMMySchedule entry = myScheduleComponent.getMyScheduleDAO().init(mMeeting.getMeetingId(), mMeetingDAO.getObjectTypeName(), me);
            try {
                if (entry.exists()) {
                    entry.inActivate();
                }
            } catch (Exception e) {
                QL.with(qmContext, this).e("Could not remove the cancelled meeting from My Schedule", e);
            }
            entry.invalidate();
        }
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DECLINE_MESSAGE:
                final EditText messageEditText = new EditText(this);
                messageEditText.setHint(L.getString(L.LABEL_ENTER_DECLINE_MESSAGE, getString(R.string.LABEL_ENTER_DECLINE_MESSAGE)));
                return new AlertDialog.Builder(this)
                        .setTitle(L.getString(L.LABEL_DECLINE_MEETING_TITLE, getString(R.string.LABEL_DECLINE_MEETING_TITLE)))
                        .setView(messageEditText)
                        .setPositiveButton(L.getString(L.BUTTON_DECLINE_MSG, getString(R.string.BUTTON_DECLINE_MSG)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String message = messageEditText.getText().toString();
                                messageEditText.setText("");
                                sendResponse(QMMeeting.MEETING_RESPONSE.Declined.name(), message);
                            }
                        })
                        .setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create();
            case DIALOG_SENDING_PROGRESS:
                return ActivityUtility.getProgressDialog(this, true,
                        L.getString(L.ALERT_SENDING_RESPONSE_MESSAGE, getString(R.string.ALERT_SENDING_RESPONSE_MESSAGE)));
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMeeting != null) {
            mMeeting.invalidate();
        }
    }
}
