/*
 * Lists the user's schedule entries, both events and meetings, under sticky headers, using the
 * schedule DAO's listing cursor. initData resolves the quick meetings, schedule and events
 * components and their DAOs. Each bind then swaps the cursor, converts it to a list and builds a
 * new adapter. A tap dispatches on the entry's object type: an event opens the events component's
 * detail screen, and a meeting is loaded to find its owner, which picks the owner-detail or the
 * response screen. The list reloads on start and on observer message 4.
 */
package com.dralatix.conference.quickmeetings.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.myschedule.QMMyScheduleComponent;
import com.dralatix.conference.myschedule.dao.MyScheduleDAO;
import com.dralatix.conference.myschedule.model.QMMySchedule;
import com.dralatix.conference.quickmeetings.QMQuickMeetingsComponent;
import com.dralatix.conference.quickmeetings.adapter.MyScheduleAndMeetingsArrayAdapter;
import com.dralatix.conference.quickmeetings.dao.MeetingDAO;
import com.dralatix.conference.quickmeetings.model.QMMeeting;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMStickyListFragment;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MyScheduleAndMeetingsListFragment extends QMStickyListFragment {

    private StickyListHeadersAdapter mAdapter;
    private MyScheduleDAO mMyScheduleDAO;
    private EventDAO mEventDAO;
    private MeetingDAO mMeetingDAO;
    /**
     * Holds whatever convertToList returns for the listing cursor; it is passed straight to the
     * adapter.
     */
    private ArrayList<?> mSchedules;
    private QMQuickMeetingsComponent mQuickMeetingsComp;
    private QMMyScheduleComponent mMyScheduleComp;
    private QMEventsComponent mEventsComp;

    public static MyScheduleAndMeetingsListFragment newInstance(Bundle bundle) {
        MyScheduleAndMeetingsListFragment f = new MyScheduleAndMeetingsListFragment();
        f.setArguments(bundle);
        return f;
    }
    
    @Override
    protected void initData() {
        super.initData();
        
        // Each DAO is read straight off the looked-up component, so all three components must be
        // registered before initData runs.
        mQuickMeetingsComp = (QMQuickMeetingsComponent)getQMQuickEvent().getQMComponentsByName().get(QMQuickMeetingsComponent.getComponentName());
        mMeetingDAO = mQuickMeetingsComp.getMeetingDAO();
        
        mMyScheduleComp = (QMMyScheduleComponent)getQMQuickEvent().getQMComponentsByName().get(QMMyScheduleComponent.getComponentName());
        mMyScheduleDAO = mMyScheduleComp.getMyScheduleDAO();
        
        mEventsComp = (QMEventsComponent)getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
        mEventDAO = mEventsComp.getEventDAO();

    }
    
    @Override
    protected void initUI(){
        super.initUI();
        // The inherited cursor is closed before the view is set up; bindListViewContents opens a
        // fresh one.
        if(mCursor!=null){
            mCursor.close();
        }

        mListView = (StickyListHeadersListView) mView.findViewById(R.id.listView);
    }
    
    @Override
    protected boolean providesOptionsMenu(){
        return true;
    }
    
    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view_sticky_new;
    }

    @Override
    protected void styleViews() {
        
    }
    
    @Override
    public void onStart() {
        super.onStart();
        refresh();
    }
    
    @Override
    public void bindListViewContents() {
        // The old listing cursor is closed before it is replaced. The new one stays open as
        // mCursor until the next bind or onDestroy.
        if (mCursor != null) mCursor.close();
        mCursor = mMyScheduleDAO.getListingData();
        mSchedules = mMyScheduleDAO.convertToList(mCursor);
        mAdapter = new MyScheduleAndMeetingsArrayAdapter(mContext, qmQuickEvent, mSchedules);

        String compTitle = mQuickMeetingsComp.getTitle();
        // The localized empty-state title falls back to the string resource and gets the quick
        // meetings title as its argument; L.format below applies that title once more.
        String title = this.getQMQuickEvent().getLocaler().getString(L.LABEL_EMPTY_MY_SCHEDULE_TITLE, mContext.getString(R.string.LABEL_EMPTY_MY_SCHEDULE_TITLE), compTitle);
        QMQuickMeetingsComponent meetingComp = (QMQuickMeetingsComponent)qmQuickEvent.getQMComponentsByName().get(QMQuickMeetingsComponent.getComponentName());
        // The placeholder is null when the quick meetings component is missing, and there is no
        // empty-state subtitle.
        setListAdapter(mAdapter, R.drawable.bg_my_schedule, meetingComp == null ? null : meetingComp.getPlaceholderDrawable(mContext), L.format(title, compTitle), null);
        mListView.setOnItemClickListener(this.getOnItemClickListener());
        mListView.setLongClickable(true);
        // Returns to the row saved by the last click.
        mListView.setSelection(mListPositionToRemember);
    }
    
    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener(){

        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListPositionToRemember = position;
                Object obj = ((StickyListHeadersListView)mListView).getItemAtPosition(position);
                
                Bundle bundle = new Bundle();
                bundle.putLong("ID", id);
                
                if (QMMySchedule.class.isInstance(obj)) {
                    QMMySchedule mySchedule = (QMMySchedule)obj;

                    // If MyScheduleEvent
                    if (mySchedule != null && mySchedule.getObjectType().equals(mEventDAO.getObjectTypeName())) {
                        QMComponent eventComponent = (QMComponent)qmQuickEvent.getQMComponentsByName().get(QMEventsComponent.getComponentName());
                        // When the events component is not registered, the tap is ignored.
                        if(eventComponent != null){
                            Intent intent = eventComponent.getDetailIntent(mContext, null);
                            // The adapter row id, not the schedule object id, goes to the detail
                            // screen as "ID".
                            intent.putExtra("ID", id);
                            startActivity(intent);
                        }

                    // If MyScheduleMeeting
                    } else if (mySchedule != null && mySchedule.getObjectType().equals(mMeetingDAO.getObjectTypeName())) {

                        // The meeting is loaded by its schedule object id only to read the owner's
                        // attendee id, and then invalidated.
                        QMMeeting test = (QMMeeting)(mMeetingDAO.init(mySchedule.getMyScheduleObjectId()));
                        String mId = test.getAttendeeId();
                        test.invalidate();

                        QMQuickMeetingsComponent meetingComp = (QMQuickMeetingsComponent)qmQuickEvent.getQMComponentsByName().get(QMQuickMeetingsComponent.getComponentName());

                        Intent meetingIntent;
                        // The owner sees the owner-detail screen, and anyone else sees the
                        // response screen.
                        if (mId.equals(qmQuickEvent.getQMUserManager().getUserAttendeeId())) {
                            meetingIntent = meetingComp.getMeetingOwnerDetailIntent(mContext, null);
                        }
                        else
                        {
                            meetingIntent = meetingComp.getMeetingResponseIntent(mContext, null);
                        }

                        meetingIntent.putExtra("ID", id);
                        startActivity(meetingIntent);

                    }
                }
                return;
            }
        };
    }
    
    @Override
    protected boolean handleObserverMessage(Message msg) {
        switch(msg.what) {
        // Message code 4 is the one the background updater fragment sends when its refresh
        // completes.
        case 4:
            refresh();
            return true;
        default:
            return super.handleObserverMessage(msg);
        }
    }
    
    @Override
    public void onDestroy() {
        // The listing cursor is closed after the base class has finished its own teardown.
        super.onDestroy();
        if (mCursor != null) mCursor.close();
    }
    
}
