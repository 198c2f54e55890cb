/*
 * Shows one event's details as a list of widget sections and adds action-bar items for a personal
 * schedule, the device calendar and a join-in screen. initData loads the event from the "ID"
 * argument, requires the component to supply a detail-fragment helper, and looks up the schedule
 * component; bindContents then asks that helper for the sections and hands them to a
 * QMWidgetAdapter. Toggling the schedule goes from menu tap through an optional login redirect and
 * a confirm dialog to the positive-button callback, then to an async add or delete whose callback
 * hides the progress bar and shows a toast on error. The schedule item's icon and title are worked
 * out again from the stored state each time onPrepareOptionsMenu runs.
 */
package com.dralatix.conference.events.view.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.joinin.QMJoinInComponent;
import com.dralatix.conference.myschedule.QMMyScheduleComponent;
import com.dralatix.conference.myschedule.model.QMMySchedule;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.AlertDialogFragmentListener;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.detailwidget.QMDetailsFragmentHelperInterface;
import com.dralatix.qmactivity.detailwidget.QMDetailsViewFragment;
import com.dralatix.qmactivity.detailwidget.adapter.QMWidgetAdapter;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

public class EventDetailsFragment extends QMDetailsViewFragment implements AlertDialogFragmentListener{

    /**
     * Request codes for the confirm dialogs; onPositiveButtonClicked does not read them, because
     * addRemoveToMySchedule checks the stored schedule state itself.
     */
    protected static final int DIALOG_ADD_TO_MY_SCHEDULE = 233;
    protected static final int DIALOG_REMOVE_FROM_MY_SCHEDULE = 234;

    /**
     * Filled lazily in onResume; initData reads the DAO straight from the component instead of
     * using this field.
     */
    private EventDAO mEventDAO;

    private QMMyScheduleComponent qmMyScheduleComponent;

    @Override
    protected int getFragmentLayout() {
        return R.layout.qm_detail_fragment;
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        listView = (ListView) view.findViewById(R.id.listView);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            long _id = bundle.getLong("ID");

            // The cast assumes the hosting component is the events component; any other component
            // type throws ClassCastException here.
            EventDAO eventDAO = ((QMEventsComponent) qmComponent).getEventDAO();
            mDetailObject = eventDAO.init(_id);
        }

        // A failure while fetching the helper is only logged; the null check below turns it into
        // an IllegalArgumentException, so the fragment cannot go on without a helper.
        try {
            mQMDetailFragmentInterface = qmComponent.getDetailFragmentInterface();
        } catch (Exception e) {
            QL.with(qmContext, this).e("Exception during oncreate()", e);
        }

        if (mQMDetailFragmentInterface == null) {
            throw new IllegalArgumentException("" + QMDetailsFragmentHelperInterface.class.getSimpleName() + " must be provided by the " + QMComponent.class.getSimpleName());
        }

        qmMyScheduleComponent = (QMMyScheduleComponent) getQMComponentByName(QMMyScheduleComponent.getComponentName());

        // The superclass initData runs last, after mDetailObject, the helper and the schedule
        // component are set.
        super.initData();
    }

    @Override
    protected void initUI() {
        super.initUI();
        setupFragment(mView);

        // styleViews runs before bindContents, so the sections are built with the fixed stylesheet
        // created there and not the inherited one.
        styleViews();
        bindContents();
    }

    @Override
    public void onStart() {
        super.onStart();
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mEventDAO == null) {
            mEventDAO = ((QMEventsComponent) qmComponent).getEventDAO();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    protected void styleViews() {
        // Replaces the stylesheet with fixed ARGB colors; the background's alpha byte 0x59 is 89
        // of 255, about 35% opaque over the background image.
        styleSheet = new QMStyleSheet();
        styleSheet.setBackgroundColor("#59393939");
        styleSheet.setBarTintColor("#99FEFFFF");
        styleSheet.setPrimaryColor("#FFFFFFFF");
        styleSheet.setSecondaryColor("#FFFFFFFF");
        styleSheet.setTertiaryColor("#FF223A89");

        mView.setBackgroundResource(R.drawable.bg_image);
    }

    @Override
    protected void bindContents() {
        super.bindContents();

        // The sections come wholly from the component's helper, so which rows appear is decided
        // there and not in this class.
        final ArrayList<QMWidgetSectionInterface> sections = mQMDetailFragmentInterface.getWidgetSections(mContext, styleSheet, mDetailObject, getFragmentManager());
        listView.setAdapter(new QMWidgetAdapter(mContext, getQMQuickEvent(), sections));
    }

    @Override
    public boolean shouldReportFragmentIsActiveAnalytics() {
        return false;
    }

    @Override
    protected boolean providesOptionsMenu(){
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_event_details, menu);
        updateOptionsMenuTitle(menu);
    }

    @Override
    protected boolean getMenuItemIsVisible(int id){
        // Only the my_schedule item is decided here; every other ID falls through to the
        // superclass.
        boolean visible = false;

        switch(id){
            case R.id.my_schedule:
                visible = isMyScheduleButtonEnabled();
                break;
            default:
                visible = super.getMenuItemIsVisible(id);
                break;
        }

        return visible;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){

        // Each item's visibility is first set through getMenuItemIsVisible; the joinIn branch
        // below then overrides it by whether the join-in component exists and is enabled for this
        // event.
        for(int i = 0; i < menu.size() ; i++){
            MenuItem mi = menu.getItem(i);
            int id = mi.getItemId();
            mi.setVisible(getMenuItemIsVisible(id));

            if(id == R.id.my_schedule){
                if (isMyScheduleButtonEnabled()) {
                    // Looked up only to supply its title as a string argument; this branch runs
                    // only when isMyScheduleButtonEnabled returned true, which needs a configured
                    // schedule component.
                    QMComponent mScheduleComp = (QMComponent) getQMQuickEvent().getQMComponentsByName().get(QMMyScheduleComponent.getComponentName());
                    // A scheduled event shows the selected icon with a remove label; otherwise it
                    // shows the unselected icon with an add label.
                    if (eventIsInMySchedule()) {
                        mi.setIcon(R.drawable.icon_actionbar_favorite_selected);
                        mi.setTitle(getQMQuickEvent().getLocaler().getString(L.BUTTON_REMOVE_SCHEDULE,
                                getString(R.string.BUTTON_REMOVE_MYSCHEDULE),
                                mScheduleComp.getTitle()));
                    } else {
                        mi.setIcon(R.drawable.icon_actionbar_favorite_unselected);
                        mi.setTitle(getQMQuickEvent().getLocaler().getString(L.BUTTON_ADD_TO_MYSCHEDULE,
                                getString(R.string.BUTTON_ADD_TO_MYSCHEDULE),
                                mScheduleComp.getTitle()));
                    }
                }
            }else if (id == R.id.joinIn) {
                QMJoinInComponent qpLumiComponent = (QMJoinInComponent) getQMQuickEvent().getQMComponentsByName().get(QMJoinInComponent.getComponentName());
                if (qpLumiComponent != null && qpLumiComponent.isComponentEnabledForEvent(mDetailObject.getObjectId())) {
                    mi.setVisible(true);
                } else {
                    mi.setVisible(false);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        // Returns true for the three items handled here; any other item defers to the superclass.
        boolean result = true;
        int id = mi.getItemId();
        switch (id) {
            case R.id.my_schedule:
                addRemoveMyScheduleOnClickAction();
                break;
            case R.id.calendar:
                addToCalendarOnly();
                break;
            case R.id.joinIn:
                joinInSession();
                break;
            default:
                result = super.onOptionsItemSelected(mi);
                break;
        }
        return result;
    }

    private boolean isMyScheduleButtonEnabled(){

        // Both conditions must hold: the event must be editable for the schedule and a configured
        // schedule component must exist. A missing schedule component gives false.
        if (qmMyScheduleComponent != null) {
            QMComponent mScheduleComp = qmMyScheduleComponent.getConfiguredMyScheduleComponent();
            boolean isEditable = qmMyScheduleComponent.isEventEditableForMySchedule(mDetailObject.getObjectId());

            return isEditable && mScheduleComp != null;
        }

        return false;
    }

    protected boolean eventIsInMySchedule(){
        boolean isInMySchedule = false;
        try {
            // An entry counts as present only when the loaded record has a non-empty object ID.
            // Any exception, including a null schedule component, is printed and yields false.
            QMMySchedule mMySchedule = qmMyScheduleComponent.getMyScheduleDAO().init(((QMEvent)mDetailObject).getEventId(), qmQuickEvent.getQMUserManager().getUserAttendeeId());
            String mySchedId = mMySchedule.getMyScheduleObjectId();
            mMySchedule.invalidate();
            isInMySchedule = !TextUtils.isEmpty(mySchedId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isInMySchedule;
    }

    protected void joinInSession() {
        // The joinIn item is shown only when this component is non-null (see
        // onPrepareOptionsMenu), so this lookup relies on that.
        QMJoinInComponent qpLumiComponent = (QMJoinInComponent) qmQuickEvent.getQMComponentsByName().get(QMJoinInComponent.getComponentName());
        Intent viewInChat = qpLumiComponent.getDetailIntent(mContext, null);

        Bundle data = new Bundle();
        // Passes both the numeric row id and the event's string ID, plus a summary text built by
        // the join-in component.
        data.putLong("ID", mDetailObject.getId());
        data.putString(QMBundleKeys.EVENT_ID, ((QMEvent)mDetailObject).getEventId());
        data.putString("lumiEventDetailInfo", qpLumiComponent.getEventDetailInfo(mContext, mDetailObject));
        viewInChat.putExtras(data);

        startActivity(viewInChat);

    }

    private void addToCalendarOnly() {
        // Start and end are each built from the event date and a time parsed with the pattern
        // H:mm:ss, such as 9:30:00 on that date; the description is left empty.
        ActivityUtility.createCalendarEventOnDevice(mContext,
                ((QMEvent) mDetailObject).getTitle(),
                "",
                DateTimeExtensions.convertToUnixTimestamp(((QMEvent) mDetailObject).getStartTime(),
                        ((QMEvent) mDetailObject).getEventDate(), "H:mm:ss"),
                DateTimeExtensions.convertToUnixTimestamp(((QMEvent) mDetailObject).getEndTime(),
                        ((QMEvent) mDetailObject).getEventDate(), "H:mm:ss"),
                ((QMEvent) mDetailObject).getLocation());
        reportAnalyticsWithName(QMEventsComponent.getComponentName(), "add:tertiary", getAnalyticsParams());
    }

    private void addRemoveMyScheduleOnClickAction(){
        // When login is required and the user is logged out, the login screen is launched and no
        // dialog appears; nothing here resumes the action afterwards.
        if (!isLoginRequiredForMySchedule()) {
            if (eventIsInMySchedule()) {
                showRemoveFromMyScheduleDialog();
            } else {
                showAddToMyScheduleDialog();
            }
        }
    }

    private void showRemoveFromMyScheduleDialog(){
        // Falls back to the component's name when no configured schedule component exists, so the
        // dialog always has a title to format in.
        String componentTitle = QMMyScheduleComponent.getComponentName();
        if(qmMyScheduleComponent != null){
            QMComponent mScheduleComp = qmMyScheduleComponent.getConfiguredMyScheduleComponent();
            if(mScheduleComp != null){
                componentTitle = mScheduleComp.getTitle();
            }
        }

        QMAlertDialogFragment dialog = QMAlertDialogFragment.newInstance(
                DIALOG_REMOVE_FROM_MY_SCHEDULE,
                null,
                L.format(
                        localer.getString(L.BUTTON_REMOVE_SCHEDULE, getString(R.string.BUTTON_REMOVE_MYSCHEDULE)),
                        componentTitle
                ),
                L.format(
                        localer.getString(L.ALERT_REMOVE_MESSAGE, getString(R.string.ALERT_REMOVE_MESSAGE)),
                        componentTitle
                ),
                localer.getString(L.ALERT_YES, getString(R.string.ALERT_YES)),
                localer.getString(L.ALERT_NO, getString(R.string.ALERT_NO))
        );

        // Sets this fragment as the dialog's target, which implements AlertDialogFragmentListener
        // for the button callbacks.
        dialog.setTargetFragment(this, DIALOG_REMOVE_FROM_MY_SCHEDULE);
        dialog.show(getFragmentManager(), QMAlertDialogFragment.TAG);
    }

    private void showAddToMyScheduleDialog(){
        String componentTitle = QMMyScheduleComponent.getComponentName();
        if(qmMyScheduleComponent != null){
            QMComponent mScheduleComp = qmMyScheduleComponent.getConfiguredMyScheduleComponent();
            if(mScheduleComp != null){
                componentTitle = mScheduleComp.getTitle();
            }
        }

        QMAlertDialogFragment dialog = QMAlertDialogFragment.newInstance(
                DIALOG_REMOVE_FROM_MY_SCHEDULE,
                null,
                L.format(
                        localer.getString(L.BUTTON_ADD_TO_MYSCHEDULE, getString(R.string.BUTTON_ADD_TO_MYSCHEDULE)),
                        componentTitle
                ),
                L.format(
                        localer.getString(L.ALERT_ADD_MESSAGE, getString(R.string.ALERT_ADD_MESSAGE)),
                        componentTitle
                ),
                localer.getString(L.ALERT_YES, getString(R.string.ALERT_YES)),
                localer.getString(L.ALERT_NO, getString(R.string.ALERT_NO))
        );

        dialog.setTargetFragment(this, DIALOG_ADD_TO_MY_SCHEDULE);
        dialog.show(getFragmentManager(), QMAlertDialogFragment.TAG);
    }

    @Override
    public void onPositiveButtonClicked(int i, Bundle bundle) {
        // Which dialog fired is not read; the stored schedule state decides between add and remove
        // at the moment the button is pressed.
        addRemoveToMySchedule();
    }

    @Override
    public void onNegativeButtonClicked(int i, Bundle bundle) {

    }

    /**
     * Has a side effect: besides returning true, it starts the login activity.
     */
    protected boolean isLoginRequiredForMySchedule(){
        boolean result = false;
        // Reached only from the schedule menu item, which is visible only when
        // qmMyScheduleComponent is non-null.
        if(qmMyScheduleComponent.isLoginRequired()){
            if (!qmQuickEvent.getQMUserManager().getUserLoggedIn()){
                launchLogOn();
                result = true;
            }
        }

        return result;
    }

    private void addRemoveToMySchedule(){
        if(eventIsInMySchedule()){
            // The record is loaded again so it can be passed to the delete; the remove callback
            // invalidates it, and the read-only branch invalidates it at once, so each path
            // releases it once.
            final QMMySchedule qMySchedule = qmMyScheduleComponent.getMyScheduleDAO().init(((QMEvent)mDetailObject).getEventId(), qmQuickEvent.getQMUserManager().getUserAttendeeId());
            if(qmMyScheduleComponent.isAllowedToDeleteMySchedule(qMySchedule)){
                // The progress bar shown here is hidden by the matching callback whether the call
                // succeeds or fails.
                setLoadingProgressBarVisible(true);
                qmMyScheduleComponent.deleteFromMySchedule(qMySchedule, getRemoveFromMyScheduleCallback(qMySchedule));
            }else{
                qMySchedule.invalidate();
                ActivityUtility.showSmartToastMessage(mContext, L.getString(L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE, getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE)));
            }
        }else{
            setLoadingProgressBarVisible(true);
            qmMyScheduleComponent.addToMySchedule((QMEvent)mDetailObject, getAddToMyScheduleCallback());
        }
    }

    protected QMCallback<Boolean> getRemoveFromMyScheduleCallback(final QMMySchedule qMySchedule){
        return new QMCallback<Boolean>() {
            @Override
            public void done(Boolean aBoolean, Exception e) {
                // Only the toast is wrapped in runOnUiThread; the invalidate and the progress bar
                // call are made directly inside done.
                qMySchedule.invalidate();
                setLoadingProgressBarVisible(false);
                // A null exception means success; nothing is refreshed here, and the menu icon
                // changes only when onPrepareOptionsMenu next runs.
                if (e != null) {
                    QL.with(qmContext, this).e("Failed to remove from MySchedule");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtility.showShortToastMessage(mContext,
                                    L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE, getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
                        }
                    });
                }
            }
        };
    }

    protected QMCallback<Boolean> getAddToMyScheduleCallback(){
        return new QMCallback<Boolean>() {
            @Override
            public void done(Boolean aBoolean, Exception e) {
                // Same pattern as the remove callback, but there is no record to invalidate.
                setLoadingProgressBarVisible(false);
                if (e != null) {
                    QL.with(qmContext, this).e("Failed to add to MySchedule");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtility.showShortToastMessage(mContext,
                                    L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE, getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
                        }
                    });
                }
            }
        };
    }

    private void launchLogOn(){
        Bundle bundle = new Bundle();
        // Marks the launch as a login request; the component_id already on the login intent is
        // copied into the bundle, and putExtras then merges both into the intent.
        bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
        Intent intent = this.qmQuickEvent.getQMUserManager().getLogOnView();
        bundle.putString("component_id", intent.getStringExtra("component_id"));
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
