package com.dralatix.conference.tracks.view;

import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;

/**
 * Hosts the Tracks component's main fragment (the track list). The search key opens the
 * component's search, which is the event search.
 */
public class TracksFragmentActivity extends QMActionBarFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_basic);
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    public boolean shouldReportScreenIsActiveAnalytics() {
        // The hosted list fragment reports its own screen analytics.
        return false;
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {
        // Added only once; after a re-creation the fragment manager restores the fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            QMFragment frag = qmComponent.getMainFragment(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content, frag).commit();
        }
    }

    @Override
    protected void launchSearchView() {
        Intent intent = qmComponent.getSearchIntent(this);
        if (intent != null) {
            startActivity(intent);
        }
    }
}
