package com.dralatix.conference.tracks.view;

import android.os.Bundle;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.qmactivity.QMStandardListFragment;

import java.util.ArrayList;

/**
 * The track list: a standard list fed by the Tracks component's list provider, whose first row is
 * the full schedule.
 */
public class TracksListFragment extends QMStandardListFragment<QMArrayViewHolderAdapter2<TrackRow>, ArrayList<TrackRow>> {

    public static TracksListFragment newInstance(Bundle bundle) {
        TracksListFragment frag = new TracksListFragment();
        frag.setArguments(bundle);
        return frag;
    }
}
