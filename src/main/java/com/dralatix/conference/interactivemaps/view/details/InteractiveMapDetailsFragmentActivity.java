package com.dralatix.conference.interactivemaps.view.details;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.dralatix.conference.interactivemaps.QMInteractiveMapsComponent;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;

/**
 * Hosts the map detail fragment. The intent extras (map_record_ID, landmark_record_ID,
 * is_seating_map …) become the fragment's arguments.
 */
public class InteractiveMapDetailsFragmentActivity extends QMActionBarFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_basic);
        setupActivity();
        bindContents();
        styleViews();
    }

    /**
     * The search item is the map fragment's: it searches the landmarks of this map and shows the
     * choice on it, instead of the event-wide search.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() {
        FragmentManager fManager = getSupportFragmentManager();
        // After a re-creation the fragment manager restores the fragment itself.
        if (fManager.findFragmentById(R.id.content) == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                extras = new Bundle();
            }
            QMInteractiveMapsComponent mapsComponent = (QMInteractiveMapsComponent) qmComponent;
            QMFragment mapFragment = mapsComponent.getDetailFragment(this, null, extras);
            fManager.beginTransaction().add(R.id.content, mapFragment).commit();
        }
    }
}
