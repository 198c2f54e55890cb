/*
 * Pages through event days, with one EventPagerFragment per entry in eventDates built for the
 * adapter's snap event, component and track. Each page is titled with its formatted date. Every
 * fragment getItem creates is stored under its position, so callers can reach the live fragment
 * through getFragmentAtPosition.
 */
package com.dralatix.conference.events.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.dralatix.conference.events.view.EventPagerFragment;
import com.dralatix.qmactivity.tabs.QMFragmentPagerAdapter;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class EventFragmentPagerAdapter extends FragmentPagerAdapter implements QMFragmentPagerAdapter {

    /**
     * Filled only by getItem; a position has no entry until getItem has run for it.
     */
    private Map<Integer, Fragment> mapOfFragments = new Hashtable<Integer, Fragment>();
    private String mSnapEventId;
    private String mComponentId;
    private String mTrackName;
    /**
     * Kept by reference, not copied, so clearContents also empties the list the caller passed in.
     */
    private ArrayList<String> eventDates;
    

    public EventFragmentPagerAdapter(String snapEventId, String componentId, FragmentManager fm, ArrayList<String> eventDates, String trackName) {
        super(fm);
        mSnapEventId = snapEventId;
        mComponentId = componentId;
        this.eventDates = eventDates;
        mTrackName = trackName;
    }

    public void clearContents(){
    	eventDates.clear();
    	// After the list is cleared, getCount returns zero and the pager drops all pages.
    	notifyDataSetChanged();
    }

    public Fragment getFragmentAtPosition(int position){
        return mapOfFragments.get(position);
    }

    @Override
    public int getCount() {
        return eventDates.size();
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        // The pattern "EEE, MMM d" gives an abbreviated weekday and month with the day number. If
        // formatting yields null or empty, the page shows "Invalid Date".
        String dateStr = DateTimeExtensions.formatDateString(eventDates.get(pos), "EEE, MMM d");
        if (TextUtils.isEmpty(dateStr))
            dateStr = "Invalid Date";

        return dateStr;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment is rebuilt from the date at this position and remembered, replacing any
        // fragment stored there earlier.
        Fragment frag = EventPagerFragment.newInstance(mSnapEventId, mComponentId, eventDates.get(position), mTrackName);
        mapOfFragments.put(position, frag);
        return frag;
    }

}
