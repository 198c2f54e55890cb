package com.dralatix.qmactivity.tabs;

import android.os.Bundle;

import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;

/**
 * Hosts the component's pager fragment (the component's main fragment) in R.id.content.
 */
public abstract class QMFragmentPagerActivity extends QMActionBarFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.list_fragment_activity_basic);

        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    public boolean shouldReportScreenIsActiveAnalytics() {
        // The pager fragment reports its own screen analytics.
        return false;
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() {
        // replace, not add: bindContents runs again on refresh and on recreation, and each run must
        // leave a single pager fragment in R.id.content.
        QMFragment pagerFragment = qmComponent.getMainFragment(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.content, pagerFragment).commit();
    }
}
