/*
 * Cursor adapter for event rows in the events_row layout. bindContents turns each cursor row into
 * a QMEvent through the DAO and fills in the title, time range, location and schedule indicator.
 * styleContents then formats the views that the latest bindContents call stored in the shared
 * fields, so it must run after bindContents on the same row view. Filtering goes through a filter
 * query provider when one is set; otherwise a DAO title search picked by the search type runs and
 * the row count is reported.
 */
package com.dralatix.conference.events.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class ParentRowCursorAdapter extends QMCursorAdapter2 {

    protected TextView mTitleTextView;
    protected ImageView mMyScheduleIndImageView;
    protected TextView mTimeTextView;
    protected TextView mLocationTextView;
    protected EventDAO mEventDAO;
    protected VenueDAO mVenueDAO;

    /**
     * When true, the time text starts with the event date.
     */
    private boolean mShowDate = false;
    /**
     * Has an effect only while mShowDate is true. It then switches to the short date form, which
     * includes the year.
     */
    private boolean mShowShortDay = false;

    public ParentRowCursorAdapter(Context context, QMStyleSheet styleSheet, EventDAO mEventDAO, VenueDAO mVenueDAO, Cursor c, boolean autoRequery, boolean allowListItemClick) {
        super(context, styleSheet, c, autoRequery, allowListItemClick);
        this.mEventDAO = mEventDAO;
        this.mVenueDAO = mVenueDAO;

    }

    public void setShowDate(boolean showDate){
    	mShowDate = showDate;

    }

    public void setShowShortDay(boolean showShortDay){
    	mShowShortDay = showShortDay;
    }

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		// The DAO reads the event from the cursor's current row.
		QMEvent event = mEventDAO.init(cursor);

        mTitleTextView = (TextView) view.findViewById(R.id.eventRowTitle);
        mTimeTextView = (TextView) view.findViewById(R.id.eventRowScheduledTime);
        mLocationTextView = (TextView) view.findViewById(R.id.eventRowLocation);
        mMyScheduleIndImageView = (ImageView) view.findViewById(R.id.eventMyScheduleInd);

        String eventTitle = event.getTitle();
        TextUtility.setText(mTitleTextView, eventTitle);

        String startTime = DateTimeExtensions.formatTime(event.getStartTime());
        String endTime = DateTimeExtensions.formatTime(event.getEndTime());

        	if (mShowDate){
        		// The long form "EEEE MMMM d" spells out the weekday and month. The short form
        		// below replaces it when mShowShortDay is set.
        		String date = DateTimeExtensions.formatDateString(event.getEventDate(), "EEEE MMMM d");
        		if(mShowShortDay){
        			date = DateTimeExtensions.formatDateString(event.getEventDate(), "EEE, MMM d, yyyy");
        		}
        		// The text is the date, a space, then "start - end". Without a date it is just
        		// "start - end".
        		TextUtility.setText(mTimeTextView, date + " " + startTime + " - " + endTime);
        	}else{
        		TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
        	}

        TextUtility.setText(mLocationTextView, event.getLocation());

        // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not the
        // icon shows.
        String myScheduleId = event.getMyScheduleId();
        // The schedule indicator shows only for events in the user's schedule (joined myScheduleId).
        mMyScheduleIndImageView.setVisibility(TextUtils.isEmpty(myScheduleId) ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	protected void styleContents(View view){
		styleSheet = getStyleSheet();
		// The title is bold in the primary color, two units larger than the default text size. The
		// time is bold and the location normal, both in the secondary color.
		TextUtility.setTextStyle(mTitleTextView, styleSheet.getDefaultTextSize() + 2.0F, styleSheet.getPrimaryColor(), Typeface.BOLD);
    	TextUtility.setTextStyle(mTimeTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.BOLD);
        TextUtility.setTextStyle(mLocationTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cursor;
		// A filter query provider, when set, takes precedence and no row count is reported.
		// Otherwise the constraint must be non-null, because the DAO branch calls toString on it.
		if(getFilterQueryProvider() != null) {
			cursor = getFilterQueryProvider().runQuery(constraint);
		} else {
			switch(getSearchType()) {
			case 0: // all events
				cursor = mEventDAO.getEventsListFilterByTitle(constraint.toString());
				break;
			case 1: // events with session Q&A
				cursor = mEventDAO.getEventsListWithSessionQAFilterByTitle(constraint.toString());
				break;
			// Any search type other than 0 or 1 falls back to the plain title search.
			default:
				cursor = mEventDAO.getEventsListFilterByTitle(constraint.toString());
			}
			// Observers get the row count of the DAO result so they can show the number of
			// matches.
			notifyRowCountToObserver(cursor.getCount());
		}
		return cursor;

	}

	@Override
	protected int getLayoutByViewType(int viewType) {
		return R.layout.events_row;
	}

}
