/*
 * Binds each cursor row to an event row showing title, time range and location, and groups rows
 * under date headers. bindContents builds a QMEvent from the cursor through the EventDAO, fills
 * the three TextViews and keeps them in fields. styleContents then styles those same fields, so it
 * depends on bindContents having run first for that view. getHeaderId and getHeaderViewText both
 * read the event date at a position, so rows with the same date share one header.
 */
package com.dralatix.conference.sessionqa.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class SessionQARowCursorAdapter extends QMCursorAdapter2 {
	protected String TAG = SessionQARowCursorAdapter.class.getName();
	
	/**
	 * These view fields hold the views found by the most recent bindContents call, which means
	 * styleContents acts on whichever row was bound last.
	 */
	private  TextView  mTitleTextView = null;
	private  TextView  mTimeTextView = null;
	private  TextView  mLocationTextView = null;
	private VenueDAO mVenueDAO;
	private EventDAO mEventDAO;
	
	public SessionQARowCursorAdapter(Context _context,EventDAO eventDAO, VenueDAO _venueDAO,  QMStyleSheet _styleSheet, Cursor _cursor, int layout) {
		super(_context, _styleSheet, _cursor, true, true);
		mVenueDAO = _venueDAO;
		mEventDAO = eventDAO;
	}

	@Override
	protected void bindContents(View _view, Context _context, Cursor _cursor) {
		QMEvent qEvent = mEventDAO.init(_cursor);
		mTitleTextView = (TextView)_view.findViewById(R.id.eventRowTitle);
		mTimeTextView = (TextView)_view.findViewById(R.id.eventRowScheduledTime);
		mLocationTextView = (TextView)_view.findViewById(R.id.eventRowLocation);

		TextUtility.setText(mTitleTextView, qEvent.getTitle());
		
		String startTime = DateTimeExtensions.formatTime(qEvent.getStartTime());
		String endTime = DateTimeExtensions.formatTime(qEvent.getEndTime());
		// The separator is always added, so if formatTime returns "a" and "b" the row shows "a -
		// b", and it still shows " - " when both results are empty.
		String time = startTime + " - " + endTime;
		TextUtility.setText(mTimeTextView,time);

		TextUtility.setText(mLocationTextView, mEventDAO.getEventLocationWithVenue(qEvent, mVenueDAO));
	}

	@Override
	protected void styleContents(View _view) {
		TextUtility.setTextStylePrimary(mTitleTextView, styleSheet);
		TextUtility.setTextStyleSecondary(mTimeTextView, styleSheet);
		TextUtility.setTextStyleSecondary(mLocationTextView, styleSheet);
	}

	@Override
	protected int getLayoutByViewType(int viewType) {
		return R.layout.events_row;
	}

	@Override
	public long getHeaderId(int position) {
		QMEvent qEvent = mEventDAO.init(getCursor(), position);
		String eventDate = qEvent.getEventDate();
		// A null or empty date gives header id 0, so all undated events fall under one header. Any
		// other date uses its string hash, so rows whose date strings are equal get the same id.
		return TextUtils.isEmpty(eventDate) ? 0 : eventDate.hashCode();
	}

	@Override
	protected String getHeaderViewText(int position) {
		QMEvent qEvent = mEventDAO.init(getCursor(), position);
		String eventDate = qEvent.getEventDate();
		// Blank text here matches the id-0 group above. Any other date is rendered with the full
		// weekday, month name, day and four-digit year.
		return TextUtils.isEmpty(eventDate) ? "" : DateTimeExtensions.formatDateString(eventDate, "EEEE, MMMM d, yyyy");
	}
}
