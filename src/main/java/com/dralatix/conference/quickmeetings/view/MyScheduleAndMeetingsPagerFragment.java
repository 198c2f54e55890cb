/*
 * Builds a two-tab pager: the first tab lists schedule and meetings, and the second lists meeting
 * invitations and responses. The first tab's title comes from the my-schedule component when it is
 * configured and visible, and from the localizer otherwise. The showQuickMeetings flag, read from
 * the arguments in onCreate, decides two things: whether the new-meeting action is visible, and
 * whether an update refreshes the quick-meetings component before the schedule. Updates run on
 * onStart and on the refresh action. Each one shows the loading bar, refreshes my-schedule last,
 * and its callback hides the bar and notifies observers with code 4. The new-meeting action opens
 * the log-on screen instead while no user is logged in.
 */
package com.dralatix.conference.quickmeetings.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.myschedule.QMMyScheduleComponent;
import com.dralatix.conference.quickmeetings.QMQuickMeetingsComponent;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMViewPagerFragment;
import com.dralatix.qmactivity.tabs.QMTabData;
import com.dralatix.qmactivity.tabs.QMTabsPagerAdapter;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

/**
 * Pager fragment showing the schedule-and-meetings tab and the meeting invitations tab
 * using a QMTabsPagerAdapter.
 */
public class MyScheduleAndMeetingsPagerFragment extends QMViewPagerFragment {

    /**
     * Built in bindContents over mListOfFragment and attached to mViewPager; it is null before
     * that.
     */
    protected FragmentPagerAdapter mPagerAdapter;

    /**
     * Defaults to true when there are no arguments or the key is absent. It controls the
     * new-meeting item's visibility and whether performMyScheduleUpdate goes through the
     * quick-meetings refresh first.
     */
    private boolean showQuickMeetings = true;

    /**
     * With null extras no arguments are set, so onCreate keeps showQuickMeetings at true.
     */
    public static MyScheduleAndMeetingsPagerFragment newInstance(Bundle extras) {
        MyScheduleAndMeetingsPagerFragment frag = new MyScheduleAndMeetingsPagerFragment();
        if(extras!=null) {
            frag.setArguments(extras);
        }
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Same key that bindContents writes into the first tab's bundle.
            showQuickMeetings = arguments.getBoolean("myScheduleShowScheduleAndMeetings", true);
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        setupFragment(mView);
        styleViews();
        bindContents();
    }

    @Override
    protected boolean providesOptionsMenu() {
        return true;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Every start triggers a network update, so the lists reload each time the fragment
        // becomes visible again.
        performMyScheduleUpdate();
    }

    @Override
    protected void bindContents() {
        super.bindContents();

        String componentTitle;
        QMComponent myScheduleComponent = qmQuickEvent.getQMComponentsByName().get(QMMyScheduleComponent.getComponentName());
        // A missing, unconfigured or hidden my-schedule component falls back to the localized
        // label, with the string resource as the default.
        if (myScheduleComponent != null && myScheduleComponent.isConfigured() && myScheduleComponent.isVisible()){
            componentTitle = myScheduleComponent.getTitle();
        } else {
            componentTitle = localer.getString(L.LABEL_MY_SCHEDULE, getString(R.string.LABEL_MY_SCHEDULE));
        }

        Bundle bundleMyScheduleAndMeeting = new Bundle();
        // The child list fragment always receives true here, whatever this fragment's own
        // showQuickMeetings is.
        bundleMyScheduleAndMeeting.putBoolean("myScheduleShowScheduleAndMeetings", true);
        MyScheduleAndMeetingsListFragment myScheduleAndMeetingFragment = MyScheduleAndMeetingsListFragment.newInstance(bundleMyScheduleAndMeeting);

        QMTabData myScheduleAndMeetingTab = new QMTabData(componentTitle, myScheduleAndMeetingFragment);

        String invitesTabTitle = localer.getString(L.LABEL_INVITES_TITLE,getString(R.string.LABEL_INVITES_TITLE));
        Bundle bundleMeetingAnnouncements = new Bundle();
        MeetingInvitationsAndResponsesListFragment meetingInviteFragment = MeetingInvitationsAndResponsesListFragment.newInstance(bundleMeetingAnnouncements);

        QMTabData invitesTab = new QMTabData(invitesTabTitle,meetingInviteFragment);

        // Append order fixes the tab positions: schedule first, invites second. The content
        // descriptions set below rely on this order.
        this.mListOfFragment.add(myScheduleAndMeetingTab);
        this.mListOfFragment.add(invitesTab);

        mPagerAdapter = new QMTabsPagerAdapter(getChildFragmentManager(), this.mListOfFragment);
        mViewPager.setAdapter(mPagerAdapter);
        mStripTabsView.setAllCaps(false);
        mStripTabsView.setViewPager(mViewPager);

        // Hides the tab strip text when the adapter has one page or none.
        if (mPagerAdapter.getCount() <= 1) {
            TextUtility.setTextVisibility(mStripTabsView, View.GONE);
        }
        View stripTabsViewContainer = mStripTabsView.getChildAt(0);
        // The strip's first child holds the tab views in order. Each of the first two gets an
        // accessibility label, and the guard leaves a strip with fewer than two children
        // untouched.
        if (stripTabsViewContainer != null && stripTabsViewContainer instanceof ViewGroup && ((ViewGroup) stripTabsViewContainer).getChildCount() >=2) {
            ViewGroup stripTabsViewContainerViewGroup = ((ViewGroup) stripTabsViewContainer);
            stripTabsViewContainerViewGroup.getChildAt(0).setContentDescription(getString(R.string.MEETING_TAB_MYSCHEDULE));
            stripTabsViewContainerViewGroup.getChildAt(1).setContentDescription(getString(R.string.MEETING_TAB_INVITES));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        MenuItem refreshMItem = menu.add(Menu.NONE, R.id.refresh, Menu.NONE, L.getString(L.LABEL_REFRESH, getString(R.string.LABEL_REFRESH)))
                .setIcon(R.drawable.button_refresh);
        MenuItemCompat.setShowAsAction(refreshMItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Visibility is decided by getMenuItemIsVisible, so refresh is hidden while the loading
        // bar shows and new-meeting follows showQuickMeetings.
        refreshMItem.setVisible(getMenuItemIsVisible(refreshMItem.getItemId()));

        MenuItem newMeetingItem = menu.add(Menu.NONE, R.id.new_meeting, Menu.NONE, L.getString(L.BUTTON_INVITE_TO_MEETING, getString(R.string.LABEL_NEW_MEETING_TITLE))).setIcon(R.drawable.button_meetings);
        MenuItemCompat.setShowAsAction(newMeetingItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        newMeetingItem.setVisible(getMenuItemIsVisible(newMeetingItem.getItemId()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Defaults to handled; only unknown ids go to the superclass and take its answer.
        boolean handled = true;

        switch(item.getItemId()){
            case R.id.new_meeting:
                addNewMeeting();
                break;
            case R.id.refresh:
                performMyScheduleUpdate();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected boolean getMenuItemIsVisible(int itemId) {

        boolean isVisible;

        switch(itemId) {
            case R.id.refresh:
                // Refresh is hidden while the loading bar is visible, so a second update cannot be
                // started from the menu during one.
                isVisible = !isLoadingProgressBarVisible();
                break;
            case R.id.new_meeting:
                isVisible = showQuickMeetings;
                break;
            default:
                isVisible = super.getMenuItemIsVisible(itemId);
        }
        return isVisible;
    }

    @Override
    public void refresh() {
    }

    /**
     * When isOnlineForAction reports offline, nothing runs and the loading bar is left as it was.
     */
    public void performMyScheduleUpdate() {
        if (ActivityUtility.isOnlineForAction(mContext)) {
            if (showQuickMeetings) {
                // This path casts qmComponent to the quick-meetings component, so it relies on
                // this fragment being hosted for that component.
                setLoadingProgressBarVisible(true);
                ((QMQuickMeetingsComponent) qmComponent).refresh(getUICallback());
            } else {
                setLoadingProgressBarVisible(true);
                getMyScheduleFromWebservice();
            }
        }
    }

    /**
     * The result and error are ignored: the schedule refresh always follows the quick-meetings
     * refresh, whatever its outcome.
     */
    private QMCallback<Boolean> getUICallback(){

        return new QMCallback<Boolean>() {
            @Override
            public void done(Boolean aBoolean, Exception error) {
                getMyScheduleFromWebservice();
            }
        };
    }

    protected void getMyScheduleFromWebservice() {

        // Set again here because this step also runs from the quick-meetings callback, not only
        // from performMyScheduleUpdate.
        setLoadingProgressBarVisible(true);

        QMMyScheduleComponent qpMyScheduleComp = (QMMyScheduleComponent) getQMQuickEvent().getQMComponentsByName().get(QMMyScheduleComponent.getComponentName());
        qpMyScheduleComp.refresh(getMyScheduleFromWebserviceCallback());
    }

    private QMCallback<Boolean> getMyScheduleFromWebserviceCallback(){

        return new QMCallback<Boolean>() {
            @Override
            public void done(Boolean aBoolean, Exception error) {
                // The bar is hidden on every outcome, and observers receive code 4 with a null
                // argument whether or not an error came back.
                setLoadingProgressBarVisible(false);
                if(error != null) {
                    mObserverable.notifyObservers(4, null);
                } else {
                    mObserverable.notifyObservers(4, null);
                }
            }
        };
    }

    protected void addNewMeeting(){

        // Login is required exactly when the user manager reports no logged-in user.
        if (isLoginRequired()){
            Bundle bundle = new Bundle();
            bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
            Intent logOnIntent = getQMQuickEvent().getQMUserManager().getLogOnView();
            // The log-on intent's own component_id is put into the bundle, together with the
            // login-request flag, before the bundle is merged into that intent's extras.
            bundle.putString("component_id", logOnIntent.getStringExtra("component_id"));
            logOnIntent.putExtras(bundle);
            startActivity(logOnIntent);
        } else {

            QMQuickMeetingsComponent meetingComp = (QMQuickMeetingsComponent) getQMQuickEvent().getQMComponentsByName().get(QMQuickMeetingsComponent.getComponentName());
            Intent intent = meetingComp.getNewMeetingIntent(mContext, null);
            startActivity(intent);
        }
    }

    protected boolean isLoginRequired() {

        return !getQMQuickEvent().getQMUserManager().getUserLoggedIn();
    }

    /**
     * Replaces the context used for the online checks and for building the new-meeting intent.
     */
    protected void setContext(Context ctx) {
        mContext = ctx;
    }
}
