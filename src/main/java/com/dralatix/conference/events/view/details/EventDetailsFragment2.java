/*
 * Shows one event's details as a list of widget sections and offers menu actions to add it to or
 * remove it from the user's schedule, add it to the device calendar, or open a join-in session.
 * initData loads the event from the "ID" argument and gets the section builder from the component.
 * The loader then calls getLoaderContents, and the sections are shown through a QMWidgetAdapter. A
 * schedule change runs from the menu click through a login check, a confirmation dialog and the
 * positive button to an asynchronous add or delete, whose callback hides the progress bar again.
 */
package com.dralatix.conference.events.view.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.joinin.QMJoinInComponent;
import com.dralatix.conference.myschedule.QMMyScheduleComponent;
import com.dralatix.conference.myschedule.model.QMMySchedule;
import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference13.R;
import com.dralatix.core.database.events.OnDBTableDataChangedEvent;
import com.dralatix.core.loader.ActiveRecordObjectLoader;
import com.dralatix.core.loader.helper.ArrayViewHolderLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.AlertDialogFragmentListener;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.detailwidget.QMDetailsFragmentHelperInterface;
import com.dralatix.qmactivity.detailwidget.QMDetailsViewFragment2;
import com.dralatix.qmactivity.detailwidget.adapter.QMWidgetAdapter;
import com.dralatix.qmactivity.detailwidget.section.QMWidgetSectionInterface;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

/**
 * Generates a details view for an event, the details view is designed specify details about an event and
 *  allow the user to add remove the event from "myschedule".
 */

public class EventDetailsFragment2 extends QMDetailsViewFragment2 implements AlertDialogFragmentListener {

    // Alert Dialogs
    protected static final int DIALOG_ADD_TO_MY_SCHEDULE = 233;
    /**
     * Dialog ids, passed as the request code to setTargetFragment so that the dialog reports back
     * to this fragment.
     */
    protected static final int DIALOG_REMOVE_FROM_MY_SCHEDULE = 234;

    /**
     * Filled lazily in onResume; getEventDetailInfo reads it, so the join-in action needs onResume
     * to have run first.
     */
    private EventDAO mEventDAO;
	/**
	 * Looked up by name in initData and may be null when the app has no schedule component, which
	 * isMyScheduleButtonEnabled checks.
	 */
	private QMMyScheduleComponent qmMyScheduleComponent;

    @Override
    protected int getFragmentLayout() {
        return R.layout.qm_detail_fragment;
    }

    @Override
    protected LoaderAdapterHelper<QMArrayViewHolderAdapter2<QMWidgetSectionInterface>, ArrayList<QMWidgetSectionInterface>> getLoaderHelper() {
        return new ArrayViewHolderLoaderHelperImpl2<>(true);
    }


    @Override
    protected void onLoaderFinish(ArrayList<QMWidgetSectionInterface> contents) {
        // The adapter is attached only after the first load; later loads keep the adapter that is
        // already attached.
        if (mListView.getAdapter() == null) {
            setListAdapter(mLoaderHelper.getAdapter());
        }
    }

    @Override
    protected QMArrayViewHolderAdapter2 createListAdapter(
            ArrayList<QMWidgetSectionInterface> contents) {
        QMWidgetAdapter widgetAdapter = new QMWidgetAdapter(mContext, getQMQuickEvent(), contents);
        return widgetAdapter;
    }

    @Override
    public ArrayList<QMWidgetSectionInterface> getLoaderContents() {
        // Sections are built by the component's detail helper from the loaded event and the style
        // sheet, so initData and styleViews must have run before the loader calls this.
        ArrayList<QMWidgetSectionInterface> contents = mQMDetailFragmentInterface.getWidgetSections(mContext, styleSheet, mDetailObject, getFragmentManager());
        return contents;
    }

	@Override
	protected void initData() {
		super.initData();
        Bundle b = getArguments();
        if (b != null) {
            // A missing "ID" key makes getLong return 0, and the DAO is then asked for that id.
            long id = b.getLong("ID");
			EventDAO eventDAO = ((QMEventsComponent)qmComponent).getEventDAO();
			mDetailObject = eventDAO.init(id);
        }

        // A failure in the getter is only logged; the null check below then turns it into an
        // IllegalArgumentException, so the fragment never goes on without a section builder.
        try{
            mQMDetailFragmentInterface = qmComponent.getDetailFragmentInterface();
        }catch(Exception e){
            QL.with(qmContext, this).e("Exception during oncreate()", e);
        }
        if (mQMDetailFragmentInterface == null) {
            throw new IllegalArgumentException(QMDetailsFragmentHelperInterface.class.getSimpleName() + " must be provided by the " + QMComponent.class.getSimpleName());
        }
		// Unlike the events DAO, this is fetched by name rather than cast from qmComponent, and
		// the result may be null.
		qmMyScheduleComponent = (QMMyScheduleComponent) getQMComponentByName(QMMyScheduleComponent.getComponentName());
		
	}

	@Override
    protected void initUI() {
        super.initUI();
        // styleViews runs before bindContents so that the style sheet used by getLoaderContents
        // exists before content is bound.
        setupFragment(mView);
        styleViews();
        bindContents();
    }

    @Override
    public void onStart() {
        super.onStart();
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
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        // Null means taps on the widget list are not handled here.
        return null;
    }

    @Override
    protected void styleViews() {

        // A fresh style sheet is built on every call and replaces any earlier one.
        styleSheet = new QMStyleSheet();
        styleSheet.setBackgroundColor("#59393939");
        styleSheet.setBarTintColor("#99FEFFFF");
        styleSheet.setPrimaryColor("#FFFFFFFF");
        styleSheet.setSecondaryColor("#FFFFFFFF");
        styleSheet.setTertiaryColor("#FF223A89");


        mView.setBackgroundResource(R.drawable.bg_image);
    }

    @Override
    protected boolean providesOptionsMenu() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_event_details, menu);
        updateOptionsMenuTitle(menu);
    }

    @Override
    protected boolean getMenuItemIsVisible(int menuItemId) {
        switch (menuItemId) {
            case R.id.my_schedule:
                // The schedule item is visible only when isMyScheduleButtonEnabled holds; other
                // items fall back to the base rule.
                return  isMyScheduleButtonEnabled();
            default:
                return super.getMenuItemIsVisible(menuItemId);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Set my schedule button

        for(int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            int id = item.getItemId();
            // Visibility is first set from getMenuItemIsVisible; the join-in branch below then
            // overrides it for that item.
            item.setVisible(getMenuItemIsVisible(id));
            if(id == R.id.my_schedule) {
                // Icon and title change only when the button is enabled; otherwise the item stays
                // hidden by the line above and keeps its inflated icon.
                if (isMyScheduleButtonEnabled()) {
                    // The schedule component's own title is passed as a format argument, so the
                    // localized text names the schedule as configured.
                    QMComponent myScheduleComp = (QMComponent) getQMQuickEvent().getQMComponentsByName().get(
                            QMMyScheduleComponent.getComponentName());
                    // Membership is queried again each time the menu is prepared, so the icon and
                    // title follow the latest add or remove.
                    if (eventIsInMySchedule()) {
                        item.setIcon(R.drawable.icon_actionbar_favorite_selected);
                        item.setTitle(
                                getQMQuickEvent().getLocaler().getString(L.BUTTON_REMOVE_SCHEDULE, getString(R.string.BUTTON_REMOVE_MYSCHEDULE), myScheduleComp.getTitle()));
                    } else {
                        item.setIcon(R.drawable.icon_actionbar_favorite_unselected);
                        item.setTitle(
                                getQMQuickEvent().getLocaler().getString(L.BUTTON_ADD_TO_MYSCHEDULE, getString(R.string.BUTTON_ADD_TO_MYSCHEDULE), myScheduleComp.getTitle()));
                    }
                }
            }

            // JOIN IN BUTTON
            else if( id == R.id.joinIn ){
                QMJoinInComponent joinInComp = (QMJoinInComponent) getQMQuickEvent().getQMComponentsByName().get(QMJoinInComponent.getComponentName());
                // Shown only when the join-in component exists and is enabled for this event's
                // object id.
                if (joinInComp != null && joinInComp.isComponentEnabledForEvent(mDetailObject.getObjectId())) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // My Schedule Button
            case R.id.my_schedule:
                addRemoveMyScheduleOnClickAction();
                return true;

            case R.id.calendar:
                addToCalendarOnly();
                return true;

            case R.id.joinIn:
                joinInSession();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

	/**
	 * True only when the schedule component exists, the event is editable for the schedule and a
	 * configured schedule component is present; any missing part gives false.
	 */
	private boolean isMyScheduleButtonEnabled() {
        boolean componentExists = false;
		if (qmMyScheduleComponent != null) {
			QMComponent configuredMyScheduleComp = qmMyScheduleComponent.getConfiguredMyScheduleComponent();
			boolean eventEditableForMySchedule = qmMyScheduleComponent.isEventEditableForMySchedule(mDetailObject.getObjectId());
			componentExists = (eventEditableForMySchedule && (configuredMyScheduleComp != null));
		}
		return componentExists;
	}
	
	/**
	 * Determine if this event is in my schedule or not
	 * 
	 */
	protected boolean eventIsInMySchedule() {
		// Any exception, for example a missing schedule component or a detail object that is not a
		// QMEvent, makes the answer false.
		boolean result = true;
		try{
            // The lookup uses the event id and the user's attendee id; an entry whose object id is
            // empty counts as not scheduled.
            QMMySchedule mMySchedule = qmMyScheduleComponent.getMyScheduleDAO().init(((QMEvent)mDetailObject).getEventId(), qmQuickEvent.getQMUserManager().getUserAttendeeId());
			String eventId = mMySchedule.getMyScheduleObjectId();
            // The looked-up record is invalidated once its id has been read.
            mMySchedule.invalidate();
			result = !TextUtils.isEmpty(eventId);
		}catch(Exception e){
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * launch lumi session for the selected session 
	 * 
	 */
	protected void joinInSession(){
        // The menu shows this item only when the join-in component exists, and this lookup relies
        // on that.
        QMComponent qpLumiComp = (QMComponent)qmQuickEvent.getQMComponentsByName().get(QMJoinInComponent.getComponentName());
        Intent i = qpLumiComp.getDetailIntent(mContext, null);
		
		// The started screen receives the row id, the event id and an HTML summary of the event.
		Bundle b = new Bundle();
		b.putLong("ID", mDetailObject.getId());
		b.putString(QMBundleKeys.EVENT_ID, ((QMEvent)mDetailObject).getEventId());
		b.putString("lumiEventDetailInfo", getEventDetailInfo());
		
		i.putExtras(b);
		startActivity(i);
	}
	
	/**
	 * get the event detail infomation to pass onto lumi
	 * 
	 */
	private String getEventDetailInfo(){
		// Get venue DAO and default to null
		VenueDAO venueDAO = null;
        // Venues are optional; without the venues component a null DAO is passed to
        // getEventLocationWithVenue.
        QMVenuesComponent qmVenuesComponent = (QMVenuesComponent) qmQuickEvent.getQMComponentsByName().get(QMVenuesComponent.getComponentName());
        if(qmVenuesComponent != null){
        	venueDAO = qmVenuesComponent.getVenueDAO();
        }
		
		// Builds an HTML fragment: the title as a heading, then a paragraph with the long date,
		// the time range and the location, then a second paragraph with the localized session
		// message.
		String detailInfo = "";
		detailInfo += "<h3>" + ((QMEvent)mDetailObject).getTitle() + "</h3>"; 
		detailInfo += "<p>" + DateTimeExtensions.formatDateString(((QMEvent)mDetailObject).getEventDate(), "EEEE, MMMM d, yyyy") ;
		detailInfo += "<br/>" + getEventTime() + "<br/>";
		detailInfo += mEventDAO.getEventLocationWithVenue((QMEvent)mDetailObject, venueDAO) + "</p>";
		detailInfo += "<br/><br/>" + "<p>" + L.getString(L.LABEL_LUMI_SESSION_MESSAGE, mContext.getString(R.string.LUMI_SESSION_MESSAGE))  + "</p>" ;
		
		return detailInfo;
	}
	
	private String getEventTime(){
		String startTime = DateTimeExtensions.formatTime(((QMEvent)mDetailObject).getStartTime());
		String endTime = DateTimeExtensions.formatTime(((QMEvent)mDetailObject).getEndTime());
		// For formatted times A and B the result is "A - B".
		String eventTime = startTime + " - " + endTime;
		
		return eventTime;
	}
	
	/**
	 * add event to calendar without adding to oganizer calendar
	 * 
	 */
	private void addToCalendarOnly(){
		// Start and end timestamps come from the event date combined with the start or end time,
		// parsed with the pattern H:mm:ss; the description is left empty.
		ActivityUtility.createCalendarEventOnDevice(
				mContext,
				((QMEvent)mDetailObject).getTitle(),
				"",
				DateTimeExtensions.convertToUnixTimestamp(((QMEvent) mDetailObject).getStartTime(), ((QMEvent) mDetailObject).getEventDate(), "H:mm:ss"),
				DateTimeExtensions.convertToUnixTimestamp(((QMEvent) mDetailObject).getEndTime(), ((QMEvent) mDetailObject).getEventDate(), "H:mm:ss"),
				((QMEvent) mDetailObject).getLocation()
		);
		// Reported under the events component name after the calendar request has been made.
		reportAnalyticsWithName(QMEventsComponent.getComponentName(), "add:tertiary", getAnalyticsParams());
	}
	
	/**
	 * add to or remove from my schedule
	 * 
	 */
	private void addRemoveMyScheduleOnClickAction() {
		// When login is required and the user is logged out, the log-on screen opens and nothing
		// else happens; otherwise current membership picks the remove or the add dialog.
		if (!isLoginRequiredForMySchedule()) {
			if (eventIsInMySchedule()) {
				showRemoveFromMyScheduleDialog();
			} else {
				showAddToMyScheduleDialog();
			}
		}
	}

	/**
	 * Show a dialog requesting that an event should be removed from my schedule
	 * 
	 */
	private void showRemoveFromMyScheduleDialog() {
		// Falls back to the component name when there is no configured schedule component whose
		// title could be shown.
		String componentTitle = QMMyScheduleComponent.getComponentName();
		if(qmMyScheduleComponent != null){
			QMComponent configuredMyScheduleComp = qmMyScheduleComponent.getConfiguredMyScheduleComponent();
			if(configuredMyScheduleComp != null){
				componentTitle = configuredMyScheduleComp.getTitle();
			}
		}
		QMAlertDialogFragment dialog = QMAlertDialogFragment.newInstance(DIALOG_REMOVE_FROM_MY_SCHEDULE, null,
				L.format( localer.getString(L.BUTTON_REMOVE_SCHEDULE, getString(R.string.BUTTON_REMOVE_MYSCHEDULE)), componentTitle),
				L.format( localer.getString(L.ALERT_REMOVE_MESSAGE, getString(R.string.ALERT_REMOVE_MESSAGE)), componentTitle),
				localer.getString(L.ALERT_YES, getString(R.string.ALERT_YES)),
				localer.getString(L.ALERT_NO, getString(R.string.ALERT_NO)));
		// Targeting this fragment routes the dialog's button clicks to onPositiveButtonClicked and
		// onNegativeButtonClicked here.
		dialog.setTargetFragment(this, DIALOG_REMOVE_FROM_MY_SCHEDULE);
		dialog.show(getFragmentManager(), QMAlertDialogFragment.TAG);
	}
	
	/**
	 * Shows a dialog requesting that an event should be added to my schedule
	 * 
	 */
	private void showAddToMyScheduleDialog() {
		String componentTitle = QMMyScheduleComponent.getComponentName();
		if(qmMyScheduleComponent != null){
			QMComponent configuredMyScheduleComp = qmMyScheduleComponent.getConfiguredMyScheduleComponent();
			if(configuredMyScheduleComp != null){
				componentTitle = configuredMyScheduleComp.getTitle();
			}
		}
		QMAlertDialogFragment dialog = QMAlertDialogFragment.newInstance(DIALOG_REMOVE_FROM_MY_SCHEDULE, null,
				L.format( localer.getString(L.BUTTON_ADD_TO_MYSCHEDULE, getString(R.string.BUTTON_ADD_TO_MYSCHEDULE)), componentTitle),
				L.format( localer.getString(L.ALERT_ADD_MESSAGE, getString(R.string.ALERT_ADD_MESSAGE)), componentTitle),
				localer.getString(L.ALERT_YES, getString(R.string.ALERT_YES)),
				localer.getString(L.ALERT_NO, getString(R.string.ALERT_NO)));
		dialog.setTargetFragment(this, DIALOG_ADD_TO_MY_SCHEDULE);
		dialog.show(getFragmentManager(), QMAlertDialogFragment.TAG);
	}

	@Override
	public void onPositiveButtonClicked(int dialogId, Bundle args) {
		// The dialog id is not checked: addRemoveToMySchedule queries membership again and acts on
		// the current state.
		addRemoveToMySchedule();
	}
	
	@Override
	public void onNegativeButtonClicked(int dialogId, Bundle args) {}

	protected boolean isLoginRequiredForMySchedule() {
		boolean loginRequired = false;
		// Has a side effect: when login is needed it launches the log-on screen before returning
		// true.
		if(qmMyScheduleComponent.isLoginRequired() && !qmQuickEvent.getQMUserManager().getUserLoggedIn()){
			launchLogOn();
			loginRequired = true;
		}
		return loginRequired;
	}
	
	private void addRemoveToMySchedule(){
		if ( eventIsInMySchedule() ) {
			// The entry is looked up again, this time by object id, and is deleted only if the
			// component allows it; a read-only schedule gets a toast and the progress bar is never
			// shown.
			QMMySchedule qMySchedule = qmMyScheduleComponent.getMyScheduleDAO().init(mDetailObject.getObjectId(), qmQuickEvent.getQMUserManager().getUserAttendeeId());
			if( qmMyScheduleComponent.isAllowedToDeleteMySchedule(qMySchedule) ){
				// The progress bar is hidden again by the callback from
				// getRemoveFromMyScheduleCallback.
				setLoadingProgressBarVisible(true);
	        	qmMyScheduleComponent.deleteFromMySchedule(qMySchedule, getRemoveFromMyScheduleCallback(qMySchedule));
			} else {
				ActivityUtility.showSmartToastMessage(mContext, L.getString(L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE, getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE)));
			}
		} else {
			setLoadingProgressBarVisible(true);
            // The progress bar is hidden again by the callback from getAddToMyScheduleCallback.
            qmMyScheduleComponent.addToMySchedule((QMEvent)mDetailObject, getAddToMyScheduleCallback());
		}
		
	}

	protected QMCallback<Boolean> getRemoveFromMyScheduleCallback(final QMMySchedule qMySchedule) {
		return new QMCallback<Boolean>() {
			@Override
			public void done(Boolean arg0, Exception e) {
				// The record is invalidated whether the delete succeeded or failed.
				qMySchedule.invalidate();
				setLoadingProgressBarVisible(false);
				if(e != null){
					QL.with(qmContext, this).e("Failed to remove from MySchedule");
					// Only a non-null exception counts as failure, and the Boolean result is
					// ignored; the toast is posted through runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE, getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
						}
					});
				}
			}};
	}
	
	protected QMCallback<Boolean> getAddToMyScheduleCallback() {
		return new QMCallback<Boolean>() {
			@Override
			public void done(Boolean arg0, Exception e) {
				// As with removal, only the exception decides failure, and the progress bar is
				// hidden in both cases.
				setLoadingProgressBarVisible(false);
				if(e != null){
					QL.with(qmContext, this).e("Failed to add to MySchedule");
					runOnUiThread(new Runnable() {
						public void run() {
							ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE, getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
						}
					});
				}
			}};
	}

	/**
	 * launch the log on view
	 * 
	 */
	private void launchLogOn(){
		Bundle b = new Bundle();
		// Marks this start of the log-on screen as a login request.
		b.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
		Intent i = qmQuickEvent.getQMUserManager().getLogOnView();
		// The component_id extra is read from the log-on intent and put back through the bundle,
		// so it stays next to the login flag.
		b.putString("component_id", i.getStringExtra("component_id"));
		i.putExtras(b);
		startActivity(i);
	}

    @Override
    protected ActiveRecordObjectLoader.LoaderContentObserver getLoaderContentObserver() {
        return new ActiveRecordObjectLoader.LoaderContentObserver() {
            @Override
            public boolean hasContentBeenUpdated(OnDBTableDataChangedEvent event) {
                boolean statusToReturn = false;
                // A reload is signalled only for changes to the MyNotes table in this app's
                // database; other tables and other apps are ignored.
                if (event.dbContext.getAppId().equals(qmQuickEvent.getAppId())) {
                    if (event.tableName.equals("MyNotes")) //TODO make this a constant
                    {
                        statusToReturn = true;
                    }
                }
                return statusToReturn;
            }
        };
    }
}
