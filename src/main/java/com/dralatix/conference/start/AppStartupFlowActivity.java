package com.dralatix.conference.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.crashlytics.android.Crashlytics;
import com.dralatix.application.QMApplication;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.analytics.QMAnalyticsHelper;
import com.dralatix.conference.start.startupevents.AppContainerStartupEvent;
import com.dralatix.conference.start.startupevents.ArchivedCheckEvent;
import com.dralatix.conference.start.startupevents.PurgeIncompleteQuickEventsStartupEvent;
import com.dralatix.conference.start.startupevents.QMStartupEvent;
import com.dralatix.conference.start.startupevents.QuickEventLoginStartupEvent;
import com.dralatix.conference.start.startupevents.QuickEventMainScreenStartupEvent;
import com.dralatix.conference.start.startupevents.QuickEventSplashStartupEvent;
import com.dralatix.conference.start.startupevents.StartupRunner;
import com.dralatix.conference13.R;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * AppStartupFlowActivity is the gateway for the QMConference app. When the app enters onCreate,
 * the startup events are run in a linear progression, ending with QuickEventMainScreenStartupEvent.
 */
public class AppStartupFlowActivity extends ActionBarActivity implements
		StartupRunner {

	static final String TAG = AppStartupFlowActivity.class.getName();
	/**
	 * Bundle key used to save mCurrentStep in onSaveInstanceState and restore it in onCreate.
	 */
	static final String BUNDLE_CURRENT_STEP = "currentStartupSequenceStep";
	
	/** Represent all the steps of the startup flow */
	protected ArrayList<QMStartupEvent> listOfStartupEvents;

	/** Keep track of which step the startup flow is currently on */
	protected int mCurrentStep;

	/**
	 * StartupEvents that have been started, keyed by their ids, which serve as
	 * the requestCodes that get called back onActivityResult
	 */
	protected Map<Integer, QMStartupEvent> mapOfStatupEventsEncountered;

	@Inject
	QMMultiEventManager mMultiEventManager;
	
	private StartupEventRegistrar mStartupEventRegistrar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((QMApplication) getApplication()).inject(this);

		// Enable crash analytics if necessary.
		if (getResources().getBoolean(R.bool.enableCrashAnalytics)) {
			Log.d("CrashAnalytics", "Crash analytics enabled.");
			Crashlytics.start(AppStartupFlowActivity.this);
		}

		setContentView(R.layout.splashscreen);

		// Initialize state members.
		mCurrentStep = 0;

		// Must come after inject, because the events and the registrar are built with
		// mMultiEventManager.
		listOfStartupEvents = initStartupEventSequence();
		mapOfStatupEventsEncountered = new HashMap<Integer, QMStartupEvent>();

		// A saved step replaces 0, and a step name from the intent then replaces both; an unknown
		// name (position -1) leaves the step unchanged.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(BUNDLE_CURRENT_STEP)) {
			mCurrentStep = savedInstanceState.getInt(BUNDLE_CURRENT_STEP);
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(QMBundleKeys.STARTUP_SEQUENCE_STEP_NAME)) {
			String stepName = extras
					.getString(QMBundleKeys.STARTUP_SEQUENCE_STEP_NAME);
			int position = getStartupEventPositionByName(stepName);
			if (position >= 0 && position < listOfStartupEvents.size()) {
				mCurrentStep = position;
			}
		}
	}

	/**
	 * Order defines the flow: purge, pre-container events, archive check, container, splash,
	 * login, pre-conference events, main screen. Positions shift with the number of registered
	 * events, so steps should be found by name.
	 */
	protected final ArrayList<QMStartupEvent> initStartupEventSequence() {
		ArrayList<QMStartupEvent> eventsToStart = new ArrayList<QMStartupEvent>();

		// The registrar must exist before initPreContainerStartup and
		// initPreEnterQuickEventStartup use it below.
		mStartupEventRegistrar = new StartupEventRegistrarImpl(this, mMultiEventManager, this);
		
		// Container Level Events
		QMStartupEvent purgeQuickEventsStartupEvent = new PurgeIncompleteQuickEventsStartupEvent(this, mMultiEventManager, this);
		QMStartupEvent checkArchivedAndBinaryUpdate = new ArchivedCheckEvent(this, mMultiEventManager, this);
		QMStartupEvent goToAppContainerEvent = new AppContainerStartupEvent(this, mMultiEventManager, this);

		// QuickEvent Level Events
		QMStartupEvent showQuickEventSplashEvent = new QuickEventSplashStartupEvent(this, mMultiEventManager, this);
		QMStartupEvent showEventLoginEvent = new QuickEventLoginStartupEvent(this, mMultiEventManager, this);
		QMStartupEvent enterQuickEventEvent = new QuickEventMainScreenStartupEvent(this, mMultiEventManager, this);

		// Build the event sequence.
		eventsToStart.add(purgeQuickEventsStartupEvent);
        eventsToStart.addAll(initPreContainerStartup());
		eventsToStart.add(checkArchivedAndBinaryUpdate);
		eventsToStart.add(goToAppContainerEvent);
		eventsToStart.add(showQuickEventSplashEvent);
		eventsToStart.add(showEventLoginEvent);
        eventsToStart.addAll(initPreEnterQuickEventStartup());
		eventsToStart.add(enterQuickEventEvent);

		return eventsToStart;
	}

	protected ArrayList<QMStartupEvent> initPreContainerStartup() {
		ArrayList<QMStartupEvent> containerStartups = mStartupEventRegistrar.registerStartupEventsPreContainer(mMultiEventManager.getContainerQuickEvent());
		return containerStartups;
	}

    protected ArrayList<QMStartupEvent> initPreEnterQuickEventStartup() {
		ArrayList<QMStartupEvent> quickEventStartups = mStartupEventRegistrar.registerStartupEventsPreConference(mMultiEventManager.getCurrentQuickEvent());
		return quickEventStartups;
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every onResume, which follows onActivityResult, so a step's result has moved mCurrentStep.
		if (!isFinishing())
			runStartupFlow();
	}

	protected void runStartupFlow() {
		// A step past the end means the flow already finished; the current event is reset and the
		// flow restarts at the event named "goToContainer", which must be in the list.
		if (mCurrentStep >= listOfStartupEvents.size()) {
			// This is here for backtracking. If the user backtracks back to the
			// container through
			// startup, we should reset which Quick Event they're logged into.
			Log.i(TAG,
					"Returned back to the StartupFlow but out of bounds. Starting from the container.");
			QMQuickEvent currentQuickEvent = mMultiEventManager
					.getCurrentQuickEvent();
			if (currentQuickEvent != null) {
				try {
					// A failed reset is only logged so the flow can still continue from the
					// container.
					currentQuickEvent.reset();
				} catch (Exception e) {
					Log.i(TAG,
							"Error encountered while resetting the QuickEvent on the container.");
				}
			}
			mCurrentStep = getStartupEventPositionByName("goToContainer");
		}

		// On break the increment is skipped, so mCurrentStep stays on the waiting event; its
		// result callback has to move the step, or the next onResume may start that event again.
		for (; mCurrentStep < listOfStartupEvents.size(); mCurrentStep++) {
			QMStartupEvent startStartupEvent = listOfStartupEvents
					.get(mCurrentStep);

			// Skipped events are not recorded in the map of started events.
			if (!startStartupEvent.shouldStart()) {
				continue;
			}

			// If the startup event can't start for some reason (bad event
			// setup, can't retrieve business logic), don't break the application.
			// Just log that we couldn't perform the startup step and continue.
			boolean didRun = false;

			try {
				didRun = startStartupEvent.start();
			} catch (Exception e) {
				Log.w(TAG, "Could not go to startup flow event "
						+ startStartupEvent.getName(), e);
			}

			// Recorded even when start returned false or threw, so a result with its id still
			// reaches its callback.
			mapOfStatupEventsEncountered.put(startStartupEvent.getId(),
					startStartupEvent);

			// Events that don't wait, or failed to run, let the loop continue at once.
			if (startStartupEvent.shouldWaitForResult() && didRun)
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are the event ids; other codes get the default handling.
		QMStartupEvent event = mapOfStatupEventsEncountered.get(requestCode);
		if (event == null) {
			// After recreation the map is empty, so look the event up in the rebuilt sequence.
			for (QMStartupEvent candidate : listOfStartupEvents) {
				if (requestCode == candidate.getId()) {
					event = candidate;
					break;
				}
			}
		}
		if (event != null) {
			// Any other code, including RESULT_CANCELED from a back press, counts as failure.
			final boolean resultOkay = (resultCode == Activity.RESULT_OK);
			Bundle extras = null;
			if (data != null) {
				extras = data.getExtras();
			}
			event.getWaitForResultCallback().onComplete(resultOkay, extras);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void startStartupActivity(Intent intent) {
		startActivity(intent);
	}

	@Override
	public void startStartupActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back moves the task to the background instead of finishing, so this activity and its
		// step survive.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// consume the search key
		}
		else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Clean up and send analytics onDestroy
	 */
	@Override
    protected void onDestroy() {

        if (isTaskRoot()) {
			// This is the parent container that will always be around, so since
			// it is closing, we need to send analytics for both it and the
			// previously opened Quick Event.
			QMQuickEvent containerQuickEvent = mMultiEventManager
					.getContainerQuickEvent();
			if (containerQuickEvent != null) {
				QMAnalyticsHelper container_analyticsHelper = containerQuickEvent
						.getQMAnalyticsHelper();
				container_analyticsHelper.sendAnalyticsSession();
			}

			QMQuickEvent currentQuickEvent = mMultiEventManager
					.getCurrentQuickEvent();
			if (currentQuickEvent != null) {
				QMAnalyticsHelper currentAnalyticsHelper = currentQuickEvent
						.getQMAnalyticsHelper();
				currentAnalyticsHelper.sendAnalyticsSession();
			}
		}

		super.onDestroy();

    }

	/**
	 * Returns the current position in the StartupFlow of the given event or -1
	 * if it can't be found
	 * 
	 * @param name
	 *            The name of the StartupEvent
	 * @return The position in the list of StartupEvents if the given event name
	 *         could be found, or -1 if this value couldn't be found.
	 */
	@Override
	public int getStartupEventPositionByName(String name) {
		// A null or empty name returns -1 without scanning; with duplicate names the first match
		// wins.
		if (!TextUtils.isEmpty(name)) {
			for (int i = 0; i < listOfStartupEvents.size(); i++) {
				QMStartupEvent event = listOfStartupEvents.get(i);

				if (name.equals(event.getName())) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Goes back to the given position in the startup flow sequence. The position must exist
	 * and can't be ahead of the current step.
	 */
	@Override
	public void backtrackStartupEventToPosition(int position) {
		if (position < 0 || position >= listOfStartupEvents.size()) {
			throw new IllegalArgumentException(
					String.format(
							"Tried to backtrack to a position that doesn't exist. Position = %d",
							position));
		}

		// Only the current step or an earlier one is allowed; moving forward goes through
		// goToNextStep.
		if (mCurrentStep < position) {
			throw new IllegalArgumentException(String.format(
					"Tried skip from position %s to %s", mCurrentStep,
					position));
		}

		mCurrentStep = position;
	}

	/**
	 * Moves the current step in the startup flow sequence up by one. Moving backwards in the
	 * sequence can happen by numerous steps using backtrackStartupEventToPosition()
	 */
	@Override
	public void goToNextStep() {
		// No upper bound here; a step past the end is handled by the restart branch in
		// runStartupFlow.
		mCurrentStep++;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState == null) {
			outState = new Bundle();
		}

		// Read back in onCreate, before any step name from the intent is applied.
		outState.putInt(BUNDLE_CURRENT_STEP, mCurrentStep);
	}

}
