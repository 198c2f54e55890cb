/*
 * Hosts the profile fragment as the activity's whole content and passes the launching intent's
 * extras straight into it. The title is reapplied on start and on every refresh. The hardware back
 * key and the action bar home item both go through one handler that finishes the activity.
 */
package com.dralatix.conference.settings.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class MyProfileFragmentActivity extends QMActionBarFragmentActivity {

    private MyProfileFragment mMyProfileFragment;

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
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitle();
    }

    @Override
    public void refresh() {
        super.refresh();
        setTitle();
    }

    @Override
    protected void bindContents() {
        mMyProfileFragment = MyProfileFragment.newInstance(getIntent().getExtras());
        // This runs on every onCreate, including recreation. Any restored fragment in R.id.content
        // is therefore swapped for a fresh instance built from the intent extras.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, mMyProfileFragment).commit();
    }

    @Override
    public boolean shouldReportScreenIsActiveAnalytics() {
        return false;
    }

    /**
     * This is the single exit path for both back routes, so the home arrow and the back key behave
     * alike.
     */
    private void handleBackAction() {
        if (mMyProfileFragment.isDirty()) {
            finish();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero limits this to the first key-down event and ignores auto-repeats
        // while back is held. Every other key returns false as unhandled.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            handleBackAction();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBackAction();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

}
