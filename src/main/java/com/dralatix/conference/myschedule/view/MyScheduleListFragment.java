/*
 * Shows the current user's My Schedule entries, reloads them on schedule changes and removes one
 * entry when its context menu item is picked. onActivityCreated attaches a tagged background
 * updater child fragment once, with a copy of the arguments set to schedule-only. The loader
 * observer restarts the list only for changes to this event's My Schedule table. The remove path
 * maps the row id to an event id, loads the user's entry and checks that it exists, that it may be
 * deleted and, for server-synced schedules, that the device is online. Only then does it delete
 * asynchronously and reload on the UI thread.
 */
package com.dralatix.conference.myschedule.view;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.myschedule.QMMyScheduleComponent;
import com.dralatix.conference.myschedule.model.QMMySchedule;
import com.dralatix.conference.quickmeetings.view.MyScheduleAndMeetingBackgroundUpdaterFragment;
import com.dralatix.conference13.R;
import com.dralatix.core.database.events.OnDBTableDataChangedEvent;
import com.dralatix.core.loader.ActiveRecordObjectLoader;
import com.dralatix.qmactivity.QMStandardListFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

/**
 * The My Schedule list. Rows and menus come from the My Schedule component (its list provider);
 * this fragment carries out the "Remove" item of the row context menu and reloads whenever the
 * schedule table changes (adds, removals and server syncs). A background updater fragment syncs
 * the schedule with the server each time the list shows and offers a refresh item.
 */
public class MyScheduleListFragment extends QMStandardListFragment<QMCursorBaseAdapter2, Cursor> {

    /**
     * Key under which the updater child fragment is found again, so that it is added only once.
     */
    private static final String UPDATER_TAG = "myScheduleUpdater";

    public static MyScheduleListFragment newInstance(Bundle bundle) {
        MyScheduleListFragment frag = new MyScheduleListFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the child fragment manager restores the updater under this tag, so this
        // check keeps a second updater from being added.
        if (getChildFragmentManager().findFragmentByTag(UPDATER_TAG) == null) {
            // Copies the arguments so that the flag put below does not change this fragment's own
            // argument bundle.
            Bundle args = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
            // Schedule only: the meetings have their own screen.
            args.putBoolean("myScheduleShowScheduleAndMeetings", false);
            getChildFragmentManager().beginTransaction()
                    .add(MyScheduleAndMeetingBackgroundUpdaterFragment.newInstance(args), UPDATER_TAG)
                    .commit();
        }
    }

    @Override
    protected ActiveRecordObjectLoader.LoaderContentObserver getLoaderContentObserver() {
        return new ActiveRecordObjectLoader.LoaderContentObserver() {
            @Override
            public boolean hasContentBeenUpdated(OnDBTableDataChangedEvent event) {
                // Both the app id and the table name must match, so the same table changing in
                // another event's database does not reload this list.
                return qmQuickEvent.getAppId().equals(event.dbContext.getAppId())
                        && QMMySchedule.TABLE_NAME.equals(event.tableName);
            }
        };
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu items without adapter row info are not this list's rows and go to the default
        // handling.
        if (!(item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo)) {
            return super.onContextItemSelected(item);
        }
        // The only item the component adds is "Remove"; the row id is the event's row id.
        long eventRowId = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
        removeEventFromMySchedule(eventRowId);
        return true;
    }

    private void removeEventFromMySchedule(long eventRowId) {
        final QMMyScheduleComponent myScheduleComponent = (QMMyScheduleComponent) qmComponent;
        // The Events component is needed to turn the list row id into an event id; without it the
        // item is consumed and nothing is removed.
        QMEventsComponent eventsComponent = (QMEventsComponent) getQMComponentByName(QMEventsComponent.getComponentName());
        if (eventsComponent == null) {
            return;
        }
        // The event object is only needed for its event id and is invalidated right after reading
        // it.
        QMEvent event = eventsComponent.getEventDAO().init(eventRowId);
        String eventId = event.getEventId();
        event.invalidate();

        // Entries are keyed by event id plus the logged-in user's attendee id. Every path below
        // invalidates the entry exactly once, either before returning or in the delete callback.
        final QMMySchedule entry = myScheduleComponent.getMyScheduleDAO().init(eventId, qmQuickEvent.getQMUserManager().getUserAttendeeId());
        // An entry already gone, for example removed by a sync, needs no delete; a reload brings
        // the list up to date.
        if (!entry.exists()) {
            entry.invalidate();
            refresh();
            return;
        }
        if (!myScheduleComponent.isAllowedToDeleteMySchedule(entry)) {
            entry.invalidate();
            ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE,
                    getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE)));
            return;
        }
        if (myScheduleComponent.doesMyScheduleSyncToServer() && !ActivityUtility.isOnlineForAction(mContext)) {
            entry.invalidate();
            ActivityUtility.showMissingInternetToast(mContext);
            return;
        }
        // The progress bar stays visible until the delete callback runs on the UI thread.
        setLoadingProgressBarVisible(true);
        myScheduleComponent.deleteFromMySchedule(entry, new QMCallback<Boolean>() {
            @Override
            public void done(Boolean success, final Exception e) {
                // Invalidated on the callback's thread before posting, so the entry is released
                // even if the fragment is gone by then.
                entry.invalidate();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the server call ran; getString
                        // and the progress bar need an attached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        setLoadingProgressBarVisible(false);
                        if (e != null) {
                            ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE,
                                    getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
                        }
                        // Reloads after both success and failure, so the rows match whatever the
                        // database now holds.
                        refresh();
                    }
                });
            }
        });
    }
}
