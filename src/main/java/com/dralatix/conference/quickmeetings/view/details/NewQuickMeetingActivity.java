/*
 * A screen for composing a quick meeting: a title, a location, start and end dates and times, and
 * attendees chosen from an autocomplete list. onCreate looks up the views, styles them, and fills
 * in defaults that start 30 minutes and end 60 minutes from now. The four date and time buttons
 * open picker dialogs, and their callbacks write the chosen values back through setDate and
 * setTime into shared string fields. Each attendee name picked from the suggestions is recorded in
 * a name-to-ID map, which is checked against the text field at send time. The send menu item
 * validates the input, checks connectivity and login, and then passes the meeting to the quick
 * meetings component. A progress dialog stays up until the component's callback reports success or
 * failure.
 */
package com.dralatix.conference.quickmeetings.view.details;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.quickmeetings.QMQuickMeetingsComponent;
import com.dralatix.conference.quickmeetings.model.QMMeeting;
import com.dralatix.conference13.R;
import com.dralatix.core.conference.container.QMContainerComponent;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.model.QMMySnapEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;

public class NewQuickMeetingActivity extends QMActionBarFragmentActivity{

    /**
     * These IDs are passed to showDialog and matched in onCreateDialog, so they only need to
     * differ from one another.
     */
    private static final int FROM_DATE_DIALOG = 1;
    private static final int FROM_TIME_DIALOG = 2;
    private static final int TO_DATE_DIALOG = 3;
    private static final int TO_TIME_DIALOG = 4;
    private static final int DIALOG_INVITE_PROGRESS = 897;
    private static final int DIALOG_INVITE_SENT = 898;

    private Button mFromDateButton;
    private Button mFromTimeButton;
    private Button mToDateButton;
    private Button mToTimeButton;

    private TextView mFromLabelTextView;
    private TextView mToLabelTextView;
    private EditText mTitleEditText;
    private EditText mLocationEditText;
    private MultiAutoCompleteTextView mWhoMultiAutoCompleteTextView;
    /**
     * The start date as built by setDate ends with a space, so appending mStartTime gives the
     * "yyyy-MM-dd time" string that isSelectedTimeValid parses and addNewMeeting sends.
     */
    private String mStartDate;
    /**
     * Holds the start time in the device's current time format, as written by setTime;
     * onCreateDialog parses it back with the same format to set up the time picker.
     */
    private String mStartTime;
    private String mEndDate;
    private String mEndTime;

    /**
     * Maps each full name to an attendee ID, filled from the launching intent and from every
     * suggestion picked. The map is never cleared, so prepareAttendeeIdsForSend drops names the
     * user has since deleted from the text.
     */
    private Map<String, String> mNamesToAttendeeIdsMap = new HashMap<String, String>();

    private QMAttendeesComponent mQPAttendeesComponent;
    private AttendeeDAO mAttendeeDAO;

    /**
     * Filled by the generated adapter during inject(this) in setupActivity; in this class only
     * getSnapEventDates reads it.
     */
    @Inject QMMultiEventManager QMMultiEventmanager;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.new_quickmeeting);
        // setupActivity must run first because styleViews and bindContents use the views and the
        // DAO it looks up.
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    protected void setupActivity(){
        super.setupActivity();
        inject(this);
        // Looks up the current event's attendees component by its registered name and casts it.
        // Its DAO backs the suggestions, the preselected attendee and every cursor-to-attendee
        // conversion.
        mQPAttendeesComponent = (QMAttendeesComponent) qmComponent.getQMQuickEvent().getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
        mAttendeeDAO = mQPAttendeesComponent.getQPAttendeeDAO();

        mFromLabelTextView = (TextView)findViewById(R.id.fromLabel);
        mToLabelTextView = (TextView)findViewById(R.id.toLabel);

        mFromDateButton = (Button) findViewById(R.id.fromDateButton);
        mFromTimeButton = (Button) findViewById(R.id.fromTimeButton);
        mToDateButton = (Button) findViewById(R.id.toDateButton);
        mToTimeButton = (Button) findViewById(R.id.toTimeButton);

        mTitleEditText = (EditText)findViewById(R.id.titleEditText);
        mLocationEditText = (EditText)findViewById(R.id.locationEditText);

        mWhoMultiAutoCompleteTextView = (MultiAutoCompleteTextView) findViewById(R.id.whoMultiAutoCompleteTextView);
        // Before Honeycomb the attendee field's text colour is forced to black; later versions
        // keep the theme's colour.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            mWhoMultiAutoCompleteTextView.setTextColor(Color.BLACK);
        }
        setLoadingProgressBarVisible(false);
    }

    @Override
    protected void bindContents(){

        TextUtility.setText(mFromLabelTextView, L.getString(L.LABEL_STARTS,  getString(R.string.LABEL_STARTS)));
        TextUtility.setText(mToLabelTextView, L.getString(L.LABEL_ENDS,  getString(R.string.LABEL_ENDS)));

        mWhoMultiAutoCompleteTextView.setHint(L.getString(L.HEADING_INVITE_ATTENDEES,  getString(R.string.HEADING_INVITE_ATTENDEES)));
        mTitleEditText.setHint(L.getString(L.LABEL_TITLE,  getString(R.string.LABEL_TITLE)));
        mLocationEditText.setHint(L.getString(L.LABEL_LOCATION,  getString(R.string.LABEL_LOCATION)));

        Cursor attendeeCursor = null;
        QMStyleSheet styleSheet = getQMQuickEvent().getStyleSheet();
        // The adapter starts with no cursor; rows appear only once the user types and
        // runQueryOnBackgroundThread returns a filtered cursor.
        AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(NewQuickMeetingActivity.this, styleSheet, attendeeCursor, R.layout.auto_complete_text, true);
        mWhoMultiAutoCompleteTextView.setAdapter(autoCompleteAdapter);
        // The comma tokenizer allows several names in one field and ends each picked suggestion
        // with ", ", the same form used for the preselected name below.
        mWhoMultiAutoCompleteTextView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        Bundle initialBundle = getIntent().getExtras();
        if(initialBundle != null){
            // getLong returns 0 when the extras hold no "ID" entry; the exists check below decides
            // whether a name is prefilled.
            long attendeeRecordId = initialBundle.getLong("ID");
            QMAttendee qAttendee = mAttendeeDAO.init(attendeeRecordId);
            if(qAttendee.exists()){
                String attendeeFullName = qAttendee.getFullName();
                mWhoMultiAutoCompleteTextView.setText(attendeeFullName + ", ");
                mNamesToAttendeeIdsMap.put(attendeeFullName, qAttendee.getAttendeeId());
            }
            // The attendee is released whether or not the record existed.
            qAttendee.invalidate();
        }

        // Date and time come from the same calendar, so a day rollover stays consistent: at 23:45
        // the start becomes 00:15 and the end 00:45, both on the next day.
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.add(Calendar.MINUTE, 30);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.add(Calendar.MINUTE, 60);

        // Calendar.MONTH is zero-based, and setDate adds one when it builds the stored string.
        setDate(mFromDateButton, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH), true);
        setTime(mFromTimeButton, fromCalendar.get(Calendar.HOUR_OF_DAY), fromCalendar.get(Calendar.MINUTE), true);

        setDate(mToDateButton, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH), false);
        setTime(mToTimeButton, toCalendar.get(Calendar.HOUR_OF_DAY), toCalendar.get(Calendar.MINUTE), false);


        setTimeClickListener();
    }

    private void setTimeClickListener(){
        mFromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(FROM_DATE_DIALOG);
            }
        });

        mFromTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(FROM_TIME_DIALOG);
            }
        });

        mToDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(TO_DATE_DIALOG);
            }
        });

        mToTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(TO_TIME_DIALOG);
            }
        });
    }

    /**
     * The platform calls this only the first time each ID is shown, then caches and reuses the
     * dialog. A picker's initial value is therefore fixed by the state at that first call.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        // Both date pickers open on today's date rather than on the date currently stored for
        // their button.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month =  Calendar.getInstance().get(Calendar.MONTH);
        int day =  Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        // Uses the same format setTime used to write mStartTime and mEndTime, so those strings
        // parse back.
        SimpleDateFormat sdf = new SimpleDateFormat(DateTimeExtensions.getCurrentTimeFormat(NewQuickMeetingActivity.this));

        switch (id) {
            case FROM_DATE_DIALOG:
                return new DatePickerDialog(this,
                            new DatePickerDialog.OnDateSetListener(){
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    setDate(mFromDateButton, year, monthOfYear, dayOfMonth, true);
                                }
                            },
                            year, month,day);

            case FROM_TIME_DIALOG:
                try {
                    // Reads the hour and minute back from mStartTime so the picker opens on the
                    // current start time, in 24-hour mode when the device uses it.
                    Date startTime = sdf.parse(mStartTime);
                    TimePickerDialog timeDlg = new TimePickerDialog(this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                setTime(mFromTimeButton, hourOfDay, minute, true);
                            }
                        }, startTime.getHours(), startTime.getMinutes(), DateFormat.is24HourFormat(this));
                    return timeDlg;
                } catch (Exception e) {
                    QL.with(qmContext, this).e("NewMeeting-StartTime", e);
                }
                // falls through

            case TO_DATE_DIALOG:
                DatePickerDialog toDateDlg = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener(){
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                setDate(mToDateButton, year, monthOfYear, dayOfMonth, false);
                            }
                        },
                        year, month,day);
                return toDateDlg;

            case TO_TIME_DIALOG:
                try {
                        // Same approach as the start-time picker, using mEndTime to set up the
                        // end-time picker.
                        Date endTime = sdf.parse(mEndTime);
                        TimePickerDialog toTimeDlg = new TimePickerDialog(this,
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        setTime(mToTimeButton, hourOfDay, minute, false);
                                    }
                                }, endTime.getHours(), endTime.getMinutes(), DateFormat.is24HourFormat(this));
                    return toTimeDlg;
                    } catch (Exception e) {
                        QL.with(qmContext, this).e("NewMeeting-EndTime", e);
                 }
                 // falls through

            case DIALOG_INVITE_PROGRESS:
                // Shown by addNewMeeting and dismissed in both branches of the UI callback.
                ProgressDialog inviteProgress = new ProgressDialog(this);
                inviteProgress.setMessage(L.getString(L.NOTIFICATION_Inviting_Attendee, getString(R.string.NOTIFICATION_Inviting_Attendee)));
                return inviteProgress;

            case DIALOG_INVITE_SENT:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog can't be cancelled, so OK is the only way out; it hides the loading
                // bar and closes the screen.
                builder.setMessage(L.getString(L.LABEL_SENT_CONFIRMATION, getString(R.string.LABEL_SENT_CONFIRMATION)))
                 .setCancelable(false)
                 .setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface _dialog, int id) {
                        setLoadingProgressBarVisible(false);
                        finish();
                    }
                });
                return builder.create();

        }
        // Any ID not handled above gets no dialog.
        return null;
    }

    /**
     * Builds the stored date from its parts: month index 2 and day 5 give a string ending in "-3-5
     * ". The trailing space separates the date from the time once the two are joined, and the
     * button shows the date as a short weekday and month label.
     */
    private void setDate(Button dateButton, int year, int monthOfYear, int dayOfMonth, boolean isStartDate) {
        String date = year + "-" + (monthOfYear +1) + "-" + dayOfMonth + " ";
        // The parse reads the leading "yyyy-MM-dd" part and ignores the trailing space; if it
        // fails, the button text is empty.
        String dateForDisplay = getFormattedDateString(date, "yyyy-MM-dd", "EEE, MMM d");
        if (isStartDate) {
            mStartDate = date;
            dateButton.setText(dateForDisplay);
        }
        else {
            mEndDate = date;
            dateButton.setText(dateForDisplay);
        }
    }

    private void setTime(Button timeButton, int hourOfDay, int minute, boolean isStartTime) {
        // The raw string has no zero padding, so hour 9 and minute 5 give "9:5". It is parsed as
        // "k:mm" and then rendered in the device's current time format.
        String time = hourOfDay +":"+ minute;

        String targetTimeFormat = DateTimeExtensions.getCurrentTimeFormat(NewQuickMeetingActivity.this);
        time = DateTimeExtensions.convertDateStringFormat(time, "k:mm", targetTimeFormat);

        if (isStartTime) {
            mStartTime = time;
        }
        else {
            mEndTime = time;
        }
        // The stored value and the button text are the same formatted string, which onCreateDialog
        // and isSelectedTimeValid parse with that format.
        timeButton.setText(time);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_send, menu);
        return true;
    }

    @Override
    protected boolean getMenuItemIsVisible(int menuId){
        boolean isVisible = false;
        switch(menuId){
            case R.id.send:
                // Send is hidden while the indeterminate progress flag is set and shown otherwise.
                isVisible = isProgressBarIndeterminateVisible ? false : true;
                break;
            default:
                isVisible = super.getMenuItemIsVisible(menuId);
                break;
        }
        return isVisible;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledMenuItem = false;
        switch (item.getItemId()){
            case R.id.send:
                // The click counts as handled even when validation fails, because createMeeting
                // reports each failure with a toast.
                createMeeting();
                handledMenuItem = true;
                break;
            default:
                handledMenuItem = super.onOptionsItemSelected(item);
                break;
        }
        return handledMenuItem;
    }

    private void createMeeting(){
        // Checks run in order: title, location and at least one resolved attendee ID, then whether
        // the times are consistent, then connectivity. Each failure shows its own toast and stops
        // there.
        if(!TextUtils.isEmpty(mTitleEditText.getText().toString()) && !TextUtils.isEmpty(mLocationEditText.getText().toString()) && prepareAttendeeIdsForSend().size() != 0){
            if(isSelectedTimeValid()) {
                if(ActivityUtility.isOnline(NewQuickMeetingActivity.this)){
                    addNewMeeting();
                }else{
                    ActivityUtility.showMissingInternetToast(NewQuickMeetingActivity.this);
                }
            } else
                ActivityUtility.showShortToastMessage(NewQuickMeetingActivity.this, L.getString(L.MESSAGE_INCONSISTENT_TIME, getString(R.string.MESSAGE_INCONSISTENT_TIME)));
        } else {
            ActivityUtility.showShortToastMessage(NewQuickMeetingActivity.this, L.getString(L.MESSAGE_MISSING_FIELDS, getString(R.string.MESSAGE_MISSING_FIELDS)));
        }
    }

    protected boolean isLoginRequired(){
        // True when the event's user manager reports no logged-in user.
        boolean isNotLoggedon = !getQMQuickEvent().getQMUserManager().getUserLoggedIn();

        return isNotLoggedon;
    }

    private void addNewMeeting() {
        // With no logged-in user, only the logon screen opens and no meeting is created; the user
        // has to press send again after logging in.
        if(isLoginRequired()){
            Bundle bundle = new Bundle();
            bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
            Intent logOnIntent = getQMQuickEvent().getQMUserManager().getLogOnView();
            bundle.putString("component_id", logOnIntent.getStringExtra("component_id"));
            logOnIntent.putExtras(bundle);
            startActivity(logOnIntent);

        }else {
            ((QMQuickMeetingsComponent)qmComponent).createMeeting(getUICallback(),
                                                                  mTitleEditText.getText().toString(),
                                                                  mStartDate + mStartTime,
                                                                  mEndDate + mEndTime,
                                                                  "",
                                                                  mLocationEditText.getText().toString(),
                                                                  "Activated",
                                                                  prepareAttendeeIdsForSend(),
                                                                  getQMQuickEvent().getQMUserManager().getUserAttendeeId(),
                                                                  QMMeeting.MEETING_TYPE.Attendee.name());
            // Start and end are sent as the joined date and time strings. The loading bar and the
            // progress dialog stay up until the callback below reports a result.
            setLoadingProgressBarVisible(true);
            showDialog(DIALOG_INVITE_PROGRESS);
        }
    }

    /**
     * Dialog and toast work is posted with runOnUiThread, which runs it at once if the callback is
     * already on the UI thread.
     */
    private QMCallback<Boolean> getUICallback() {
        QMCallback<Boolean> qmCallback = new QMCallback<Boolean>() {
            @Override
            public void done(final Boolean success, final Exception e) {
                // On success the progress dialog gives way to the sent confirmation, whose OK
                // button closes the screen. On failure a toast is shown and the form stays open,
                // so the user can send again.
                if(success){
                    NewQuickMeetingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog(DIALOG_INVITE_PROGRESS);
                            showDialog(DIALOG_INVITE_SENT);
                            setLoadingProgressBarVisible(false);
                        }
                    });
                } else {
                    setLoadingProgressBarVisible(false);
                    NewQuickMeetingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog(DIALOG_INVITE_PROGRESS);
                            TextUtility.showToast(NewQuickMeetingActivity.this, TextUtility.getTextFromResource(NewQuickMeetingActivity.this, R.string.QuickMeeting_unableToInvite));
                        }
                    });
                }
            }
        };
        return qmCallback;
    }

    /**
     * Suggestion adapter: it queries attendees matching the typed token, shows each row's full
     * name and records the ID of any picked name.
     */
    private class AutoCompleteAdapter extends QMCursorAdapter2 {

        public AutoCompleteAdapter(Context context, QMStyleSheet styleSheet, Cursor c, int layout, boolean enabledListItemClick) {
            super(context, styleSheet, c, enabledListItemClick);
        }

        @Override
        protected void bindContents(View view, Context context, Cursor cursor) {
            // The DAO turns the current cursor row into an attendee model.
            QMAttendee attendee = (QMAttendee) mAttendeeDAO.init(cursor);

            TextView autoTextSuggestion = (TextView)view.findViewById(R.id.autoCompleteTextView);
            TextUtility.setText(autoTextSuggestion, attendee.getFullName());
        }

        @Override
        protected void styleContents(View view) {
        }

        @Override
        protected int getLayoutByViewType(int viewtype) {
            return R.layout.auto_complete_text;
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // A filter query provider, if one has been set, takes precedence over the DAO query.
            if (getFilterQueryProvider() != null) {
                return getFilterQueryProvider().runQuery(constraint);
            }

            // A null constraint counts as empty text, and the DAO query leaves the current user
            // out of the suggestions.
            CharSequence str = constraint == null ? "" : constraint;
            Cursor attendeeCursor = mAttendeeDAO.getAttendeesFilterByNameWithoutCurrentUser(str.toString());
            return attendeeCursor;
        }

        @Override
        public CharSequence convertToString(Cursor cursor) {
            QMAttendee attendee = (QMAttendee) mAttendeeDAO.init(cursor);
            String attendeeFullName = attendee.getFullName();
            mNamesToAttendeeIdsMap.put(attendeeFullName, attendee.getAttendeeId());
            return attendeeFullName;
        }

    }

    @Override
    protected void styleViews(){
        // Both labels take the style sheet's secondary colour; this runs before bindContents sets
        // their text.
        TextUtility.setTextColor(mFromLabelTextView, styleSheet.getSecondaryColor());
        TextUtility.setTextColor(mToLabelTextView, styleSheet.getSecondaryColor());
    }

    /**
     * Valid when the start is not after the end and not before midnight today. The joined strings,
     * such as a date ending in "-3-5 " plus "9:05", are parsed with "yyyy-MM-dd " followed by the
     * current time format. Equal start and end times pass, and any parse failure leaves the result
     * false.
     */
    private boolean isSelectedTimeValid(){
        boolean result = false;
        String timeFormat = DateTimeExtensions.getCurrentTimeFormat(NewQuickMeetingActivity.this);
        String dateFormat = "yyyy-MM-dd " + timeFormat;
        String startTime = mStartDate + mStartTime;
        String endTime = mEndDate + mEndTime;
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        Date currentDateTime = new Date();
        // Only the hour, minute and second are reset, so an earlier time later today still passes
        // this check.
        currentDateTime.setHours(0);
        currentDateTime.setMinutes(0);
        currentDateTime.setSeconds(0);
        try {
            Date startTimeDate = formatter.parse(startTime);
            Date endTimeDate = formatter.parse(endTime);
            if(startTimeDate.compareTo(endTimeDate) <=0 && currentDateTime.compareTo(startTimeDate) <=0) {
                result = true;
            }

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Keeps the IDs of mapped names that still appear in the text field. Removed names drop out,
     * and names typed without picking a suggestion are never sent. For example, with two names
     * mapped and only one left in the text, one ID is returned; the order follows the HashMap, not
     * the text.
     */
    private ArrayList<String> prepareAttendeeIdsForSend(){
        String listOfNamesInTextView = mWhoMultiAutoCompleteTextView.getText().toString();
        ArrayList<String> attendeeIdsForSend = new ArrayList<String>();
        Iterator<String> iter = mNamesToAttendeeIdsMap.keySet().iterator();
        while(iter.hasNext()){
            String fullName = iter.next();
            if(listOfNamesInTextView.contains(fullName)){
                attendeeIdsForSend.add(mNamesToAttendeeIdsMap.get(fullName));
            }
        }
        return attendeeIdsForSend;
    }

    /**
     * Returns an empty string when parsing fails. parse reads from the start of the input and
     * ignores trailing text such as the space setDate adds.
     */
    private String getFormattedDateString(String dateOrTime, String fromFormat, String toFormat) {

        SimpleDateFormat beforeFormat = new SimpleDateFormat(fromFormat);
        SimpleDateFormat toDateFormat = new SimpleDateFormat(toFormat);

        String s ="";
        Date aDate = null; 
        try {
            aDate = beforeFormat.parse(dateOrTime);
            s = toDateFormat.format(aDate);
        } catch (Exception e) {
        }

        return s;
    }

    /**
     * Limits a date picker to the event's date range; a bound whose date is null is left unset.
     */
    private void restrictMeetingDatesWithinEventDates(DatePickerDialog dateDlg)
    {
        // Restrict date range between snap event start date and end date
        Date[] snapEventDates = getSnapEventDates();
        Date eventStartDate = snapEventDates[0];
        Date eventEndDate = snapEventDates[1];
        
        DatePicker datePicker = dateDlg.getDatePicker();
        if(eventStartDate != null && datePicker != null) {
            datePicker.setMinDate(eventStartDate.getTime());
        }
        if(eventEndDate != null && datePicker != null) {
            datePicker.setMaxDate(eventEndDate.getTime());
        }
        
    }
    
    /**
     * Loads the current event's record through the container event's DAO and returns its start and
     * end dates parsed as "yyyy-MM-dd". The end is moved to 23:59:59 so the whole last day falls
     * inside the range. If a parse fails, the error is logged and any date not yet parsed stays
     * null; the record is released either way.
     */
    private Date[] getSnapEventDates()
    {
        Date[] startEndDates = new Date[2];
        String currentEventId = qmQuickEvent.getAppId();
        QMQuickEvent containerQuickEvent = QMMultiEventmanager.getContainerQuickEvent();
        QMContainerComponent qmContainerComponent = ((QMContainerComponent) containerQuickEvent.getQMComponentsByName().get(QMContainerComponent.getComponentName()));
        MySnapEventDAO mySnapEventDAO = qmContainerComponent.getMySnapEventDAO();
        QMMySnapEvent event = mySnapEventDAO.init(currentEventId);
        
        String startDate = event.getStartDate();
        String endDate = event.getEndDate();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try
        {
            startEndDates[0] = formatter.parse(startDate);
            startEndDates[1] = formatter.parse(endDate);
            
            if(startEndDates[1] != null)
            {
                startEndDates[1].setHours(23);
                startEndDates[1].setMinutes(59);
                startEndDates[1].setSeconds(59);
            }

        }
        catch (ParseException e)
        {
            Log.e("Cannot parse start and end dates of the snap event for validation", "Cannot parse start and end dates of the snap event for validation");
        }
        event.invalidate();
        return startEndDates;
    }

    @Override
    protected String getAnalyticsViewKey() {
        return "details";
    }

}
