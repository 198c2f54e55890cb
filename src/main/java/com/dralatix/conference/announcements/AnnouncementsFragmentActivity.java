/*
 * Hosts the announcements list screen. onCreate sets the basic list layout, runs the activity
 * setup, then binds and styles the views. bindContents adds a new AnnouncementsListFragment with
 * no arguments into the content container.
 */
package com.dralatix.conference.announcements;

import android.os.Bundle;

import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class AnnouncementsFragmentActivity extends QMActionBarFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_fragment_activity_basic);
        setupActivity();
        bindContentsUnlessRestored();
        styleViews();
    }

    @Override
    protected void styleViews(){

    }

    @Override
    protected void bindContents(){
        AnnouncementsListFragment frag = AnnouncementsListFragment.newInstance(null);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content, frag)
                .commit();
    }

}
