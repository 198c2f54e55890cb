package com.dralatix.conference.videos.view;

import android.database.Cursor;

import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.qmactivity.QMStandardListFragment;

/**
 * Video list of the Videos component; rows, clicks and the empty view come from the component as
 * list provider.
 */
public class VideosListFragment extends QMStandardListFragment<QMCursorBaseAdapter2, Cursor> {

    public VideosListFragment() {
        super();
    }
}
