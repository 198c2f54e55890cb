/*
 * A dialog for posting a question about one event through the Session Q&A component. initData
 * loads the event from the "ID" argument when the events component is present, and initUI finds
 * the views and binds the texts and both button handlers. Send checks for the component, for
 * non-blank text and for login, then disables the input, shows progress and sends. The result is
 * handed back on the UI thread to onQuestionSent, which dismisses on success or on a
 * cached-offline answer and otherwise shows a failure toast while keeping the dialog open. The
 * listener passed to newInstance is stored and exposed only through getListener.
 */
package com.dralatix.conference.events.view.details;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.sessionqa.QMSessionQAComponent;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.qmactivity.detailwidget.listener.QMTextFieldWidgetListener;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

/**
 * In-place session Q&A: a question box for the event whose row id is the "ID" argument. Send posts
 * the question through the Session Q&A component and closes the dialog on success, or when the
 * question was queued to be sent later.
 */
public class EventDetailsSessionQADialogFragment extends QMDialogFragment {

    private QMTextFieldWidgetListener mListener;

    private EditText mQuestionEditText;
    private Button mSendButton;
    private Button mCancelButton;
    private ProgressBar mProgressBar;

    private QMEvent mEvent;

    public static EventDetailsSessionQADialogFragment newInstance(QMTextFieldWidgetListener listener, Bundle args) {
        EventDetailsSessionQADialogFragment frag = new EventDetailsSessionQADialogFragment();
        // The listener is set on the instance, not in the arguments, so it is not restored if the
        // system recreates the fragment.
        frag.mListener = listener;
        frag.setArguments(args);
        return frag;
    }

    public QMTextFieldWidgetListener getListener() {
        return mListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.event_details_session_qa_dialog, container, false);
        return mView;
    }

    @Override
    protected void initData() {
        super.initData();
        // qmQuickEvent can be null, so the lookup is guarded; with no event loaded, questions go
        // out with an empty event id.
        QMEventsComponent eventsComponent = qmQuickEvent == null ? null
                : (QMEventsComponent) qmQuickEvent.getQMComponentsByName().get(QMEventsComponent.getComponentName());
        Bundle args = getArguments();
        if (eventsComponent != null && args != null && args.containsKey("ID")) {
            mEvent = eventsComponent.getEventDAO().init(args.getLong("ID"));
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        setupFragment(mView);
        bindContents();
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mQuestionEditText = (EditText) view.findViewById(R.id.sessionQADialogEditText);
        mSendButton = (Button) view.findViewById(R.id.sessionQADialogSendButton);
        mCancelButton = (Button) view.findViewById(R.id.sessionQADialogCancelButton);
        mProgressBar = (ProgressBar) view.findViewById(R.id.sessionQADialogProgressBar);
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        setTitle(mView, L.getString(L.LABEL_SESSION_QA_TITLE, "Q&A"));
        mQuestionEditText.setHint(L.getString(L.LABEL_SESSION_QA_QUESTION, "Please submit a question."));
        mSendButton.setText(L.getString(L.BUTTON_SEND, getString(R.string.BUTTON_SEND)));
        mCancelButton.setText(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
        // Progress stays hidden until a send is in flight.
        mProgressBar.setVisibility(View.GONE);

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendQuestion();
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private QMSessionQAComponent getSessionQAComponent() {
        return qmQuickEvent == null ? null
                : (QMSessionQAComponent) qmQuickEvent.getQMComponentsByName().get(QMSessionQAComponent.getComponentName());
    }

    private void sendQuestion() {
        final QMSessionQAComponent sessionQAComponent = getSessionQAComponent();
        // Without the Q&A component the dialog simply closes, and the typed text is discarded.
        if (sessionQAComponent == null) {
            dismiss();
            return;
        }
        String comment = mQuestionEditText.getText().toString();
        // Blank or whitespace-only text such as "  " shows an alert and sends nothing.
        if (TextUtils.isEmpty(comment.trim())) {
            new AlertDialog.Builder(mContext)
                    .setTitle(L.getString(L.ALERT_QA_EMPTY_TITLE, getString(R.string.ALERT_QA_EMPTY_TITLE)))
                    .setMessage(L.getString(L.ALERT_QA_EMPTY_MESSAGE, getString(R.string.ALERT_QA_EMPTY_MESSAGE)))
                    .setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), null)
                    .show();
            return;
        }
        if (sessionQAComponent.isLoginRequired()) {
            // The question needs a logged-in user: offer the log-on screen and keep the text.
            Bundle bundle = new Bundle();
            bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
            Intent logOnIntent = qmQuickEvent.getQMUserManager().getLogOnView();
            bundle.putString("component_id", logOnIntent.getStringExtra("component_id"));
            logOnIntent.putExtras(bundle);
            // The dialog stays open with the text kept, so the user can press Send again after
            // logging in.
            startActivity(logOnIntent);
            return;
        }

        // Input and Send are disabled while the request runs, so a second tap cannot send the
        // question twice.
        setSending(true);
        // The event's object id, or an empty string when no event was loaded.
        String eventId = mEvent != null ? mEvent.getObjectId() : "";
        sessionQAComponent.sendSessionQA(new QMCallback<Boolean>() {
            @Override
            public void done(final Boolean success, final Exception e) {
                // The callback may arrive off the UI thread, so the views are touched only through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null success value counts as failure.
                        onQuestionSent(success != null && success, e);
                    }
                });
            }
        }, eventId, comment, null);
    }

    private void onQuestionSent(boolean success, Exception e) {
        // The fragment may have been removed while the request ran; its views and context are then
        // left alone.
        if (!isAdded()) {
            return;
        }
        setSending(false);
        if (success) {
            ActivityUtility.showLongToastMessage(mContext, L.getString(L.ALERT_SESSION_QA_SUBMITTED_MESSAGE, "Question sent"));
            dismiss();
        } else if (e != null && L.ALERT_MESSAGE_CACHED.name().equals(e.getMessage())) {
            // Queued offline: it goes out with the next connection.
            ActivityUtility.showLongToastMessage(mContext, L.getString(L.ALERT_MESSAGE_CACHED, getString(R.string.ALERT_MESSAGE_CACHED)));
            dismiss();
        } else {
            // Any other failure keeps the dialog and the typed text so the user can retry, and
            // setSending(false) above has already re-enabled the input.
            ActivityUtility.showLongToastMessage(mContext, L.getString(L.ALERT_SESSION_QA_SUBMIT_FAILED, getString(R.string.ALERT_SESSION_QA_SUBMIT_FAILED)));
        }
    }

    private void setSending(boolean isSending) {
        mQuestionEditText.setEnabled(!isSending);
        mSendButton.setEnabled(!isSending);
        mProgressBar.setVisibility(isSending ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEvent != null) {
            // Releases the event loaded in initData.
            mEvent.invalidate();
        }
    }
}
