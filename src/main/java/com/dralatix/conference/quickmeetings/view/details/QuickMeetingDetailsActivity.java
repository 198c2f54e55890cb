/*
 * Shows one meeting, loaded by the "ID" long extra: its title, location, formatted date, time
 * range, and a list of invitees built from attendee-meeting links. While binding and when online,
 * accepted or declined responses not yet marked as viewed are marked "1" and saved locally. The
 * cancel button opens a confirm dialog when online. Yes sends an edit to Cancelled through the
 * quick-meetings component, shows a progress dialog and blocks the back key until the callback
 * returns. On success the meeting is saved as Cancelled and a success dialog appears, whose OK
 * removes the meeting from the user's schedule and closes the screen. On failure a toast is shown
 * and back works again.
 */
package com.dralatix.conference.quickmeetings.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.myschedule.QMMyScheduleComponent;
import com.dralatix.conference.myschedule.dao.MyScheduleDAO;
import com.dralatix.conference.myschedule.model.QMMySchedule;
import com.dralatix.conference.quickmeetings.QMQuickMeetingsComponent;
import com.dralatix.conference.quickmeetings.adapter.QuickMeetingHeaderAdapter;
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

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class QuickMeetingDetailsActivity extends QMActionBarFragmentActivity {

    /**
     * Ids for showDialog and onCreateDialog. They only need to differ from each other and from ids
     * that the superclass handles.
     */
    private static final int DIALOG_CANCEL_CONFIRM = 55;
    private static final int DIALOG_CANCEL_SUCCESS = 56;
    private static final int DIALOG_CANCEL_PROGRESS = 57;

    private MeetingDAO mMeetingDAO;
    private MyScheduleDAO mMyScheduleDAO;
    private AttendeeMeetingsLinkDAO mAMDAO;
    private AttendeeDAO mAttendeesDAO;

    private QMMeeting mMeeting;

    private TextView mTitleTextView;
    private TextView mLocationTextView;
    private TextView mDateTextView;
    private TextView mTimeTextView;

    private ListView mAttendeesListView;

    private Button mCancelButton;

    /**
     * Kept as a field so onDestroy can close it; it stays open while the screen is shown.
     */
    private Cursor attendeeMeetingCursor;
    private QuickMeetingHeaderAdapter mArrayAdapter;

    /**
     * False while a cancel request is in flight; onKeyDown swallows the back key then.
     */
    private boolean isBackActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quickmeeting_details);

        // The meeting DAO is required. The my-schedule and attendee DAOs stay null when their
        // components are not registered by name.
        mMeetingDAO = ((QMQuickMeetingsComponent)qmComponent).getMeetingDAO();
        QMMyScheduleComponent myScheduleComponent=  (QMMyScheduleComponent)qmComponent.getQMQuickEvent().getQMComponentsByName().get(QMMyScheduleComponent.getComponentName());
        if(myScheduleComponent != null){
            mMyScheduleDAO = myScheduleComponent.getMyScheduleDAO();
        }
        QMAttendeesComponent attendeesComponent = (QMAttendeesComponent)qmComponent.getQMQuickEvent().getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
        if(attendeesComponent != null){
            mAttendeesDAO = attendeesComponent.getQPAttendeeDAO();
        }

        // The intent must carry extras. A missing "ID" key gives 0 from getLong, which is then
        // passed to init.
        long _id = getIntent().getExtras().getLong("ID");
        mMeeting = mMeetingDAO.init(_id);

        mAMDAO = ((QMQuickMeetingsComponent)qmComponent).getAttendeeMeetingsLinkDAO();

        // Views are looked up first because bindContents writes into them; styleViews then colours
        // the same views.
        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mTitleTextView = ((TextView)findViewById(R.id.meetingTitleTextView));
        mLocationTextView = ((TextView)findViewById(R.id.meetingLocationTextView));
        mDateTextView = ((TextView)findViewById(R.id.meetingDateTextView));
        mTimeTextView = ((TextView)findViewById(R.id.meetingTimeTextView));
        mAttendeesListView = (ListView)findViewById(R.id.attendeeListView);
        mCancelButton = (Button)findViewById(R.id.cancelButton);
        // Back starts enabled and is disabled only from the confirm dialog's yes button.
        isBackActive = true;
    }

    @Override
    protected void bindContents() {

        mCancelButton.setText(L.getString(L.BUTTON_CANCEL_MEETING, this.getString(R.string.BUTTON_CANCEL_MEETING)));
        TextUtility.setText(mTitleTextView, mMeeting.getTitle());
        TextUtility.setText(mLocationTextView, mMeeting.getLocation());

        String meetingDate = mMeeting.getMeetingDate();
        if (!TextUtils.isEmpty(meetingDate)) {
            // Converts a year-month-day string into weekday, month name and day of month, without
            // the year. An empty or null date is shown unchanged.
            meetingDate = DateTimeExtensions.convertDateStringFormat(meetingDate, "yyyy-MM-dd", "EEEE MMMM d");
        }
        TextUtility.setText(mDateTextView, meetingDate);

        // Start and end times are stored as numeric strings and parsed to long, so a non-numeric
        // value throws NumberFormatException. Both are shown as 12-hour times with AM/PM, joined
        // by " - ".
        String startTime = DateTimeExtensions.formatTime(Long.parseLong(mMeeting.getStartTime()), "h:mm a");
        String endTime = DateTimeExtensions.formatTime(Long.parseLong(mMeeting.getEndTime()), "h:mm a");
        TextUtility.setText(mTimeTextView,startTime + " - " + endTime);

        //Get any attendees for the given meeting object
        attendeeMeetingCursor = mAMDAO.getAttendeeMeetingLinkForMeeting(mMeeting.getMeetingId());
        // The list is built from the cursor, and the cursor itself remains in
        // attendeeMeetingCursor.
        ArrayList<QMAttendeeMeetingsLink> listOfAttendeeMeetingLinks = mAMDAO.convertToList(attendeeMeetingCursor);

        Hashtable<String, Object> contents = new Hashtable<String, Object>();
        // The adapter receives a single section whose key is the localized invitees title.
        contents.put(L.getString(L.LABEL_INVITEES_TITLE, this.getString(R.string.LABEL_INVITEES_TITLE)),listOfAttendeeMeetingLinks);
        // True makes the acknowledgement a local save only; false would instead send one
        // web-service request per qualifying link.
        boolean shouldAcknowledgeLocally = true;
        sendMeetingResponseAcknowledgement(listOfAttendeeMeetingLinks, shouldAcknowledgeLocally);
        mArrayAdapter = new QuickMeetingHeaderAdapter(this, mMeetingDAO, mAttendeesDAO, getQMQuickEvent().getQPicContext(), styleSheet, R.layout.list_generic_header, 0, contents, true, mAttendeesListView);
        mAttendeesListView.setAdapter(mArrayAdapter);

        ActivityUtility.isOnline(this);

        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Offline, the tap does nothing; online, it shows the confirm dialog, and the
                // cancel request is sent only after yes.
                if (ActivityUtility.isOnlineForAction(QuickMeetingDetailsActivity.this)) {
                    showDialog(QuickMeetingDetailsActivity.DIALOG_CANCEL_CONFIRM);
                }
            }
        });

    }

    /**
     * Does nothing when offline. Otherwise it walks every link, skipping those whose owner-viewed
     * flag is already "1" and those whose status is neither Accepted nor Declined. For each
     * remaining link it either sets the flag to "1" and saves locally, or asks the web service to
     * record the read. A failed save is logged and the loop continues with the next link.
     */
    private void sendMeetingResponseAcknowledgement(ArrayList<QMAttendeeMeetingsLink> listOfAttendeeMeetingLinks, boolean shouldAcknowledgeLocally){
        if(ActivityUtility.isOnline(this)) {
            Cursor c = mAMDAO.getAttendeeMeetingLinkForMeeting(mMeeting.getMeetingId());
            Iterator<QMAttendeeMeetingsLink> attendeeIt = listOfAttendeeMeetingLinks.iterator();

            while (attendeeIt.hasNext()) {
                QMAttendeeMeetingsLink link = attendeeIt.next();
                String meetingResponse = link.getStatus();
                if (!link.getOwnerHasViewedResponse().equals("1")) {
                    // Statuses are compared with the enum constant names, so any other status,
                    // such as a pending one, is left unacknowledged.
                    if (QMMeeting.MEETING_RESPONSE.Accepted.name().equals(meetingResponse) || QMMeeting.MEETING_RESPONSE.Declined.name().equals(meetingResponse)) {

                        if (shouldAcknowledgeLocally) {
                            link.setOwnerHasViewedResponse("1");
                            try {
                                link.save();
                            } catch (Exception e) {
                                QL.with(qmContext, this).e("Error saving ackMeeting response ", e);
                            }

                        } else {
                            ((QMQuickMeetingsComponent) qmComponent).ownerHasReadMeetingResponse(getAckMeetingResponseWSCallback(link), mMeeting.getMeetingId(), link.getAttendeeId(), "1");
                        }
                    }
                }
            }
            c.close();
        }
    }

    /**
     * Used on the web-service path. On success it sets the owner-viewed flag, saves the link and
     * shows a toast on the UI thread, because done may run off the main thread. On failure the
     * link is left unchanged.
     */
    private QMCallback<Boolean> getAckMeetingResponseWSCallback(final QMAttendeeMeetingsLink meetingLink) {
        QMCallback<Boolean> ackMeetingResponseWSCallback = new QMCallback<Boolean>(){
            @Override
            public void done(Boolean success, final Exception e) {
                if(success){
                    meetingLink.setOwnerHasViewedResponse("1");
                    try {
                        meetingLink.save();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivityUtility.showShortToastMessage(QuickMeetingDetailsActivity.this, "Response acknowledged.");
                            }
                        });
                    } catch (Exception e1) {
                        QL.with(qmContext, this).e("Error parsing ackMeeting response ", e1);
                    }
                 }
            }
        };

        return ackMeetingResponseWSCallback;
    }

    /**
     * Both outcomes re-enable back and dismiss the progress dialog on the UI thread. Success also
     * shows the success dialog and marks the meeting Cancelled locally; failure shows a toast
     * instead.
     */
    private QMCallback<Boolean> cancelMeetingCallback(){
        QMCallback<Boolean> callback = new QMCallback<Boolean>() {

            @Override
            public void done(Boolean success, Exception error) {
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isBackActive = true;
                            dismissDialog(DIALOG_CANCEL_PROGRESS);
                            showDialog(DIALOG_CANCEL_SUCCESS);
                            // The local status is changed only after the server reports success,
                            // and a failed save is printed and otherwise ignored.
                            mMeeting.setStatus(QMMeeting.MEETING_STATUS.Cancelled.name());

                            try {
                                mMeeting.save();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isBackActive = true;
                            ActivityUtility.showShortToastMessage(QuickMeetingDetailsActivity.this, L.getString(L.ALERT_QUICKMEETINGS_UNABLE_TO_CANCEL_MESSAGE, QuickMeetingDetailsActivity.this.getString(R.string.ALERT_QUICKMEETINGS_UNABLE_TO_CANCEL_MESSAGE)));
                            dismissDialog(DIALOG_CANCEL_PROGRESS);
                        }
                    });
                }
            }

        };

        return callback;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;
        Dialog alertDialog;

        switch (id) {
            case DIALOG_CANCEL_CONFIRM:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(L.getString(L.ALERT_QUESTION_CANCEL_MEETING_MESSAGE, this.getString(R.string.ALERT_QUESTION_CANCEL_MEETING_MESSAGE)))
                        .setCancelable(false).setTitle(L.getString(L.BUTTON_CANCEL, this.getString(R.string.BUTTON_CANCEL)))
                        .setPositiveButton(L.getString(L.ALERT_YES, this.getString(R.string.ALERT_YES)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface _dialog, int id) {

                                // Back is disabled before the request is sent and stays so until
                                // cancelMeetingCallback restores it on either outcome.
                                isBackActive = false;

                                ((QMQuickMeetingsComponent)qmComponent).editMeeting(
                                        cancelMeetingCallback(),
                                        mMeeting.getMeetingId(),
                                        QMMeeting.MEETING_STATUS.Cancelled.name(),
                                        qmQuickEvent.getQMUserManager().getUserAttendeeId());
                                // The confirm dialog closes first; the progress dialog then stays
                                // up until the callback dismisses it.
                                _dialog.cancel();
                                showDialog(DIALOG_CANCEL_PROGRESS);
                            }
                        })
                        .setNegativeButton(L.getString(L.ALERT_NO, this.getString(R.string.ALERT_NO)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                alertDialog = builder.create();
                break;
            case DIALOG_CANCEL_SUCCESS:

                builder = new AlertDialog.Builder(this);
                builder.setMessage(L.getString(L.ALERT_QUICKMEETINGS_CONFIRM_CANCEL_MESSAGE, this.getString(R.string.ALERT_QUICKMEETINGS_CONFIRM_CANCEL_MESSAGE)))
                        .setCancelable(false)
                        .setPositiveButton(L.getString(L.BUTTON_OK, this.getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface _dialog, int id) {

                                // Removes this meeting from the current attendee's schedule if it
                                // is there, then closes the screen. The schedule step is skipped
                                // when mMyScheduleDAO is null.
                                QMMySchedule ms = mMyScheduleDAO == null ? null : mMyScheduleDAO.init(mMeeting.getMeetingId(), mMeetingDAO.getObjectTypeName(), getQMQuickEvent().getQMUserManager().getUserAttendeeId());
                                try {
                                    // Only an existing schedule entry is deactivated. Any
                                    // exception is printed, and the screen still closes.
                                    if (ms != null && ms.exists()) {
                                        ms.inActivate();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dismissDialog(DIALOG_CANCEL_PROGRESS);
                                // Closes the details screen once the user has acknowledged the
                                // cancellation.
                                finish();

                            }
                        });
                alertDialog = builder.create();
                break;
            case DIALOG_CANCEL_PROGRESS:
                //show progress bar
                alertDialog = ActivityUtility.getProgressDialog(this,
                        true,
                        L.getString(L.ALERT_CANCELLING, this.getString(R.string.ALERT_CANCELLING)));
                break;
            default:
                // Any other id is handled by the superclass.
                alertDialog = super.onCreateDialog(id);
                break;
        }

        return alertDialog;
    }

    @Override
    protected void styleViews() {
        // The title uses the stylesheet's primary colour; location, date and time use the
        // secondary colour.
        TextUtility.setTextColor(mTitleTextView, styleSheet.getPrimaryColor());
        TextUtility.setTextColor(mLocationTextView, styleSheet.getSecondaryColor());
        TextUtility.setTextColor(mDateTextView, styleSheet.getSecondaryColor());
        TextUtility.setTextColor(mTimeTextView, styleSheet.getSecondaryColor());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key while a cancel is in flight. Every other key, and
        // back otherwise, goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isBackActive) {
                return true;
            }
        }
        return (super.onKeyDown(keyCode, event));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the meeting model and the cursor opened in bindContents; both are null-checked.
        if (mMeeting != null) {
            mMeeting.invalidate();
        }

        if (attendeeMeetingCursor != null) {
            attendeeMeetingCursor.close();
        }
    }

    @Override
    protected String getAnalyticsViewKey() {
        // Fixed analytics key reported for this screen.
        return "details";
    }
}
