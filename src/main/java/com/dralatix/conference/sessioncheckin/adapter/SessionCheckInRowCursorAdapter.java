/*
 * Shows event rows for session check-in, grouped under headers taken from each row's event date.
 * The header text comes from rebuilding the event at a cursor position through the event DAO. The
 * header id is the hash of that text in upper case, so rows whose dates match, ignoring case,
 * share one header.
 */
package com.dralatix.conference.sessioncheckin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.dralatix.conference.events.adapter.ParentRowCursorAdapter;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.qmstylesheet.QMStyleSheet;

public class SessionCheckInRowCursorAdapter extends ParentRowCursorAdapter {

	private EventDAO mEventDAO;

	public SessionCheckInRowCursorAdapter(Context context,
			QMStyleSheet styleSheet, EventDAO eventDAO, VenueDAO venueDAO, Cursor c,
			int layout, boolean allowListItemClick) {
		super(context, styleSheet, eventDAO, venueDAO, c, false, allowListItemClick);
		mEventDAO = eventDAO;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		super.bindContents(view, context, cursor);
	}
	
	@Override
	public long getHeaderId(int position){
		return getHeaderViewText(position).toUpperCase().hashCode();
	}

	@Override
	protected String getHeaderViewText(int position){
		// Rebuilds the event at the given position from the adapter's current cursor, and uses its
		// date string unchanged as the header text.
		QMEvent qEvent = mEventDAO.init(getCursor(), position);
		String headerText = qEvent.getEventDate();
		return headerText;
	}

}
