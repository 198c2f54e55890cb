/*
 * Lets the user compose a short tweet in a dialog and send it. onCreateView sets up an EditText
 * capped at MAX_TWEET_LENGTH, with a watcher that refreshes a remaining-characters counter and
 * whether the send button is enabled. A click on send trims the text and passes it to send. send
 * either hands the text to an activity implementing TwitterPostListener and leaves the dialog
 * open, or, for a QMActionBarFragmentActivity, sends it through TwitterHelperClassic and closes
 * the dialog only after the tweet succeeds.
 */
package com.dralatix.conference.twitter.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.application.QMApplication;
import com.dralatix.conference.twitter.event.TwitterOnTweetSentEvent;
import com.dralatix.conference.twitter.service.OnTweetListener;
import com.dralatix.conference.twitter.service.TwitterHelperClassic;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

import twitter4j.Status;
import twitter4j.TwitterException;

/**
 * Dialog to write a tweet of at most 140 characters, with a counter of the characters left. Send
 * hands the text to the activity when it is a TwitterPostListener; otherwise the tweet is sent
 * from here and the dialog closes once it has gone.
 */
public class TwitterPostFragment extends DialogFragment {

    /**
     * Implemented by screens that send the tweet themselves.
     */
    public interface TwitterPostListener {

        /**
         * Receives the trimmed, non-empty text. The dialog does not dismiss itself on this path,
         * so the implementer decides when it closes.
         */
        void postTweet(String tweet);
    }

    public static final int MAX_TWEET_LENGTH = 140;
    private static final String ARG_INITIAL_TEXT = "initialText";

    private EditText mTweetEditText;
    private TextView mCounterTextView;
    private Button mSendButton;

    /**
     * The text travels in the arguments Bundle rather than in a field, so it survives the system
     * recreating the fragment. onCreateView reads it back under ARG_INITIAL_TEXT.
     */
    public static TwitterPostFragment getInstance(String initialText) {
        Bundle args = new Bundle();
        args.putString(ARG_INITIAL_TEXT, initialText);
        TwitterPostFragment fragment = new TwitterPostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is embedded as a plain fragment instead of shown as
        // a dialog, so the title is set only in dialog mode.
        if (getDialog() != null) {
            getDialog().setTitle(L.getString(L.LABEL_TWEET_TITLE, getString(R.string.LABEL_TWEET_TITLE)));
        }
        View view = inflater.inflate(R.layout.twitter_post_dialog, container, false);
        mTweetEditText = (EditText) view.findViewById(R.id.twitterPostEditText);
        mCounterTextView = (TextView) view.findViewById(R.id.twitterPostCounter);
        mSendButton = (Button) view.findViewById(R.id.twitterPostSendButton);
        Button cancelButton = (Button) view.findViewById(R.id.twitterPostCancelButton);

        // Typed input is capped at 140 characters, so for typed text the counter stays between 140
        // and 0.
        mTweetEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_TWEET_LENGTH) });
        mTweetEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCounter();
            }
        });
        // Null or empty initial text leaves the field blank. Otherwise the cursor is moved to the
        // end so typing continues after the given text.
        String initialText = getArguments() != null ? getArguments().getString(ARG_INITIAL_TEXT) : null;
        if (!TextUtils.isEmpty(initialText)) {
            mTweetEditText.setText(initialText);
            mTweetEditText.setSelection(mTweetEditText.getText().length());
        }
        // Run once by hand so the counter and the send button match the initial text before any
        // edit fires the watcher.
        updateCounter();

        mSendButton.setText(L.getString(L.BUTTON_SUBMIT, getString(R.string.BUTTON_SUBMIT)));
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(mTweetEditText.getText().toString().trim());
            }
        });
        cancelButton.setText(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    private void updateCounter() {
        // The counter uses the untrimmed length but the button uses the trimmed text. Three spaces
        // show 137 with the button disabled; "Hello" shows 135 with the button enabled.
        int left = MAX_TWEET_LENGTH - mTweetEditText.getText().length();
        mCounterTextView.setText(String.valueOf(left));
        mSendButton.setEnabled(mTweetEditText.getText().toString().trim().length() > 0);
    }

    private void send(String tweet) {
        if (TextUtils.isEmpty(tweet)) {
            return;
        }
        FragmentActivity activity = getActivity();
        // When the activity is neither type, the click does nothing and the dialog stays open.
        if (activity instanceof TwitterPostListener) {
            ((TwitterPostListener) activity).postTweet(tweet);
        } else if (activity instanceof QMActionBarFragmentActivity) {
            sendTweet((QMActionBarFragmentActivity) activity, tweet);
        }
    }

    private void sendTweet(final QMActionBarFragmentActivity activity, String tweet) {
        // Disabled while the request runs so a second tap cannot start a second tweet. Only the
        // failure path turns it back on.
        mSendButton.setEnabled(false);
        activity.setLoadingProgressBarVisible(true);
        new TwitterHelperClassic(activity, activity.getQMQuickEvent()).tweet(tweet, new OnTweetListener() {
            @Override
            public void onTweetFinished(Status status) {
                // Both callbacks post their work to the activity's main thread because they touch
                // views and the progress bar.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.setLoadingProgressBarVisible(false);
                        QMEventBus.getInstance().post(new TwitterOnTweetSentEvent());
                        ActivityUtility.showShortLocalizedToastMessage(QMApplication.context,
                                L.ALERT_TWITTER_SEND_SUCCESS, R.string.ALERT_TWITTER_SEND_SUCCESS);
                        // The fragment may already be gone when the tweet completes.
                        // dismissAllowingStateLoss also avoids the exception that dismiss throws
                        // once the activity has saved its state.
                        if (isAdded()) {
                            dismissAllowingStateLoss();
                        }
                    }
                });
            }

            @Override
            public void onTweetFailed(TwitterException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.setLoadingProgressBarVisible(false);
                        ActivityUtility.showShortLocalizedToastMessage(QMApplication.context,
                                L.ALERT_TWITTER_SEND_FAIL, R.string.ALERT_TWITTER_SEND_FAIL);
                        // Re-enabled so the user can retry with the same text, which is still in
                        // the field.
                        if (mSendButton != null) {
                            mSendButton.setEnabled(true);
                        }
                    }
                });
            }
        });
    }
}
