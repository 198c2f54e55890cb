/*
 * Event list adapter limited to a single track. Search text filters by title within the stored
 * trackId unless a FilterQueryProvider has been set, in which case that provider runs the query
 * instead.
 */
package com.dralatix.conference.tracks.adapter;

import android.content.Context;
import android.database.Cursor;

import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.qmstylesheet.QMStyleSheet;

public class TrackEventRowCursorAdapter extends EventRowCursorAdapter {

    /**
     * Passed to the title-and-track queries so that search results stay inside this track.
     */
    private final String trackId;

    public TrackEventRowCursorAdapter(Context context, QMStyleSheet styleSheet, EventDAO eventDAO,
                                      VenueDAO venueDAO, Cursor c, String trackId) {
        super(context, styleSheet, eventDAO, venueDAO, c);
        this.trackId = trackId;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence searchTerm) {
        Cursor cur = null;
        if (getFilterQueryProvider() != null) {
            cur = getFilterQueryProvider().runQuery(searchTerm);
        } else {
            int searchType = getSearchType();
            // Search type 1 queries events with session Q&A by title only and ignores trackId.
            // Type 0 and any other value use the title-and-track filter.
            switch (searchType) {
                case 0:
                    cur = mEventDAO.getEventsListFilterByTitleAndTrack(searchTerm.toString(), trackId);
                    break;
                case 1:
                    cur = mEventDAO.getEventsListWithSessionQAFilterByTitle(searchTerm.toString());
                    break;
                default:
                    cur = mEventDAO.getEventsListFilterByTitleAndTrack(searchTerm.toString(), trackId);
                    break;
            }
            // The row count is reported only for the built-in queries, not when the
            // FilterQueryProvider supplied the cursor.
            notifyRowCountToObserver(cur.getCount());
        }
        return cur;
    }
}
