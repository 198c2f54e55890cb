/*
 * Lists the user's schedule entries, where each entry points by object type and id to either a
 * conference event or a quick meeting. The constructor pulls the event and meeting DAOs from the
 * quick event's component map. bindContents loads the record an entry points to and writes its
 * time range, title and location into three cached text views. styleContents then styles those
 * same views through fields that bindContents set. Rows are grouped under headers by the entry's
 * date string, and getItemId reports the database id of the record an entry points to.
 */
package com.dralatix.conference.quickmeetings.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.myschedule.model.QMMySchedule;
import com.dralatix.conference.quickmeetings.QMQuickMeetingsComponent;
import com.dralatix.conference.quickmeetings.dao.MeetingDAO;
import com.dralatix.conference.quickmeetings.model.QMMeeting;
import com.dralatix.conference13.R;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class MyScheduleAndMeetingsArrayAdapter  extends QMArrayViewHolderAdapter2 {

    protected String TAG = MyScheduleAndMeetingsArrayAdapter.class.getName();

    /**
     * bindContents overwrites these on every call and styleContents reads them, so they always
     * refer to the row that was bound most recently.
     */
    private TextView mTimeTextView = null;
    private TextView mTitleTextView = null;
    private TextView mLocationTextView = null;

    /**
     * Scratch values for the time range of the row being bound, overwritten on each bind.
     */
    private String startTime = "";
    private String endTime = "";

    private EventDAO mEventDAO;
    private MeetingDAO mMeetingDAO;

    public MyScheduleAndMeetingsArrayAdapter(Context context, QMQuickEvent mEvent,ArrayList list) {
        super(context, mEvent,list);

        // Either component may be missing from the map; the matching DAO then stays null and is
        // not used to resolve rows.
        QMEventsComponent eventsComp = (QMEventsComponent) mEvent.getQMComponentsByName().get(QMEventsComponent.getComponentName());
        if (eventsComp != null) {
            mEventDAO = eventsComp.getEventDAO();
        }

        QMQuickMeetingsComponent meetingsComp = (QMQuickMeetingsComponent) mEvent.getQMComponentsByName().get(QMQuickMeetingsComponent.getComponentName());
        if (meetingsComp != null) {
            mMeetingDAO = meetingsComp.getMeetingDAO();
        }
    }


    @Override
    protected ViewHolder createRowViewHolder(View view) {
        // Caches the three row text views under their ids so bindContents can read them back by
        // the same ids.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.putViewFromParent(view, R.id.rowTextTop);
        viewHolder.putViewFromParent(view, R.id.rowTextCenter);
        viewHolder.putViewFromParent(view, R.id.rowTextBottom);
        return viewHolder;
    }

    @Override
    protected void bindContents(ViewHolder viewHolder, int position) {
        Object obj = getItem(position);
        mTimeTextView = (TextView) viewHolder.get(R.id.rowTextTop);
        mTitleTextView = (TextView) viewHolder.get(R.id.rowTextCenter);
        mLocationTextView = (TextView) viewHolder.get(R.id.rowTextBottom);

        // Every item in this adapter is expected to be a QMMySchedule.
        QMMySchedule sched = (QMMySchedule) obj;

        // The event branch runs only when the events component exists and the entry's object type
        // equals the event table's type name; any other type falls through to the meeting check.
        if( mEventDAO != null && sched.getObjectType().equals(mEventDAO.getObjectTypeName()) ){
            QMEvent event = mEventDAO.init(sched.getMyScheduleObjectId());
            // Event times use the default format of formatTime; meeting times below pass an
            // explicit pattern.
            startTime = DateTimeExtensions.formatTime(event.getStartTime());
            endTime = DateTimeExtensions.formatTime(event.getEndTime());

            TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
            TextUtility.setText(mTitleTextView, event.getTitle());
            TextUtility.setText(mLocationTextView, event.getLocation());
            // Each loaded record is invalidated once its values have been copied into the views.
            event.invalidate();
        } else if(sched.getObjectType().equals(mMeetingDAO.getObjectTypeName())){

            QMMeeting meeting = mMeetingDAO.init(sched.getMyScheduleObjectId());
            // Meeting start and end are stored as numeric strings, so they are parsed to long
            // before formatting; with pattern h:mm a the row reads like "9:30 AM - 10:15 AM".
            startTime = DateTimeExtensions.formatTime(Long.parseLong(meeting.getStartTime()),"h:mm a");
            endTime = DateTimeExtensions.formatTime(Long.parseLong(meeting.getEndTime()),"h:mm a");

            TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
            TextUtility.setText(mTitleTextView, meeting.getTitle());
            TextUtility.setText(mLocationTextView, meeting.getLocation());
            meeting.invalidate();
        }
    }

    @Override
    protected void styleContents(ViewHolder viewHolder) {
        TextUtility.setTextStylePrimary(mTitleTextView, styleSheet);
        TextUtility.setTextStyleSecondary(mTimeTextView, styleSheet);
        TextUtility.setTextStyleSecondary(mLocationTextView, styleSheet);
    }

    /**
     * Every view type uses the same layout, which holds both the header and the row text views.
     */
    @Override
    protected int getLayoutByViewType(int viewType) {
        return R.layout.list_generic_header;
    }

    @Override
    public long getItemId(int position) {
        // A meeting match is checked first, and any other schedule type is resolved through the
        // event DAO when it exists. Position is returned when the item is not a schedule entry or
        // neither branch applies.
        Object obj = getItem(position);
        if (QMMySchedule.class.isInstance(obj)) {
            QMMySchedule sched = (QMMySchedule) obj;

            if( mMeetingDAO != null && sched.getObjectType().equals(mMeetingDAO.getObjectTypeName()) ){

                QMMeeting meeting = mMeetingDAO.init(sched.getMyScheduleObjectId());
                long itemId = meeting.getId();
                meeting.invalidate();
                return itemId;
            } else if (mEventDAO != null) {

                QMEvent event = mEventDAO.init(sched.getMyScheduleObjectId());
                long itemId = event.getId();
                event.invalidate();
                return itemId;
            }
            return position;
        } else {
            return position;
        }
    }

    @Override
    public long getHeaderId(int position){
        // Entries whose date strings are equal share a hash and so fall under one header; a null
        // or empty date groups under id 0.
        QMMySchedule qMySchedule = (QMMySchedule) qList.get(position);
        String date = qMySchedule.getDate();

        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        return date.hashCode();
    }

    @Override
    protected String getHeaderViewText(int position){
        QMMySchedule qMySchedule = (QMMySchedule) qList.get(position);
        String date = qMySchedule.getDate();

        if (TextUtils.isEmpty(date)) {
            return "";
        }else{
            // The pattern EEEE MMMM d yields headers such as "Tuesday March 4".
            return DateTimeExtensions.formatDateString(date,"EEEE MMMM d");
        }
    }
}
