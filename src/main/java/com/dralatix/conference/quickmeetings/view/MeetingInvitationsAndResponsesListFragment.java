/*
 * Shows, in a sticky-header list, the meeting invitations sent to the current user's attendee id
 * together with the responses to meetings that user owns. Each bind re-queries both lists through
 * the meeting DAO, holding each cursor in a field and closing the old one first, and joins the
 * results into one adapter. It reloads on start and when observer message 4 arrives. A tap opens
 * the owner-detail screen when the meeting's attendee id is the current user's, and the response
 * screen otherwise. Scrolling reports the first visible row to the adapter.
 */
package com.dralatix.conference.quickmeetings.view;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.dralatix.conference.quickmeetings.QMQuickMeetingsComponent;
import com.dralatix.conference.quickmeetings.adapter.MeetingInvitationsAndResponsesArrayRowAdapter;
import com.dralatix.conference.quickmeetings.dao.MeetingDAO;
import com.dralatix.conference.quickmeetings.model.QMMeeting;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMStickyListFragment;
import com.dralatix.quickstart.localization.L;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MeetingInvitationsAndResponsesListFragment extends QMStickyListFragment implements AbsListView.OnScrollListener {
    
	/**
	 * Rebuilt on every bind; the scroll listener that writes to it is registered only after it has
	 * been assigned.
	 */
	private MeetingInvitationsAndResponsesArrayRowAdapter mAdapter;
    private MeetingDAO mMeetingDAO;
    /**
     * Both cursors are kept so they can be closed before each re-query and again in onDestroy.
     */
    private Cursor mMeetingInvitesCursor;
    private Cursor mMeetingInviteResponsesCursor;
	
	public static MeetingInvitationsAndResponsesListFragment newInstance(Bundle bundle) {
		MeetingInvitationsAndResponsesListFragment f = new MeetingInvitationsAndResponsesListFragment();
		f.setArguments(bundle);
		return f;
	}
	
    @Override
	protected int getFragmentLayout() {
		return R.layout.list_view_sticky_new;
	}
    
    @Override
    protected void initData() {
        super.initData();
        
        // The component is looked up by name in the event's registry, and the cast assumes that
        // entry is the quick meetings component.
        QMQuickMeetingsComponent qpComp = (QMQuickMeetingsComponent) qmQuickEvent.getQMComponentsByName().get(QMQuickMeetingsComponent.getComponentName());
        mMeetingDAO = qpComp.getMeetingDAO();
        
        // The inherited mCursor is closed here because this fragment builds its list from its own
        // two cursors.
        if (mCursor != null) mCursor.close();
    }
    
    @Override
    protected void initUI() {
        super.initUI();
        mListView = (StickyListHeadersListView) mView.findViewById(R.id.listView);
    }

	@Override
	protected void styleViews() {
		
	}
	
	@Override
	protected boolean providesOptionsMenu() {
		return true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		refresh();
	}
	
	@Override
    public void bindListViewContents(){
        if(mCursor != null){
            mCursor.close();
        }
        
        String emptySubText = "";
        
        if (mMeetingInvitesCursor != null) mMeetingInvitesCursor.close();
        // Invitations addressed to the signed-in user's attendee id.
        mMeetingInvitesCursor = mMeetingDAO.getMeetingInvitesForAttendee(qmQuickEvent.getQMUserManager().getUserAttendeeId());
        ArrayList<QMMeeting> listOfInvites = mMeetingDAO.convertToList(mMeetingInvitesCursor);
        
        String emptyTitle = L.getString(L.LABEL_EMPTY_QUICKMEETINGS_TITLE, getString(R.string.LABEL_EMPTY_QUICKMEETINGS_TITLE));
        
        if (mMeetingInviteResponsesCursor != null) mMeetingInviteResponsesCursor.close();
        // Responses to meetings whose owner is the signed-in user.
        mMeetingInviteResponsesCursor = mMeetingDAO.getMeetingInviteResponseForOwnerAttendee(qmQuickEvent.getQMUserManager().getUserAttendeeId());
        ArrayList<QMMeeting> inviteResp = mMeetingDAO.convertToList(mMeetingInviteResponsesCursor);
        // Invitations come first and responses follow in one list; a meeting found by both queries
        // appears twice.
        listOfInvites.addAll(inviteResp);
        
        QMQuickMeetingsComponent meetingComp = (QMQuickMeetingsComponent)qmQuickEvent.getQMComponentsByName().get(QMQuickMeetingsComponent.getComponentName());
        
        mAdapter = new MeetingInvitationsAndResponsesArrayRowAdapter(mContext, qmQuickEvent, listOfInvites);
        
        // The placeholder drawable is null when the component is not registered, and the
        // empty-state subtitle is the empty string set above.
        setListAdapter(mAdapter, R.drawable.bg_my_schedule, meetingComp == null ? null : meetingComp.getPlaceholderDrawable(mContext), emptyTitle, emptySubText);
        mListView.setOnItemClickListener(this.getOnItemClickListener());
        mListView.setLongClickable(true);
        mListView.setOnScrollListener(this);
        
        // Restores the position recorded by the last item click, so returning from a detail screen
        // keeps the scroll place.
        mListView.setSelection(mListPositionToRemember);
        
        mView.setBackgroundColor(Color.TRANSPARENT);

    }
    
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener(){
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Saved so the next bind can scroll back to this row.
				mListPositionToRemember = position;
				Object obj = ((StickyListHeadersListView)mListView).getItemAtPosition(position);
				
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				
				QMQuickMeetingsComponent meetingComp = (QMQuickMeetingsComponent)qmQuickEvent.getQMComponentsByName().get(QMQuickMeetingsComponent.getComponentName());
				if(QMMeeting.class.isInstance(obj)){
					QMMeeting meeting = (QMMeeting)obj;
					Intent meetingIntent;
					
					String mId = meeting.getAttendeeId();
	                // The meeting's attendee id is its owner's, so a match means the user opened a
	                // meeting they created.
	                if (mId.equals(qmQuickEvent.getQMUserManager().getUserAttendeeId())) {
	                    meetingIntent = meetingComp.getMeetingOwnerDetailIntent(mContext, null);
	                }
	                else
	                {
	                	meetingIntent = meetingComp.getMeetingResponseIntent(mContext, null);
	                }
					
					// The adapter row id is passed on as "ID" for the detail screen to load.
					meetingIntent.putExtra("ID", id);
					startActivity(meetingIntent);
				}
				return;
			}
		};
	}
	
	 @Override
	    public void onDestroy() {
	        // Both cursors are closed before the base class tears the fragment down.
	        if (mMeetingInviteResponsesCursor != null) mMeetingInviteResponsesCursor.close();
	        if (mMeetingInvitesCursor != null) mMeetingInvitesCursor.close();
	        
	        super.onDestroy();
	    }
	 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	        int visibleItemCount, int totalItemCount) {
		// Lets the adapter know which row is at the top each time the list scrolls.
		mAdapter.setVisiblePosition(firstVisibleItem);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	
	}
	
	@Override
	protected boolean handleObserverMessage(Message msg) {
		switch(msg.what) {
			// Code 4 is the message the background updater fragment sends after its refresh
			// finishes.
			case 4:
		        refresh();
		        return true;
			default: return super.handleObserverMessage(msg);
		}
	}
	
}
