/*
 * Lets the user write a speak-out and submit it through the speak-outs component. onCreate finds
 * the views, styles them, then hides the heading and adds a text watcher. Every edit invalidates
 * the options menu, so onPrepareOptionsMenu enables Send only when the trimmed text is non-empty.
 * Sending shows a progress dialog. The callback shows a toast, sets RESULT_OK or RESULT_CANCELED
 * and finishes, and the list screen refreshes only on RESULT_OK.
 */
package com.dralatix.conference.speakouts.view.details;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.conference.speakouts.QMSpeakoutsComponent;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class SpeakOutPostActivity extends QMActionBarFragmentActivity {

    /**
     * Id of the managed progress dialog; onCreateDialog builds it, and the success path dismisses
     * it.
     */
    private static final int DIALOG_SUBMIT_POST_PROGRESS = 3;

    private View socialHeadingLayout;
    private TextView mSocialHeadingCharachtersLeftTextView;
    private TextView mSocialHeadingContentTopicTextView;
    private TextView mSocialHeadingPrefixLabel;
    private EditText mContentEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.social_status_post);
        // Order matters: setupActivity finds the views that styleViews and bindContents use, so
        // moving either call earlier would dereference null fields.
        setupActivity();
        styleViews();
        bindContents();
    }
    
    @Override
    protected void setupActivity() {
        super.setupActivity();
        mContentEditText = (EditText) findViewById(R.id.content);
        socialHeadingLayout = findViewById(R.id.socialStatusPostHeadingLayout);
        mSocialHeadingPrefixLabel = (TextView) findViewById(R.id.prefixLabel);
        mSocialHeadingCharachtersLeftTextView = (TextView) findViewById(R.id.charactersLeftTextView);
        mSocialHeadingContentTopicTextView = (TextView) findViewById(R.id.contentTopic);
        // bindContents sets the hint again with a literal fallback, so that later value is the one
        // left in place.
        mContentEditText.setHint(L.getString(L.LABEL_SPEAKOUT_MESSAGE, getString(R.string.LABEL_SPEAKOUT_MESSAGE)));
        
    }
    
    @Override
    protected void styleViews() {
        // Heading labels get the secondary color and the input gets the primary color, all at the
        // default text size.
        TextUtility.setTextStyle(mSocialHeadingPrefixLabel,styleSheet.getDefaultTextSize(),styleSheet.getSecondaryColor(),0);
        TextUtility.setTextStyle(mSocialHeadingCharachtersLeftTextView,styleSheet.getDefaultTextSize(),styleSheet.getSecondaryColor(),0);
        TextUtility.setTextStyle(mSocialHeadingContentTopicTextView,styleSheet.getDefaultTextSize(),styleSheet.getSecondaryColor(),0);
        TextUtility.setTextStyle(mContentEditText,styleSheet.getDefaultTextSize(),styleSheet.getPrimaryColor(),0);
    }
    
    @Override
    protected void bindContents() {
        // The heading area with the prefix, topic and characters-left labels stays hidden on this
        // screen.
        socialHeadingLayout.setVisibility(View.GONE);
        setTitle(L.getString(L.LABEL_NEW_POST_TITLE,"New Post"));
        mContentEditText.setHint(L.getString(L.LABEL_SPEAKOUT_MESSAGE,"What's on your mind?"));
        mContentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilding the menu after each edit keeps Send's enabled state matched to the
                // current text.
                invalidateOptionsMenu();
            }

        });
    }

    private void submitPost() {
        // Text is trimmed, so whitespace-only input counts as empty and only shows the empty-post
        // toast, with nothing submitted.
        String content = mContentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ActivityUtility.showShortToastMessage(this,
                    L.getString(L.ALERT_EMPTY_POST, getString(R.string.ALERT_EMPTY_POST)));

        } else {
            QMSpeakoutsComponent component = (QMSpeakoutsComponent) qmComponent;
            // The dialog is shown right after the submit call, and the callback takes it from
            // there.
            component.submitSpeakOut(updateUICallback(),content);
            showDialog(DIALOG_SUBMIT_POST_PROGRESS);
            
        }
    }

    private QMCallback<Boolean> updateUICallback() {
        return  new QMCallback<Boolean>() {

            @Override
            public void done(Boolean aBoolean, Exception e) {
                // On success the dialog is dismissed, a confirmation toast shows, and RESULT_OK
                // tells the list screen to refresh.
                if (aBoolean) {
                    runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog(DIALOG_SUBMIT_POST_PROGRESS);
                                    ActivityUtility
                                            .showShortToastMessage(
                                                    SpeakOutPostActivity.this,
                                                    L.getString(L.ALERT_SPEAKOUT_POST_MESSAGE,
                                                    		getString(R.string.ALERT_SPEAKOUT_POST_MESSAGE)));
                                    supportInvalidateOptionsMenu();
                                   setResult(Activity.RESULT_OK);
                                   finish();
                                }
                            });
                } else {
                    // On failure the toast text comes from the exception message, and
                    // RESULT_CANCELED means the list is not refreshed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtility.showShortToastMessage(
                                            SpeakOutPostActivity.this,
                                            getToastMessageToShow(e.getMessage()));
                            supportInvalidateOptionsMenu();
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                            
                        }
                    });
                }
            }
        };
    }
    
    /**
     * Treats the exception message as the name of an L constant. For example,
     * "ALERT_MESSAGE_CACHED" yields the cached-message text. A null message, or any text that is
     * not a constant name (valueOf throws IllegalArgumentException, which is ignored), yields the
     * Wi-Fi alert.
     */
    private String getToastMessageToShow(String exceptionMessage){
        L message = null;
        try{
            if (exceptionMessage != null) {
                message = L.valueOf(exceptionMessage);
            }
        } catch (IllegalArgumentException iae){}
        String toastMessage;
        if (message != null && L.ALERT_MESSAGE_CACHED.equals(message)) {
            finish();
            toastMessage = localer.getString(L.ALERT_MESSAGE_CACHED, getString(R.string.ALERT_MESSAGE_CACHED));
        } else {
            toastMessage = localer.getString(L.ALERT_WIFI, getString(R.string.ALERT_WIFI));
        }
        return toastMessage;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_SUBMIT_POST_PROGRESS:
                // The managed-dialog framework calls this once per id, and the message uses the
                // localized submitting label.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(L.getString(L.LABEL_PROGRESS_SUBMITTING, getString(R.string.LABEL_PROGRESS_SUBMITTING)));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        MenuItem menuItem = menu.findItem(R.id.send);
        // Visibility comes from getMenuItemIsVisible, while the enabled state is set separately in
        // onPrepareOptionsMenu.
        menuItem.setVisible(getMenuItemIsVisible(menuItem.getItemId()));
        updateOptionsMenuTitle(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            case R.id.send:
                submitPost();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Every item is visited but only Send is changed; for example, "  " trims to length 0 and
        // leaves Send disabled.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            switch (item.getItemId()) {
                case R.id.send:
                    item.setEnabled(mContentEditText.getText().toString()
                            .trim().length() > 0);
                    break;
            }
        }
        return true;
    }
}
