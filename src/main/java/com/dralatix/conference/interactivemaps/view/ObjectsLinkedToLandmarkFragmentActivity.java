/*
 * Hosts the list of objects linked to a landmark. On create it inflates a basic layout and sets up
 * the activity, then binds its contents, which adds the list fragment into R.id.content.
 */
package com.dralatix.conference.interactivemaps.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class ObjectsLinkedToLandmarkFragmentActivity extends QMActionBarFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_basic);
        setupActivity();
        bindContentsUnlessRestored();
        styleViews();
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() {
        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        // The launching intent's extras become the fragment's arguments unchanged, so the landmark
        // id key supplied by the caller reaches initData.
        ObjectsLinkedToLandmarkListFragment listFragment = ObjectsLinkedToLandmarkListFragment.newInstance(getIntent().getExtras());
        fTransaction.add(R.id.content, listFragment);
        fTransaction.commit();
    }
}
