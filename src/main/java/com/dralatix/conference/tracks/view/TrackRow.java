package com.dralatix.conference.tracks.view;

import com.dralatix.conference.tracks.model.QMTrack;

/**
 * One row of the track list: a track, or (track null) the "Full Schedule" row with its own title.
 */
public class TrackRow {

    private final String mTitle;
    private final QMTrack mTrack;

    public TrackRow(String title, QMTrack track) {
        mTitle = title;
        mTrack = track;
    }

    public TrackRow(QMTrack track) {
        this(track == null ? null : track.getTitle(), track);
    }

    public QMTrack getTrack() {
        return mTrack;
    }

    public String getTitle() {
        return mTitle;
    }
}
