/*
 * Drives a message compose screen with a recipient field that auto-completes attendees, a subject
 * and a body, and sends through the messaging component. Fragment arguments may pre-fill the
 * recipient, subject and body. Attendees passed as "toAttendeeId" or picked in the auto-completer
 * are stored as name-to-id pairs, and only the pair whose name equals the whole recipient text is
 * sent. Sending shows a progress dialog. The callback then either reports success and resets or
 * notifies the listener, or shows an alert chosen from the error message. Text watchers refresh
 * the options menu so the send item's enabled state follows the fields.
 */
package com.dralatix.conference.messaging.view;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dralatix.conference.analytics.QMAnalyticsHelper;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.messaging.QMMessagingComponent;
import com.dralatix.conference.messaging.adapter.MessageComposeSendeeAutoCompleterAdapter;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.AlertDialogFragmentListener;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The fragment implements MessageComposeListener itself so it can serve as its own fallback
 * listener.
 */
public class MessageComposeFragment extends QMFragment implements AlertDialogFragmentListener, MessageComposeListener {

    /**
     * Set from the "messageComposeResetAfterSend" argument. When true, a successful send clears
     * the form in place instead of notifying mListener.
     */
    private boolean isComposeResetAfterSend = false;
    /**
     * These ids are passed to QMAlertDialogFragment and come back in onPositiveButtonClicked to
     * tell the dialogs apart.
     */
    protected static final int DIALOG_ALERT_ERROR_SENDING = 23;
    protected static final int DIALOG_ALERT_WARNING_DISCARD = 24;
    protected static final int DIALOG_ALERT_CACHING = 26;

    protected MessageComposeSendeeAutoCompleterAdapter sendeeAutoCompleterAdapter;
    protected AutoCompleteTextView toAutoCompleteEditText = null;
    protected TextView mSubjectTextView;
    protected TextView mBodyTextView = null;

    /**
     * Refilled by prepareAttendeeIdsForSend on each send and whenever analytics parameters are
     * requested. The success callback reads it later for its analytics report.
     */
    protected ArrayList<String> JSONRPC_attendeeIds = new ArrayList<String>();
    /**
     * Maps a displayed full name to its attendee id, and is emptied on every reset or clear.
     * Picking a second attendee with the same full name overwrites the earlier id.
     */
    protected Map<String, String> namesToAttendeeIdsMap = new HashMap<String, String>();

    private QMProgressDialogFragment qmProgressDialogFragment;

    private QMAttendeesComponent mAttendeeComponent;
    private AttendeeDAO mAttendeeDAO;

    private boolean allowMultipleRecipients = false;

    /**
     * Receives onMessageSentSuccess; it is chosen in onAttach.
     */
    private MessageComposeListener mListener;

    public static MessageComposeFragment newInstance(Bundle bundle) {

        MessageComposeFragment frag = new MessageComposeFragment();

        if (bundle != null) {
            frag.setArguments(bundle);
        }

        return frag;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The target fragment is preferred over the activity. If the chosen one does not implement
        // MessageComposeListener, the cast throws and the fragment falls back to itself, whose
        // handler only clears the fields.
        if (getTargetFragment() != null) {
            try {
                mListener = (MessageComposeListener) getTargetFragment();
            } catch (Exception e) {
                mListener = this;
            }
        } else {
            try {
                mListener = (MessageComposeListener) getActivity();
            } catch (Exception e) {
                mListener = this;
            }
        }

    }

    @Override
    protected void initData() {
        super.initData();

        if (getArguments() != null) {
            // Defaults to false when the key is absent.
            isComposeResetAfterSend = getArguments().getBoolean("messageComposeResetAfterSend", false);
        }

    	// bindContents uses mAttendeeDAO to resolve "toAttendeeId" and hands it to the
    	// auto-completer adapter.
    	mAttendeeComponent = (QMAttendeesComponent) qmComponent.getQMQuickEvent().getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
    	mAttendeeDAO = mAttendeeComponent.getQPAttendeeDAO();
    	
    }
    
    @Override
    protected void initUI() {
        super.initUI();

        // setupFragment looks up the views that bindContents and styleViews then use, so it has to
        // run first.
        setupFragment(mView);

        bindContents();

        styleViews();

    }

    @Override
    protected boolean providesOptionsMenu() {
        return true;
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mView.setBackgroundColor(styleSheet.getBackgroundColor());
        mSubjectTextView = (TextView) view.findViewById(R.id.messageComposeSubject);
        mBodyTextView = (TextView) view.findViewById(R.id.messageComposeBody);
        toAutoCompleteEditText = (AutoCompleteTextView) view.findViewById(R.id.messageComposeToAutoComplete);
    }

    @Override
    protected void styleViews() {
        TextUtility.setTextColor(toAutoCompleteEditText, styleSheet.getSecondaryColor());
        TextUtility.setTextColor(mSubjectTextView, styleSheet.getSecondaryColor());
        TextUtility.setTextColor(mBodyTextView, styleSheet.getSecondaryColor());

        // On API levels below 11 the recipient text is forced to black, overriding the style sheet
        // colour set above.
        if (Build.VERSION.SDK_INT < 11) {
            toAutoCompleteEditText.setTextColor(Color.BLACK);
        }

    }

    @Override
    protected void bindContents() {
        super.bindContents();

        Bundle bundle = getArguments();

        if (bundle != null) {

            String messageToAttendeeId = bundle.getString("toAttendeeId");

            if (!TextUtils.isEmpty(messageToAttendeeId)) {

                // The attendee's full name becomes the key that the recipient text must match
                // exactly for this id to be sent. The loaded attendee is invalidated once its name
                // and id are copied.
                QMAttendee attendee = mAttendeeDAO.init(messageToAttendeeId);

                namesToAttendeeIdsMap.put(
                		attendee.getFullName(),
                		attendee.getObjectId());

                attendee.invalidate();
                
            }

            if (bundle.containsKey("to")) {
                String to = bundle.getString("to");

                if (!TextUtils.isEmpty(to)) {
                    toAutoCompleteEditText.setText(to);
                    // Places the cursor after the pre-filled recipient text.
                    toAutoCompleteEditText.setSelection(toAutoCompleteEditText.getText().toString().length());
                }

            }

            boolean reply = bundle.getBoolean("reply", false);

            if (bundle.containsKey("body")) {

                String messageBody = bundle.getString("body");

                // A reply puts two empty lines above the passed body. Without "reply", the body
                // field is set empty even when a body was passed.
                if (reply) {
                    messageBody = "\n\n" + messageBody;
                } else {
                    messageBody = "";
                }

                mBodyTextView.setText(messageBody);

            }

            if (bundle.containsKey("subject")) {

                String subject = bundle.getString("subject");

                // A "subject" key whose value is null yields an empty subject.
                if (subject == null) {
                    subject = "";
                }

                mSubjectTextView.setText(subject);

            }

        }

        String enterNameHint = L.getString(L.LABEL_TO, getString(R.string.LABEL_TO));
        toAutoCompleteEditText.setHint(enterNameHint);

        String subjectHint = L.getString(L.LABEL_SUBJECT, getString(R.string.LABEL_SUBJECT));
        mSubjectTextView.setHint(subjectHint);


        // The adapter starts without a cursor; onDestroy closes whatever cursor it holds by then.
        Cursor cursor = null;

        QMStyleSheet styleSheet = getQMComponent().getQMQuickEvent().getStyleSheet();

        sendeeAutoCompleterAdapter = new MessageComposeSendeeAutoCompleterAdapter(
                mContext,
                mAttendeeDAO,
                styleSheet,
                cursor,
                R.layout.auto_complete_text,
                true,
                getAutoCompleterListener());

        toAutoCompleteEditText.setAdapter(sendeeAutoCompleterAdapter);
        toAutoCompleteEditText.setOnItemClickListener(getAutoCompleterOnItemClickListener());

        // Both watchers make onPrepareOptionsMenu run again. The body has no watcher because it
        // does not affect the send item.
        toAutoCompleteEditText.addTextChangedListener(getTextWatcher());
        mSubjectTextView.addTextChangedListener(getTextWatcher());

    }

    private TextWatcher getTextWatcher() {

        TextWatcher emptyContentWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) { }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                invalidateOptionsMenu();
            }
        };

        return emptyContentWatcher;

    }

    protected void sendMessage() {

        String subject = mSubjectTextView.getText().toString();
        String body = mBodyTextView.getText().toString();

        // Ids are recomputed from the current recipient text, so editing the text after picking an
        // attendee drops that attendee. For example, picking "Name A" and then typing ", Name B"
        // matches no key, and the missing-attendee toast appears.
        JSONRPC_attendeeIds = prepareAttendeeIdsForSend();

        if (JSONRPC_attendeeIds.isEmpty()) {
            ActivityUtility.showShortToastMessage(mContext,
                    L.getString(L.ALERT_MSG_MISSING_ATTENDEE_MESSAGE, getString(R.string.ALERT_MSG_MISSING_ATTENDEE_MESSAGE)));
        } else if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(subject.trim())) {
            ActivityUtility.showShortToastMessage(mContext,
                    L.getString(L.ALERT_EMPTY_MESSAGE, getString(R.string.ALERT_EMPTY_MESSAGE)));
        } else {

            showProgressDialog(true, getQMQuickEvent().getLocaler().getString(L.ALERT_SENDING, getResString(R.string.ALERT_SENDING)));

            QMMessagingComponent component = (QMMessagingComponent) getQMComponent();

            // The outcome is delivered to done in getCallback, which hides the progress dialog
            // shown above.
            component.sendMessageWithIds(
                    getCallback(),
                    JSONRPC_attendeeIds,
                    subject,
                    body);

        }

    }

    protected QMCallback<Boolean> getCallback() {

        QMCallback<Boolean> callback = new QMCallback<Boolean>() {

            @Override
            public void done(Boolean success, Exception e) {

                // Success is decided only by the exception being null; the Boolean argument is not
                // inspected.
                if (e == null) {

                    // All dialog and view work is posted with runOnUiThread, so done may be called
                    // from any thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            showProgressDialog(false, null);

                            reportAnalyticsWithName(
                                    QMMessagingComponent.getComponentName(),
                                    "sent:primary",
                                    JSONRPC_attendeeIds.toString());

                            ActivityUtility.showShortToastMessage(mContext,
                                    L.getString(L.ALERT_MESSAGE_SENT, getString(R.string.ALERT_MESSAGE_SENT)));

                            if (isComposeResetAfterSend) {
                                resetAllFields();
                            } else {
                                mListener.onMessageSentSuccess();
                            }

                        }

                    });
                } else {

                    final String message = e.getMessage();

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            showProgressDialog(false, null);

                            L messageLocalized = null;

                            // The error text is tried as a key twice: as an L constant name
                            // through valueOf and as a string resource name through getIdentifier,
                            // each falling back to the generic error. For example, "timeout" names
                            // neither and gives L.ALERT_ERROR_MESSAGE and
                            // R.string.ALERT_ERROR_MESSAGE. "ALERT_MESSAGE_CACHED" gives
                            // L.ALERT_MESSAGE_CACHED and dialog id DIALOG_ALERT_CACHING.
                            if (message != null) {
                                try {
                                    messageLocalized = L.valueOf(message);
                                } catch (IllegalArgumentException ignore) { }
                            }

                            Resources res = getResources();
                            int messageResId = message == null ? 0 : res.getIdentifier(message, "string", mContext.getPackageName());

                            if (messageLocalized == null) messageLocalized = L.ALERT_ERROR_MESSAGE;
                            if (messageResId == 0) messageResId = R.string.ALERT_ERROR_MESSAGE;

                            int dialogId = DIALOG_ALERT_ERROR_SENDING;

                            if (messageLocalized.equals(L.ALERT_MESSAGE_CACHED)) {
                                dialogId = DIALOG_ALERT_CACHING;
                            }

                            String defaultString = getString(messageResId);

                            informUserOfSendStatus(L.getString(messageLocalized, defaultString), null, dialogId);

                            // The form is reset after every failure, including the cached case.
                            resetAllFields();

                        }

                    });

                }

            }

        };

        return callback;

    }

    /**
     * Unlike clearAllFields, this also refocuses the recipient field and hides the keyboard.
     */
    protected void resetAllFields() {

        namesToAttendeeIdsMap.clear();
        JSONRPC_attendeeIds.clear();

        mBodyTextView.setText("");
        mSubjectTextView.setText("");
        toAutoCompleteEditText.setText("");
        toAutoCompleteEditText.requestFocus();

        TextUtility.hideKeyboardFromTextView(toAutoCompleteEditText);

    }

    /**
     * Returns the attendee ids whose full name equals the content of the
     * auto-complete text view.
     */
    protected ArrayList<String> prepareAttendeeIdsForSend() {

        // The comparison is exact and untrimmed, and map keys are unique, so at most one id is
        // returned. With {"Name A" → "id1"}, the text "Name A" gives ["id1"], while "Name A "
        // gives an empty list.
        String listOfNamesInTextView = toAutoCompleteEditText.getText().toString();

        ArrayList<String> attendeeIdsForSend = new ArrayList<String>();

        Iterator<String> iter = namesToAttendeeIdsMap.keySet().iterator();

        while (iter.hasNext()) {
            String fullName = iter.next();
            if (listOfNamesInTextView.equals(fullName)) {
                attendeeIdsForSend.add(namesToAttendeeIdsMap.get(fullName));
            }
        }

        return attendeeIdsForSend;

    }

    protected void showProgressDialog(boolean show, String message) {

        // Each show creates a new dialog and replaces the stored reference. Hiding removes only
        // the last dialog shown, and does nothing if none was ever shown.
        if (show) {
            qmProgressDialogFragment = QMProgressDialogFragment.newInstance(message, true);
            qmProgressDialogFragment.show(getChildFragmentManager(), QMProgressDialogFragment.TAG);
        } else if (qmProgressDialogFragment != null) {
            getChildFragmentManager().beginTransaction().remove(qmProgressDialogFragment).commit();
        }

    }

    private void informUserOfSendStatus(String message, Bundle bundle, int dialogId) {

        QMAlertDialogFragment statusAlertDialog = QMAlertDialogFragment.newInstance(
                dialogId,
                bundle,
                null,
                message,
                L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)),
                null);

        // The target is set so that the dialog's button clicks reach onPositiveButtonClicked and
        // onNegativeButtonClicked with dialogId.
        statusAlertDialog.setTargetFragment(this, 99);
        statusAlertDialog.show(getChildFragmentManager(), QMAlertDialogFragment.TAG);

    }

    /**
     * Only a non-empty body triggers the discard warning; a filled recipient or subject alone does
     * not.
     */
    public boolean shouldShowWarning() {

        boolean z = false;

        if (mBodyTextView != null) {
            String body = mBodyTextView.getText().toString();
            if (!TextUtils.isEmpty(body)) {
                z = true;
            }
        }

        return z;

    }

    public void showWarning(String message, boolean goHome) {

        QMAlertDialogFragment dialog = QMAlertDialogFragment.newInstance(
                DIALOG_ALERT_WARNING_DISCARD,
                null,
                null,
                message,
                L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)),
                L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
        dialog.setTargetFragment(this, DIALOG_ALERT_WARNING_DISCARD);
        dialog.show(getChildFragmentManager(), QMAlertDialogFragment.TAG);

    }

    @Override
    public boolean shouldReportFragmentIsActiveAnalytics() {
        return true;
    }

    @Override
    protected String getAnalyticsViewKey() {
        return "compose:primary";
    }

    @Override
    public String[] getAnalyticsParams() {
        // As a side effect this overwrites JSONRPC_attendeeIds, so analytics receive the ids that
        // currently match the recipient text.
        JSONRPC_attendeeIds = prepareAttendeeIdsForSend();
        String[] attendeeIds = JSONRPC_attendeeIds.toArray(new String[JSONRPC_attendeeIds.size()]);
        return attendeeIds;
    }

    protected MessageComposeSendeeAutoCompleterAdapter.MessageSendeeAutoCompleterListener getAutoCompleterListener() {

        MessageComposeSendeeAutoCompleterAdapter.MessageSendeeAutoCompleterListener listener = new MessageComposeSendeeAutoCompleterAdapter.MessageSendeeAutoCompleterListener() {

            @Override
            public void onAttendeeSelected(String attendeeName, String attendeeId) {
                // prepareAttendeeIdsForSend later compares the recipient text against the names
                // recorded here.
                namesToAttendeeIdsMap.put(attendeeName, attendeeId);
            }

        };

        return listener;

    }

    protected AdapterView.OnItemClickListener getAutoCompleterOnItemClickListener() {

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                reportAnalytics("compose:secondary");
            }

        };

        return listener;

    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.message_composer;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_send, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        for (int i = 0; i < menu.size(); i++) {

            MenuItem item = menu.getItem(i);

            switch (item.getItemId()) {

                case R.id.send:
                    // The item is enabled when the subject and the recipient each have any
                    // characters, whitespace included. sendMessage then applies the stricter
                    // checks.
                    item.setEnabled((mSubjectTextView.getText().toString().length() > 0 && toAutoCompleteEditText.getText().toString().length() > 0));
                    break;

            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean z = true;

        switch (item.getItemId()) {

            case R.id.send:
                sendMessage();
                break;

            default:
                z = super.onOptionsItemSelected(item);
                break;

        }

        return z;

    }

    @Override
    public void onPositiveButtonClicked(int dialogId, Bundle bundle) {

        switch (dialogId) {

            case DIALOG_ALERT_CACHING:
                mQMFragmentManager.requestReturnToPreviousState();
                // falls through
            case DIALOG_ALERT_WARNING_DISCARD:
                // OK on the discard warning returns to the previous state; the caching case also
                // reaches this call by falling through.
                mQMFragmentManager.requestReturnToPreviousState();
                break;

        }

    }

    @Override
    public void onNegativeButtonClicked(int dialogId, Bundle bundle) {

        // Cancel does nothing for any dialog, so cancelling the discard warning leaves the user on
        // the compose screen.
        switch (dialogId) {

        }

    }

    @Override
    public void onMessageSentSuccess() {
        // Runs when onAttach found no suitable listener and fell back to this fragment.
        clearAllFields();
    }

    protected void clearAllFields() {

        toAutoCompleteEditText.setText("");
        mSubjectTextView.setText("");
        mBodyTextView.setText("");
        toAutoCompleteEditText.setText("");

        JSONRPC_attendeeIds.clear();
        namesToAttendeeIdsMap.clear();

    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Closes the cursor the adapter holds, if any, when the fragment is destroyed.
        if(sendeeAutoCompleterAdapter != null && sendeeAutoCompleterAdapter.getCursor() != null){
        	sendeeAutoCompleterAdapter.getCursor().close();
        }
	}

    protected void setAnalyticsHelper(QMAnalyticsHelper analyticsHelper) {
        this.qmAnalyticsHelper = analyticsHelper;
    }

    @Deprecated
    String getResString(int resId) {
        return getString(resId);
    }

}
