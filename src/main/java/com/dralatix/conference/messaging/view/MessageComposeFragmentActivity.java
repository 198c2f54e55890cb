/*
 * Hosts MessageComposeFragment, passing the launching intent's extras as the fragment's arguments.
 * The back key and the action bar home item share one path. It asks the fragment whether a body
 * has been typed and, if so, shows the discard warning instead of finishing. With no target
 * fragment set, the activity acts as the fragment's listener and finishes after a successful send.
 */
package com.dralatix.conference.messaging.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;

public class MessageComposeFragmentActivity extends QMActionBarFragmentActivity implements MessageComposeListener {

    private MessageComposeFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_basic);
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    protected void styleViews() {
        View bgView = findViewById(R.id.layout);
        bgView.setBackgroundColor(styleSheet.getBackgroundColor());
    }

    @Override
    protected void bindContents() {
        Bundle bundle = getIntent().getExtras();

        mFragment = MessageComposeFragment.newInstance(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.content, mFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean z = false;

        // Only the first back press is handled here; repeats and other keys return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            handleBackAction();
            z = true;
        }

        return z;
    }

    /**
     * The fragment calls this after a successful send unless it was told to reset its form after
     * sending.
     */
    @Override
    public void onMessageSentSuccess() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean z = true;

        switch (item.getItemId()) {

            case android.R.id.home:
                handleBackAction();
                break;

            default:
                z = super.onOptionsItemSelected(item);
                break;

        }

        return z;
    }

    /**
     * mFragment is assigned in bindContents during onCreate. Confirming the warning is handled by
     * the fragment, not by this method.
     */
    private void handleBackAction() {

        if (mFragment.shouldShowWarning()) {
            mFragment.showWarning(
                    L.getString(L.ALERT_LOST_CHANGE_MESSAGE, getString(R.string.ALERT_LOST_CHANGE_MESSAGE)),
                    false);
        } else {
            finish();
        }

    }

    @Override
    public boolean shouldReportScreenIsActiveAnalytics() {
        return false;
    }

}
