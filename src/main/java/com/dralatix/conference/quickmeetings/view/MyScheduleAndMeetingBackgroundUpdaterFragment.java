/*
 * Refreshes schedule data from the web service and, when enabled, quick meetings data first, then
 * tells observers with message 4 so that list screens can reload. The argument
 * "myScheduleShowScheduleAndMeetings" chooses the path: if it is set, the meetings refresh runs
 * and its callback starts the schedule refresh; if not, only the schedule refresh runs. An update
 * runs on start and from the refresh menu item, and only when the device reports being online. The
 * menu's new-meeting item appears only when meetings are enabled.
 */
package com.dralatix.conference.quickmeetings.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dralatix.conference.myschedule.QMMyScheduleComponent;
import com.dralatix.conference.quickmeetings.QMQuickMeetingsComponent;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

public class MyScheduleAndMeetingBackgroundUpdaterFragment extends QMFragment {

    /**
     * Set once from the arguments in initData; it controls both the refresh chain and the
     * visibility of the new-meeting menu item.
     */
    private boolean showQuickMeetings = false;

    public static MyScheduleAndMeetingBackgroundUpdaterFragment newInstance(Bundle bundle) {
    	MyScheduleAndMeetingBackgroundUpdaterFragment frag = new MyScheduleAndMeetingBackgroundUpdaterFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected void initData(){
        super.initData();

        Bundle arguments = getArguments();
        
        // getArguments() must not be null, so the fragment has to be created through newInstance
        // with a bundle.
        showQuickMeetings = arguments.getBoolean("myScheduleShowScheduleAndMeetings", false);

    }
    
    @Override
    protected boolean providesOptionsMenu(){
        return true;
    }
    
    @Override
    public void onStart(){
        super.onStart();
        performMyScheduleUpdate();
    }

    @Override
    protected void styleViews() {
        
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem refreshMItem = menu.add(Menu.NONE, R.id.refresh, Menu.NONE, L.getString(L.LABEL_REFRESH, getString(R.string.LABEL_REFRESH)))
                .setIcon(R.drawable.button_refresh);
        MenuItemCompat.setShowAsAction(refreshMItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Visibility goes through getMenuItemIsVisible, so the rules live in one place.
        refreshMItem.setVisible(getMenuItemIsVisible(R.id.refresh));

        MenuItem meetingInviteMItem = menu.add(Menu.NONE, R.id.new_meeting, Menu.NONE, L.getString(L.BUTTON_INVITE_TO_MEETING, getString(R.string.LABEL_NEW_MEETING_TITLE)))
                .setIcon(R.drawable.button_meetings);
        MenuItemCompat.setShowAsAction(meetingInviteMItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        meetingInviteMItem.setVisible(getMenuItemIsVisible(R.id.new_meeting));

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
        case R.id.refresh:
            performMyScheduleUpdate();
            return true;
            
        case R.id.new_meeting:
                QMQuickMeetingsComponent meetingComp = (QMQuickMeetingsComponent)qmQuickEvent.getQMComponentsByName().get(QMQuickMeetingsComponent.getComponentName());
                Intent intent = meetingComp.getNewMeetingIntent(mContext, null);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected boolean getMenuItemIsVisible(int itemID) {
        switch(itemID){
        case R.id.refresh:
            // The refresh item is hidden while the loading progress bar is showing.
            return !isLoadingProgressBarVisible();
        case R.id.new_meeting:
            return showQuickMeetings;
        default: return super.getMenuItemIsVisible(itemID);
        }
    }

    public void performMyScheduleUpdate(){
        // When offline nothing starts, and the progress bar is left as it was.
        if(ActivityUtility.isOnlineForAction(mContext)){
            if (showQuickMeetings) {

                setLoadingProgressBarVisible(true);
                // The cast assumes this fragment's own component is the quick meetings component.
                QMQuickMeetingsComponent meetingComp = (QMQuickMeetingsComponent)qmComponent;
                meetingComp.refresh(getUICallback());

            } else {

                setLoadingProgressBarVisible(true);
                getMyScheduleFromWebservice();

            }
        }
    }
    
    private QMCallback<Boolean> getUICallback(){
        return new QMCallback<Boolean>() {

            @Override
            public void done(Boolean success, Exception e) {

                // The schedule refresh runs after the meetings refresh whether it succeeded or
                // failed; success and e are ignored.
                getMyScheduleFromWebservice();

            }
        };
    }

    protected void getMyScheduleFromWebservice() {
        setLoadingProgressBarVisible(true);
        // Fetched by name from the event's component registry and cast to the schedule component.
        QMMyScheduleComponent qpMyScheduleComp = (QMMyScheduleComponent)getQMQuickEvent().getQMComponentsByName().get(QMMyScheduleComponent.getComponentName());
        qpMyScheduleComp.refresh(getMyScheduleFromWebserviceCallback());
    }
    
    private QMCallback<Boolean> getMyScheduleFromWebserviceCallback(){
        return new QMCallback<Boolean>() {
            @Override
            public void done(Boolean aBoolean, Exception e) {
                // Every completion, with or without an exception, hides the progress bar and sends
                // observer message 4, so listeners reload either way.
                setLoadingProgressBarVisible(false);
                if (e != null) {
                    setLoadingProgressBarVisible(false);
                    mObserverable.notifyObservers(4, null);
                } else {
                    setLoadingProgressBarVisible(false);
                    mObserverable.notifyObservers(4, null);
                }
            }
        };
    }

}
