/*
 * Event list adapter that passes autoRequery false and allowListItemClick true to
 * ParentRowCursorAdapter and uses its row binding and styling unchanged.
 */
package com.dralatix.conference.events.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.qmstylesheet.QMStyleSheet;

/**
 * An implementation of {@link ParentRowCursorAdapter} that provides views for event data objects.
 */
public class EventRowCursorAdapter extends ParentRowCursorAdapter {

    public EventRowCursorAdapter(Context context, QMStyleSheet styleSheet, EventDAO mEventDAO, VenueDAO mVenueDAO, Cursor c) {
        // The last two arguments turn off automatic requery and turn on list item clicks.
        super(context, styleSheet, mEventDAO, mVenueDAO, c, false, true);

    }

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		super.bindContents(view, context, cursor);
	}
	
	@Override
	protected void styleContents(View view){
		super.styleContents(view);
	}
}
