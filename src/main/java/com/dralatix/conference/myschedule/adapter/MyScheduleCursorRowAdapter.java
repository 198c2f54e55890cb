/*
 * Lists the schedule cursor's event rows under day headers: each position is bound as a QMEvent
 * through the event DAO, its eventDate string picks both the header id and the header label, and
 * every row uses the one layout passed in.
 */
package com.dralatix.conference.myschedule.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.events.adapter.ParentRowCursorAdapter;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.DateTimeExtensions;

/**
 * My Schedule rows: the scheduled events (events_row), grouped under one header per day.
 */
public class MyScheduleCursorRowAdapter extends ParentRowCursorAdapter {

    private int mLayout;

    public MyScheduleCursorRowAdapter(Context context, EventDAO eventDAO, VenueDAO venueDAO, QMStyleSheet styleSheet, Cursor c, int layout) {
        super(context, styleSheet, eventDAO, venueDAO, c, false, true);
        mLayout = layout;
    }

    @Override
    public long getHeaderId(int position) {
        String date = getEventDate(position);
        // Rows whose date strings are equal get the same header id and so share a header; rows
        // without a date all share id 0 and an empty label.
        return TextUtils.isEmpty(date) ? 0 : date.hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        String date = getEventDate(position);
        // "EEEE MMMM d" renders, for example, "Tuesday March 4".
        return TextUtils.isEmpty(date) ? "" : DateTimeExtensions.formatDateString(date, "EEEE MMMM d");
    }

    private String getEventDate(int position) {
        QMEvent event = mEventDAO.init(getCursor(), position);
        return event.getEventDate();
    }

    @Override
    protected int getLayoutByViewType(int viewType) {
        return mLayout;
    }
}
