/*
 * Fills four text views for one event. initData keeps the event DAO and loads the event, then
 * initUI finds the views, styles them and binds the text. Binding does nothing when the events
 * component is missing or the row does not exist. The location line comes from the event DAO,
 * which also gets the venue DAO when the venues component is present, and the line is hidden when
 * the result is empty. The event record is held until destroy and then invalidated.
 */
package com.dralatix.conference.events.view.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * The head of the event detail screen: title, day, "start - end" and the location with its
 * venues, for the event whose row id is the "ID" argument.
 */
public class EventDetailsInfoFragment extends QMFragment {

    private TextView mTitleTextView;
    private TextView mDateTextView;
    private TextView mTimeTextView;
    private TextView mLocationTextView;

    private QMEvent mEvent;
    private EventDAO mEventDAO;

    public static EventDetailsInfoFragment newInstance(Bundle bundle) {
        EventDetailsInfoFragment frag = new EventDetailsInfoFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.event_details_info_fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        QMEventsComponent eventsComponent = (QMEventsComponent) getQMComponentByName(QMEventsComponent.getComponentName());
        if (eventsComponent != null) {
            mEventDAO = eventsComponent.getEventDAO();
            // Arguments must be set, as newInstance does; a missing "ID" reads as 0, and such a
            // row then fails the exists check in bindContents.
            mEvent = mEventDAO.init(getArguments().getLong("ID"));
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        // The views must be found before styling and binding, because both use them.
        setupFragment(mView);
        styleViews();
        bindContents();
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mTitleTextView = (TextView) view.findViewById(R.id.eventInfoTitle);
        mDateTextView = (TextView) view.findViewById(R.id.eventInfoDate);
        mTimeTextView = (TextView) view.findViewById(R.id.eventInfoTime);
        mLocationTextView = (TextView) view.findViewById(R.id.eventInfoLocation);
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        if (mEvent == null || !mEvent.exists()) {
            return;
        }
        TextUtility.setText(mTitleTextView, mEvent.getTitle());

        // An empty date leaves the line blank rather than passing an empty string to the
        // formatter.
        String eventDate = mEvent.getEventDate();
        // "EEEE MMMM d" renders, for example, "Tuesday March 4".
        TextUtility.setText(mDateTextView, TextUtils.isEmpty(eventDate) ? "" : DateTimeExtensions.formatDateString(eventDate, "EEEE MMMM d"));

        // The two times are formatted separately and always joined, so the " - " appears even when
        // a time is missing.
        TextUtility.setText(mTimeTextView, DateTimeExtensions.formatTime(mEvent.getStartTime()) + " - " + DateTimeExtensions.formatTime(mEvent.getEndTime()));

        // Venues are optional; without them the location is the event's own.
        VenueDAO venueDAO = null;
        QMVenuesComponent venuesComponent = (QMVenuesComponent) getQMComponentByName(QMVenuesComponent.getComponentName());
        if (venuesComponent != null) {
            venueDAO = venuesComponent.getVenueDAO();
        }
        // A null venue DAO is passed as-is when the venues component is absent.
        String location = mEventDAO.getEventLocationWithVenue(mEvent, venueDAO);
        TextUtility.setText(mLocationTextView, location);
        TextUtility.setViewVisibility(mLocationTextView, TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void styleViews() {
        mView.setBackgroundColor(styleSheet.getBackgroundColor());
        TextUtility.setTextStyle(mTitleTextView, styleSheet.getDefaultTextSize() + 4, styleSheet.getPrimaryColor(), android.graphics.Typeface.BOLD);
        TextUtility.setTextStyleSecondary(mDateTextView, styleSheet);
        TextUtility.setTextStyleSecondary(mTimeTextView, styleSheet);
        TextUtility.setTextStyleSecondary(mLocationTextView, styleSheet);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEvent != null) {
            // Releases the record loaded in initData.
            mEvent.invalidate();
        }
    }
}
