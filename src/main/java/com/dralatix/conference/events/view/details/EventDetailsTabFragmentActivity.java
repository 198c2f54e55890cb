/*
 * Shows the details of one conference event and the actions a user can take on it from the action
 * bar. setupActivity resolves the related components and loads the event record from the Intent's
 * "ID" extra. bindContents then uses that record, as do the menu code and every action, so setup
 * has to run first. Each menu refresh decides which items are visible, and the My Schedule item
 * swaps between an add and a remove icon after querying the schedule record. Actions that need a
 * signed-in user open numbered alert dialogs from onCreateDialog, and their Yes button starts the
 * log-on screen. Schedule changes run through the schedule component with callbacks that hide the
 * progress bar and report errors.
 */
package com.dralatix.conference.events.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.interactivemaps.QMInteractiveMapsComponent;
import com.dralatix.conference.interactivemaps.dao.LandmarkDAO;
import com.dralatix.conference.interactivemaps.dao.MapDAO;
import com.dralatix.conference.interactivemaps.model.QMLandmark;
import com.dralatix.conference.interactivemaps.model.QMMap;
import com.dralatix.conference.joinin.QMJoinInComponent;
import com.dralatix.conference.mynotes.QMMyNotesComponent;
import com.dralatix.conference.myschedule.QMMyScheduleComponent;
import com.dralatix.conference.myschedule.model.QMMySchedule;
import com.dralatix.conference.sessionqa.QMSessionQAComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;

import java.util.HashMap;

@Deprecated public class EventDetailsTabFragmentActivity extends QMActionBarFragmentActivity {

	/**
	 * Dialog IDs passed to showDialog and matched in the onCreateDialog switch. They must stay
	 * distinct from each other and from IDs the superclass handles, because an unmatched ID falls
	 * through to super.onCreateDialog.
	 */
	protected static final int DIALOG_ADD_TO_MY_SCHEDULE = 233;
	protected static final int DIALOG_REMOVE_FROM_MY_SCHEDULE = 234;
	protected static final int DIALOG_LOGIN_ALERT_SCHEDULE = 235;
	protected static final int DIALOG_LOGIN_ALERT_MY_NOTE = 239;
	protected static final int DIALOG_LOGIN_ALERT_Q_AND_A = 240;
	protected static final int DIALOG_LOGIN_ALERT_MAPPING = 241;

	/**
	 * Filled once in setupActivity. The schedule, notes, Q&A and maps fields come from a lookup by
	 * name, so each is null when that component is absent from the map.
	 */
	private QMEventsComponent qmEventsComponent;
	private QMMyScheduleComponent qmMyScheduleComponent;
	private QMMyNotesComponent qmMyNotesComponent;
	private QMSessionQAComponent qmSessionQAComponent;
	/**
	 * The loaded event record. It stays null when the Intent has no extras, and onDestroy releases
	 * it with invalidate.
	 */
	private QMEvent mDetailObject;
	private QMInteractiveMapsComponent qmInteractiveMapsComponent;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflate the content view
		setContentView(R.layout.event_details_tab_fragment);

		// Runs before binding, because bindContents reads mDetailObject and qmComponent, which are
		// set here.
		setupActivity();
		
		styleViews();

		// Binding comes after setContentView, so the fragment containers named in bindContents
		// already exist.
		bindContentsUnlessRestored();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_event_details, menu);
		updateOptionsMenuTitle(menu);
		return true;
	}
	
	/*
	 * Calls onPrepareOptionsMenu when resumed
	 */
	@Override
	protected void onResume(){
		super.onResume();
		// Forces onPrepareOptionsMenu to run again on every resume. This way item visibility and
		// the My Schedule add/remove state pick up changes made on other screens, such as signing
		// in or editing the schedule.
		this.invalidateOptionsMenu();
		
	}
	
	/*
	 * In this overridden method we adjust the View of the "My Schedule" actionbar button to match whether the event 
	 * is currently in the user's My Schedule
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean retVal = super.onPrepareOptionsMenu(menu);
		
		// Each inflated item gets its visibility from getMenuItemIsVisible. Items this class does
		// not handle are decided by the superclass through that method's default branch.
		for (int counter = 0; counter < menu.size(); counter++) {
			
			MenuItem item = menu.getItem(counter);
			int currentID = item.getItemId();
			
			item.setVisible(getMenuItemIsVisible(currentID));
			
			// Only the My Schedule item is restyled, and only when isMyScheduleButtonEnabled has
			// found a non-null schedule component with a configured schedule and an editable
			// event.
			if(currentID == R.id.my_schedule && isMyScheduleButtonEnabled()) {
			
				// Same map entry under the same name that setupActivity stored in
				// qmMyScheduleComponent, which the check above found non-null. Its title is passed
				// as the argument to the localized label.
				QMComponent myScheduleComp = getQMQuickEvent().getQMComponentsByName().get(QMMyScheduleComponent.getComponentName());
				
				// Queries the schedule DAO on each menu refresh, so the icon follows the stored
				// record rather than any cached flag.
				if(eventIsInMySchedule()){
					item.setIcon(R.drawable.button_remove);
					item.setTitle(getQMQuickEvent().getLocaler().getString(
														L.BUTTON_REMOVE_SCHEDULE, getString(R.string.BUTTON_REMOVE_MYSCHEDULE), 
														myScheduleComp.getTitle()));
				}else{
					item.setIcon(R.drawable.button_add);
					item.setTitle(getQMQuickEvent().getLocaler().getString(
														L.BUTTON_ADD_TO_MYSCHEDULE, getString(R.string.BUTTON_ADD_TO_MYSCHEDULE), 
														myScheduleComp.getTitle()));
				}
			}			
		}
		return retVal;
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		
		// Resolve our depended upon components
		HashMap<String, QMComponent> componentHashMap = (HashMap<String, QMComponent>) qmQuickEvent.getQMComponentsByName();
		// qmComponent is the component that opened this activity. The cast throws
		// ClassCastException unless it is a QMEventsComponent.
		qmEventsComponent = (QMEventsComponent) qmComponent;
		qmMyScheduleComponent = (QMMyScheduleComponent) componentHashMap
				.get(QMMyScheduleComponent.getComponentName());
		qmMyNotesComponent = (QMMyNotesComponent) componentHashMap
				.get(QMMyNotesComponent.getComponentName());
		
		qmSessionQAComponent = (QMSessionQAComponent) componentHashMap
				.get(QMSessionQAComponent.getComponentName());
		
		qmInteractiveMapsComponent = (QMInteractiveMapsComponent) 
				this.getQMQuickEvent().getQMComponentsByName().get(QMInteractiveMapsComponent.getComponentName());	

		// Resolve the in memory detail object from the Intent passed in.
		Bundle bundle = this.getIntent().getExtras();

		// Callers are expected to pass the row ID as a long "ID" extra. Bundle.getLong returns 0
		// when the key is missing. With no extras at all, mDetailObject stays null.
		if (bundle != null) {
			long _id = bundle.getLong("ID");
			EventDAO eventDAO = qmEventsComponent.getEventDAO();
			mDetailObject = eventDAO.init(_id);
		}
	}

	/**
	 * Overrides the superclass hook with no work.
	 */
	@Override
	protected void styleViews() {

	}

	/*
	 * Bind contents on the Activity.
	 */
	@Override
	protected void bindContents() {

		// Create the standard bundle with the record's ID and then pass this bundle to the Fragment.
		Bundle bundle = new Bundle();
		// The info fragment receives the record's row ID, the same value this activity was started
		// with, rather than the event ID or object ID.
		bundle.putLong("ID", mDetailObject.getId());

		// Create the Fragment
		EventDetailsInfoFragment mInfoFragment = EventDetailsInfoFragment.newInstance(bundle);

		// The events component chooses which fragment fills R.id.content. The info fragment always
		// goes into R.id.eventInfoFragment.
		QMFragment frag = qmComponent.getDetailFragment(this, mDetailObject);
		
		FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
		fragTransaction.add(R.id.eventInfoFragment,
				mInfoFragment,
				ActivityUtility.getObjectTag(mInfoFragment));
		fragTransaction.add(R.id.content,
				frag,
				ActivityUtility.getObjectTag(frag));
		// Both fragments are added in one transaction, so they appear together.
		fragTransaction.commit();
		
	}

	/**
	 * Loads the schedule record for this event's event ID and the current attendee ID, and counts
	 * the event as scheduled when that record has a non-empty schedule object ID. The record is
	 * invalidated right after it is read. Any exception, including a null schedule component, is
	 * printed and yields false, so the menu then shows the add state.
	 */
	protected boolean eventIsInMySchedule(){
		
		
	
		QMMySchedule mMySchedule;
		boolean mScheduleExists = false;
		try
		{
			mMySchedule = (qmMyScheduleComponent.getMyScheduleDAO().init(mDetailObject.getEventId(), qmQuickEvent.getQMUserManager().getUserAttendeeId()));
			String  eventId = mMySchedule.getMyScheduleObjectId();
			mMySchedule.invalidate(); 
	    
			if(!TextUtils.isEmpty(eventId)){ mScheduleExists = true;}
 		} catch(Exception e) { e.printStackTrace();

		}	
	return mScheduleExists;
	}
	
	
	/**
	 * Runs when the My Schedule menu item is tapped. The login check comes first and shows its own
	 * dialog. Otherwise current membership picks the confirm dialog, and the Yes button of both
	 * dialogs calls addRemoveToMySchedule, which checks membership again.
	 */
	private void addRemoveMyScheduleOnClickAction() {
		
		if (isLoginRequiredForMySchedule()){
			return;
		}
		if (eventIsInMySchedule()){
			//remove event from schedule
			showDialog(DIALOG_REMOVE_FROM_MY_SCHEDULE);
		} else {
			//add event to schedule
			showDialog(DIALOG_ADD_TO_MY_SCHEDULE);
		}
	}


	/**
	 * Has a side effect: when the schedule component requires login and nobody is signed in, it
	 * shows the login dialog before returning true.
	 */
	protected boolean isLoginRequiredForMySchedule() {
		boolean promptToLogin = false;
		if(qmMyScheduleComponent.isLoginRequired() && !qmQuickEvent.getQMUserManager().getUserLoggedIn()){
			showDialog(DIALOG_LOGIN_ALERT_SCHEDULE);
			promptToLogin = true;
		}
		return promptToLogin;
	}
	
	/**
	 * Wraps addToCalendarOnly as a view click handler, so the same action can be started from a
	 * view as well as from the menu item.
	 */
	protected View.OnClickListener getAddToCalendarOnlyOnClickListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addToCalendarOnly();
			}
		};
	}
	

	private void addToCalendarOnly() {
		// Start and end times are parsed with pattern H:mm:ss together with the event date, so a
		// one-digit hour such as 9:05:00 parses like 14:05:00. The description is passed as an
		// empty string.
		ActivityUtility.createCalendarEventOnDevice(this, 
				mDetailObject.getTitle(), 
				"", //the event does not have a description field
				DateTimeExtensions.convertToUnixTimestamp(mDetailObject.getStartTime(), mDetailObject.getEventDate(), "H:mm:ss"), 
				DateTimeExtensions.convertToUnixTimestamp(mDetailObject.getEndTime(), mDetailObject.getEventDate(), "H:mm:ss"),
				mDetailObject.getLocation());
		// Reported under the events component name, with the event's object ID as the only
		// parameter.
		this.reportAnalyticsWithName(QMEventsComponent.getComponentName(), "add:tertiary", getAnalyticsParams());
	}

	/**
	 * The Activity dialog API calls this once per ID and reuses the dialog after that. The titles
	 * computed below are therefore fixed from the first time each dialog is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Falls back to the component name when there is no schedule component or no configured
		// schedule. Otherwise it uses the configured component's title, not
		// qmMyScheduleComponent's own title.
		String myScheduleCompTitle = QMMyScheduleComponent.getComponentName();
		if (qmMyScheduleComponent != null) {
			QMComponent configuredMySchedule = qmMyScheduleComponent
					.getConfiguredMyScheduleComponent();
			if (configuredMySchedule != null) {
				myScheduleCompTitle = configuredMySchedule.getTitle();
			}
		}

		String myNotesCompTitle;
		if (qmMyNotesComponent !=  null) {
			myNotesCompTitle = qmMyNotesComponent.getTitle();
		} else {
			myNotesCompTitle = QMMyNotesComponent.getComponentName();
		}

		String sessionQACompTitle;
		if (qmSessionQAComponent !=  null) {
			sessionQACompTitle = qmSessionQAComponent.getTitle();
		} else {
			sessionQACompTitle = QMSessionQAComponent.getComponentName();
		}
		
		String mapsCompTitle;
		if (qmInteractiveMapsComponent !=  null) {
			mapsCompTitle = qmInteractiveMapsComponent.getTitle();
		} else {
			mapsCompTitle = QMInteractiveMapsComponent.getComponentName();
		}

		// Every case builds a Yes/No alert with setCancelable(false), so the back key does not
		// dismiss it and the user must choose.
		switch (id) {
			case DIALOG_ADD_TO_MY_SCHEDULE: {
				dialog = new AlertDialog.Builder(this)
						.setTitle(L.format(localer.getString(
								L.BUTTON_ADD_TO_MYSCHEDULE,
								getString(R.string.BUTTON_ADD_TO_MYSCHEDULE)),
								myScheduleCompTitle))
						.setMessage(
								L.format(localer.getString(
										L.ALERT_ADD_MESSAGE,
										getString(R.string.ALERT_ADD_MESSAGE)),
										myScheduleCompTitle))
						.setCancelable(false)
						.setPositiveButton(
								localer.getString(L.ALERT_YES,
										getString(R.string.ALERT_YES)),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface _dialog,
											final int id) {
										// Runs the add or remove. addRemoveToMySchedule checks
										// membership again instead of relying on which dialog was
										// shown.
										addRemoveToMySchedule();
									}
								})
						.setNegativeButton(
								localer.getString(L.ALERT_NO,
										getString(R.string.ALERT_NO)),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										// Cancels the dialog without changing the schedule.
										dialog.cancel();
									}
								}).create();
			}
				break;
			case DIALOG_REMOVE_FROM_MY_SCHEDULE:
				dialog = new AlertDialog.Builder(this)
						.setTitle(L.format(localer.getString(
								L.BUTTON_REMOVE_SCHEDULE,
								getString(R.string.BUTTON_REMOVE_MYSCHEDULE)),
								 myScheduleCompTitle))
						.setMessage(
								L.format(localer.getString(
										L.ALERT_REMOVE_MESSAGE,
										getString(R.string.ALERT_REMOVE_MESSAGE)),
										myScheduleCompTitle))
						.setCancelable(false)
						.setPositiveButton(
								localer.getString(L.ALERT_YES,
										getString(R.string.ALERT_YES)),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface _dialog,
											final int id) {
										addRemoveToMySchedule();
									}
								})
						.setNegativeButton(
								localer.getString(L.ALERT_NO,
										getString(R.string.ALERT_NO)),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										dialog.cancel();
									}
								}).create();
				break;
			// Shown by isLoginRequiredForMySchedule. Yes opens the log-on screen. The empty No
			// handler still closes the dialog, because AlertDialog buttons dismiss it by default.
			case DIALOG_LOGIN_ALERT_SCHEDULE:
				dialog = new AlertDialog.Builder(this)
						.setTitle(
								localer.getString(
										L.LABEL_LOGIN_REQUIRED,
										getString(R.string.LABEL_LOGIN_REQUIRED)))
						.setMessage(
								L.format(
										localer.getString(
												L.ALERT_LOGIN_REQUIRED_MESSAGE,
												getString(R.string.ALERT_LOGIN_REQUIRED_MESSAGE)),
										 myScheduleCompTitle))
						.setCancelable(false)
						.setPositiveButton(
								localer.getString(L.ALERT_YES,
										getString(R.string.ALERT_YES)),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface _dialog,
											final int id) {
										launchLogOn();
									}
								})
						.setNegativeButton(
								localer.getString(L.ALERT_NO,
										getString(R.string.ALERT_NO)),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
									}
								}).create();
				break;
			// Shown by launchMyNotesForEvent whenever nobody is signed in. The message names the
			// notes component.
			case DIALOG_LOGIN_ALERT_MY_NOTE: {
				dialog = new AlertDialog.Builder(this)
						.setTitle(
								localer.getString(
										L.LABEL_LOGIN_REQUIRED,
										getString(R.string.LABEL_LOGIN_REQUIRED)))
						.setMessage(
								L.format(
										localer.getString(
												L.ALERT_LOGIN_REQUIRED_MESSAGE,
												getString(R.string.ALERT_LOGIN_REQUIRED_MESSAGE)),
									     myNotesCompTitle))
						.setCancelable(false)
						.setPositiveButton(
								localer.getString(L.ALERT_YES,
										getString(R.string.ALERT_YES)),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface _dialog,
											final int id) {
										launchLogOn();
									}
								})
						.setNegativeButton(
								localer.getString(L.ALERT_NO,
										getString(R.string.ALERT_NO)),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
									}
								}).create();
			}
				break;
			// Shown only when the Q&A component itself requires login. The message names that
			// component.
			case DIALOG_LOGIN_ALERT_Q_AND_A:
				dialog = new AlertDialog.Builder(this)
						.setTitle(
								localer.getString(
										L.LABEL_LOGIN_REQUIRED,
										getString(R.string.LABEL_LOGIN_REQUIRED)))
						.setMessage(
								L.format(
										localer.getString(
												L.ALERT_LOGIN_REQUIRED_MESSAGE,
												getString(R.string.ALERT_LOGIN_REQUIRED_MESSAGE)),
										sessionQACompTitle))
						.setCancelable(false)
						.setPositiveButton(
								localer.getString(L.ALERT_YES,
										getString(R.string.ALERT_YES)),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface _dialog,
											final int id) {
										launchLogOn();
									}
								})
						.setNegativeButton(
								localer.getString(L.ALERT_NO,
										getString(R.string.ALERT_NO)),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
									}
								}).create();
				break;
			// Shared by both map actions, mapEventLandmark and mapAttendeeSeating, when the maps
			// component requires login.
			case DIALOG_LOGIN_ALERT_MAPPING:
				dialog = new AlertDialog.Builder(this)
						.setTitle(
								localer.getString(
										L.LABEL_LOGIN_REQUIRED,
										getString(R.string.LABEL_LOGIN_REQUIRED)))
						.setMessage(
								L.format(
										localer.getString(
												L.ALERT_LOGIN_REQUIRED_MESSAGE,
												getString(R.string.ALERT_LOGIN_REQUIRED_MESSAGE)),
										mapsCompTitle))
						.setCancelable(false)
						.setPositiveButton(
								localer.getString(L.ALERT_YES,
										getString(R.string.ALERT_YES)),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface _dialog,
											final int id) {
										launchLogOn();
									}
								})
						.setNegativeButton(
								localer.getString(L.ALERT_NO,
										getString(R.string.ALERT_NO)),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
									}
								}).create();
				break;
			default:
				// IDs not handled here fall through to the superclass.
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

    
		

	
	/**
	 * Checks membership again at the moment of confirmation. In the remove path the record is
	 * loaded a second time and deleted only if the component allows it; otherwise a read-only
	 * toast is shown. The "delete:primary" analytics event is reported in both remove outcomes.
	 * The add path sends the whole event record to addToMySchedule. In each path that starts a
	 * request, the progress bar is shown first and the callback hides it.
	 */
	private void addRemoveToMySchedule() {
		
		if(eventIsInMySchedule()){
			QMMySchedule qMySchedule = (this.qmMyScheduleComponent.getMyScheduleDAO().init(mDetailObject.getEventId(), qmQuickEvent.getQMUserManager().getUserAttendeeId()));			
			if(qmMyScheduleComponent.isAllowedToDeleteMySchedule(qMySchedule)){
				setLoadingProgressBarVisible(true);
				qmMyScheduleComponent.deleteFromMySchedule(qMySchedule,
						getRemoveFromMyScheduleCallback(qMySchedule));
			} else {
				ActivityUtility.showSmartToastMessage(this, L.getString(L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE,getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE)));
			}
			this.reportAnalyticsWithName(QMMyScheduleComponent.getComponentName(), "delete:primary", getAnalyticsParams());
		} else {
			setLoadingProgressBarVisible(true);
			qmMyScheduleComponent.addToMySchedule(mDetailObject, getAddToMyScheduleCallback());
			this.reportAnalyticsWithName(QMMyScheduleComponent.getComponentName(), "add:primary", getAnalyticsParams());
		}

	}

	/**
	 * Takes ownership of the record loaded in addRemoveToMySchedule and invalidates it when done
	 * runs. The Boolean result is not read: only a non-null exception leads to the log line and
	 * the connection-error toast.
	 */
	protected QMCallback<Boolean> getRemoveFromMyScheduleCallback(
			final QMMySchedule qMySchedule) {
		return new QMCallback<Boolean>() {
			
			@Override
			public void done(Boolean isDeleted, Exception e) {
				qMySchedule.invalidate();
				setLoadingProgressBarVisible(false);
				if (e != null) {
					QL.with(qmContext, this).e("Failed to remove from MySchedule");
					// The toast is posted through runOnUiThread, so it reaches the UI thread
					// whichever thread calls done.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ActivityUtility.showShortToastMessage(EventDetailsTabFragmentActivity.this, 
									L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE, 
										EventDetailsTabFragmentActivity.this.getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));		
							}
					});
				} 
				
			}
		};
	}

	protected QMCallback<Boolean> getAddToMyScheduleCallback() {
		return new QMCallback<Boolean>() {
			
			@Override
			public void done(Boolean isAdded, Exception e) {								
				// As in the remove callback, success does nothing beyond hiding the progress bar.
				// Only a non-null exception leads to the log line and the toast.
				setLoadingProgressBarVisible(false);
				if (e != null) {
					QL.with(qmContext, this).e("Failed to add to MySchedule");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ActivityUtility.showShortToastMessage(EventDetailsTabFragmentActivity.this, 
									L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE, 
									EventDetailsTabFragmentActivity.this.getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));		
							}
					});
				} 
				
			}
		};
	}
	/**
	 * Navigates to the My-Notes component If the user is not logged in it will
	 * prompt user to log on
	 */
	protected void launchMyNotesForEvent() {
		// Requires sign-in regardless of the notes component's own login setting. When nobody is
		// signed in, the login dialog is shown instead.
		boolean isLoggedIn = qmQuickEvent.getQMUserManager().getUserLoggedIn();
		if (isLoggedIn) {
			// The menu shows this action only when the component exists and is visible, so the
			// lookup is expected to succeed here.
			QMComponent qpMyNotesComponent = qmQuickEvent
					.getQMComponentsByName().get(
							QMMyNotesComponent.getComponentName());
			Intent intent = qpMyNotesComponent
					.getMainViewIntent(EventDetailsTabFragmentActivity.this);
			Bundle bundle = new Bundle();
			bundle.putLong("ID", mDetailObject.getId());
			bundle.putString("activity_title", mDetailObject.getTitle());
			// The bundle tells the notes screen which record the note belongs to, its title and
			// that it is an event note.
			bundle.putString("myNotesObjectType", QMMyNotesComponent.NoteType.EVENT_TYPE.getObjectType());
			intent.putExtras(bundle);
			startActivity(intent);
			this.reportAnalytics("add:secondary", getAnalyticsParams());
		} else {
			this.showDialog(DIALOG_LOGIN_ALERT_MY_NOTE);
		}
	}

	/**
	 * Navigates to the SessionQA component for the current event
	 */
	protected void launchSessionQAForEvent() {
		QMSessionQAComponent sessionQAComponent = (QMSessionQAComponent) qmQuickEvent
				.getQMComponentsByName().get(
						QMSessionQAComponent.getComponentName());

		// Unlike My Notes, sign-in is required only when the Q&A component says so.
		if (sessionQAComponent.isLoginRequired()
				&& !qmQuickEvent.getQMUserManager().getUserLoggedIn()) {
			showDialog(DIALOG_LOGIN_ALERT_Q_AND_A);
		} else {

			// No model object is passed to getDetailIntent. The screen identifies the event
			// through the "ID" extra.
			Intent intent = sessionQAComponent
					.getDetailIntent(EventDetailsTabFragmentActivity.this,
							null);
			Bundle bundle = new Bundle();
			bundle.putLong("ID", mDetailObject.getId());
			bundle.putString("activity_title", mDetailObject.getTitle());
			intent.putExtras(bundle);
			startActivity(intent);
			this.reportAnalytics("add:quaternary", getAnalyticsParams());
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns true for each item handled here. Other IDs go to the superclass.
		switch (item.getItemId()) {
			case R.id.map:
				mapEventLandmark();
				break;
			case R.id.my_notes:
				launchMyNotesForEvent();
				break;
			case R.id.my_schedule:
				addRemoveMyScheduleOnClickAction();
				break;
			case R.id.calendar:
				addToCalendarOnly();
				break;
			case R.id.session_qa:
				launchSessionQAForEvent();
				break;
			case R.id.attendeeMap:
				mapAttendeeSeating();
				break;
			case R.id.joinIn:
				joinInSession();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	protected boolean getMenuItemIsVisible(int itemId) {
		boolean isVisible = true;
		switch(itemId){
			// Needs a configured maps component and a landmark linked to the event's object ID in
			// the component's landmark map. Visibility and mapEventLandmark both use the object
			// ID, while other actions key on the row ID or the event ID.
			case R.id.map:
				if(qmInteractiveMapsComponent != null && qmInteractiveMapsComponent.isConfigured()){
					String eventId = mDetailObject.getObjectId();
					LandmarkDAO landmarkDAO = qmInteractiveMapsComponent.getLandmarkDAO();
					isVisible = landmarkDAO.isLandmarkAssociatedWithObject(QMEventsComponent.getComponentName(), eventId, qmInteractiveMapsComponent.getLandmarkMap());
				} else {
					isVisible = false;
				}
				break;
			case R.id.my_notes:
				isVisible = isMyNotesEnabled();
				break;
			case R.id.my_schedule:
				isVisible = isMyScheduleButtonEnabled();
				break;
			case R.id.session_qa:
				QMComponent sessionQAComponent = qmQuickEvent.getQMComponentsByName().get(QMSessionQAComponent.getComponentName());
				// Hidden when the Q&A component is missing or unconfigured, or when the event does
				// not allow Q&A.
				if(sessionQAComponent == null || !sessionQAComponent.isConfigured() || !mDetailObject.getAllowSessionQA()){
					isVisible = false;
				}
				break;
			case R.id.attendeeMap:
				isVisible = isAttendeeMapEnabled();
				break;
			case R.id.joinIn:
				// Shown only when the join-in component exists, is configured and is enabled for
				// this event's event ID.
				QMJoinInComponent joinInComponent = (QMJoinInComponent) qmQuickEvent.getQMComponentsByName().get(QMJoinInComponent.getComponentName());
				if(joinInComponent == null 
						|| !joinInComponent.isConfigured()
						|| !joinInComponent.isComponentEnabledForEvent(mDetailObject.getEventId())){
					isVisible = false;
				}
				break;
			default:
				isVisible =  super.getMenuItemIsVisible(itemId);
				break;
		}
		
		return isVisible;
		
	}
	
	/**
	 * Enabled only when the schedule component exists, has a configured schedule component and
	 * reports this event's object ID as editable.
	 */
	private boolean isMyScheduleButtonEnabled() {
		boolean enabled = false;
		if(this.qmMyScheduleComponent != null) {
			QMComponent configuredMyScheduleComponent = qmMyScheduleComponent
					.getConfiguredMyScheduleComponent();
			boolean eventIsEditable = qmMyScheduleComponent
					.isEventEditableForMySchedule(mDetailObject.getObjectId());
			enabled = eventIsEditable && configuredMyScheduleComponent != null;	
		}
		return enabled;
	}
	
	/**
	 * True only when the maps component is configured and a landmark links the current attendee to
	 * this event's object ID.
	 */
	boolean isAttendeeMapEnabled(){
		boolean isAttendeeEventOnMap = false;
		if(qmInteractiveMapsComponent != null && qmInteractiveMapsComponent.isConfigured()){
			String eventId = mDetailObject.getObjectId();
			LandmarkDAO landmarkDAO = qmInteractiveMapsComponent.getLandmarkDAO();
			isAttendeeEventOnMap = landmarkDAO.isLandmarkAssociatedWithAttendeeEvent(qmQuickEvent.getQMUserManager().getUserAttendeeId(), eventId);
		} 
		return isAttendeeEventOnMap;
	}
	
	/**
	 * Follows the notes component's own isVisible flag, and is false when the component is absent.
	 */
	boolean isMyNotesEnabled(){
		QMComponent myNotesComponent = qmQuickEvent.getQMComponentsByName().get(QMMyNotesComponent.getComponentName());
		boolean isMyNotesEnabled;
		if(myNotesComponent == null){
			isMyNotesEnabled = false;
		} else {
			isMyNotesEnabled = myNotesComponent.isVisible();
		}		
		
		return isMyNotesEnabled;
	}
	
	private void launchLogOn(){
		Bundle bundle = new Bundle();				
		// Marks the launch as a login request for the log-on screen that the user manager
		// provides.
		bundle.putBoolean(
				QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN,
				true);
		Intent intent = qmQuickEvent.getQMUserManager().getLogOnView();			
		// Copies the intent's own "component_id" extra into the bundle so that putExtras keeps it
		// alongside the login flag.
		bundle.putString("component_id" , intent.getStringExtra("component_id"));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void mapAttendeeSeating() {
		if (qmInteractiveMapsComponent.isLoginRequired() && !qmQuickEvent.getQMUserManager().getUserLoggedIn()) {
			showDialog(DIALOG_LOGIN_ALERT_MAPPING);
		}
		else{	
			LandmarkDAO landmarkDAO = qmInteractiveMapsComponent.getLandmarkDAO();
			// Uses the first column of the first row as the landmark ID. The cursor is closed in
			// finally even if reading fails.
			Cursor landmarkCursor = landmarkDAO.getLandmarkAssociatedWithAttendeeEvent(qmQuickEvent.getQMUserManager().getUserAttendeeId(), mDetailObject.getEventId());
			
			String landmarkId = null;
			if(landmarkCursor != null){
				try {
					if(landmarkCursor.moveToFirst()){ landmarkId = landmarkCursor.getString(0);}
				} finally {
					landmarkCursor.close();
				}
			}
			
			// When no landmark is found, the method ends without opening anything.
			QMLandmark landmark = landmarkId != null ? landmarkDAO.init(landmarkId) : null;
			if(landmark != null) {
				Intent intent = qmInteractiveMapsComponent.launchMapWithLandmark(EventDetailsTabFragmentActivity.this, landmark);
				MapDAO mapDAO = qmInteractiveMapsComponent.getMapDAO();
				if(mapDAO != null){
					// The map's name becomes the activity title. The map record is invalidated
					// once its name has been read.
					QMMap map = mapDAO.init(landmark.getMapId()); 
					String mapName = map.getName();
					intent.putExtra("activity_title", mapName);
					map.invalidate();
				}
				// Flags the map screen as a seating view. The landmark is released before the
				// activity starts, after the intent has been built from it.
				intent.putExtra("is_seating_map", true);
				landmark.invalidate();
				startActivity(intent);
			}
		}
	}
	
	private void mapEventLandmark() {
		if (qmInteractiveMapsComponent.isLoginRequired() && !qmQuickEvent.getQMUserManager().getUserLoggedIn()) {
			showDialog(DIALOG_LOGIN_ALERT_MAPPING);
		}
		else{
			String eventId = mDetailObject.getObjectId();
			LandmarkDAO landmarkDAO = qmInteractiveMapsComponent.getLandmarkDAO();
			// Opens the first landmark linked to the event's object ID in the configured landmark
			// map, the same lookup that makes the map item visible.
			QMLandmark landmark = landmarkDAO.getFirstLandmarkForObject(QMEventsComponent.getComponentName(), eventId, qmInteractiveMapsComponent.getLandmarkMap());
			startActivity(qmInteractiveMapsComponent.launchMapWithLandmark(EventDetailsTabFragmentActivity.this, landmark));
		}
	}
	
	protected void joinInSession() {
		// Looked up by name with no null check. The menu shows the join-in item only when this
		// component exists and is enabled for the event.
		final QMJoinInComponent qmLumiComponent = (QMJoinInComponent) qmQuickEvent.getQMComponentsByName().get(QMJoinInComponent.getComponentName());
		Intent intent = qmLumiComponent.getDetailIntent(EventDetailsTabFragmentActivity.this, null);
		Bundle bundle = new Bundle();
		bundle.putLong("ID", mDetailObject.getId());
		bundle.putString(QMBundleKeys.EVENT_ID, mDetailObject.getEventId());
		// Passes both the row ID and the event ID, plus a detail string that the component builds
		// from the event record.
		bundle.putString("lumiEventDetailInfo", qmLumiComponent.getEventDetailInfo(EventDetailsTabFragmentActivity.this, mDetailObject));
		intent.putExtras(bundle);
		startActivity(intent);		
	}

	
	@Override
	public String[] getAnalyticsParams() {
		// Always a one-element array: the event's object ID, or an empty string while no event is
		// loaded.
		String [] params = {""};
		if(mDetailObject != null){
			params[0] = mDetailObject.getObjectId();
		}
		return params;
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
        // Releases the record loaded in setupActivity. The null check covers an activity started
        // without extras.
        if(mDetailObject != null) {
        	mDetailObject.invalidate();
        }
    }
	
}
