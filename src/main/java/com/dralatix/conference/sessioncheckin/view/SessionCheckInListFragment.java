/*
 * Shows the signed-in attendee's session check-ins as a list and takes check-in codes typed into
 * the coded-list base class. submitPIN passes a code to validateAndSendWS, which either sends it
 * to the server through the session check-in component or, when two-way sync is off, matches it
 * against stored events and saves the check-in on the device. A successful server check-in shows a
 * toast, fetches the attendee's check-ins again and posts a submission event. The network
 * callbacks switch to the UI thread before touching views. configureComponentAndDAOs has to run
 * before bindContents and the submit paths, because they use the DAOs it assigns.
 */
package com.dralatix.conference.sessioncheckin.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.sessioncheckin.QMSessionCheckInComponent;
import com.dralatix.conference.sessioncheckin.dao.MySessionCheckInDAO;
import com.dralatix.conference.sessioncheckin.event.SessionCheckInSubmissionSuccessEvent;
import com.dralatix.conference.sessioncheckin.model.QMMySessionCheckIn;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.codedLists.CodeType;
import com.dralatix.qmactivity.codedLists.QMCodedListFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class SessionCheckInListFragment extends QMCodedListFragment {

	/**
	 * The same object as qmComponent, cast once in configureComponentAndDAOs so later calls need
	 * no cast.
	 */
	private QMSessionCheckInComponent mQMSessionCheckInComponent;

	private MySessionCheckInDAO mSessionCheckInDAO;
	private EventDAO mEventDAO;

	/**
	 * A null bundle leaves the fragment with no arguments rather than an empty bundle.
	 */
	public static SessionCheckInListFragment newInstance(Bundle b) {
		SessionCheckInListFragment frag = new SessionCheckInListFragment();
		if (b != null) {
			frag.setArguments(b);
		}
		return frag;
	}

	@Override
	protected void configureComponentAndDAOs() {
		// qmComponent has to be the session check-in component; any other type throws
		// ClassCastException here.
		mQMSessionCheckInComponent = (QMSessionCheckInComponent) qmComponent;
		mSessionCheckInDAO = mQMSessionCheckInComponent.getMySessionCheckInDAO();
		// The events component is looked up by name; its DAO turns check-in codes into events and
		// event ids into titles.
		QMEventsComponent eventsComponent = (QMEventsComponent) getQMComponentByName(QMEventsComponent.getComponentName());
		mEventDAO = eventsComponent.getEventDAO();
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		// Check-ins already stored on the device are shown at once, so the list fills without
		// waiting for the server.
		boolean hasEventsToPreload = mSessionCheckInDAO.hasSessionCheckedInEvents(qmQuickEvent.getQMUserManager().getUserAttendeeId());
		if (hasEventsToPreload) {
			mCursor = mSessionCheckInDAO.getMySessionCheckedInEvents(qmQuickEvent.getQMUserManager().getUserAttendeeId());
			mLoaderHelper.setAdapter(createListAdapter(mCursor));
			// The cursor is handed to the base class as if a loader had delivered it.
			onLoaderFinish(mCursor);
		}
	}

	private void getCheckInsFromWS() {
		// When offline nothing is requested and no spinner is shown, so the call does nothing.
		if (isOnline()) {
			((QMSessionCheckInComponent) qmComponent).getSessionCheckIn(getMyCheckInsCallback());
			setLoadingProgressBarVisible(true);
		}
	}

	/**
	 * On success the callback receives a response holding the checked-in event id; on failure it
	 * receives an exception.
	 */
	private void checkInViaWS(String code) {
		if (isOnline()) {
			((QMSessionCheckInComponent) qmComponent).validateAndSendSessionCheckIn(checkInCallback(), code);
			setLoadingProgressBarVisible(true);
		}
	}

	/**
	 * Saves a check-in for the event whose checkInCode field matches the code, with its id formed
	 * from the event id plus the attendee id. validateAndSendWS calls this only after it has found
	 * the event and ruled out a duplicate.
	 */
	protected void checkInLocally(String code) {
		QMEvent eventSession = mEventDAO.getEventByField("checkInCode", code);
		QMMySessionCheckIn sessionCheckIn = mSessionCheckInDAO.init();
		sessionCheckIn.setMySessionCheckInId(eventSession.getEventId() + getQMQuickEvent().getQMUserManager().getUserAttendeeId());
		sessionCheckIn.setEventObjectId(eventSession.getEventId());
		sessionCheckIn.setAttendeeId(getQMQuickEvent().getQMUserManager().getUserAttendeeId());
		// A failed save is only logged, and the success toast and list refresh still follow.
		try {
			sessionCheckIn.save();
		} catch (Exception e) {
			QL.with(qmContext, this).e("Error saving Session Check In " + sessionCheckIn.toString());
		}
		
		ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.LABEL_CHECKED_IN, getString(R.string.LABEL_CHECKED_IN), eventSession.getTitle()));
		
		if (eventSession != null) {
			eventSession.invalidate();
		}
		
		if (sessionCheckIn != null) {
			sessionCheckIn.invalidate();
		}
		
		refresh();
		cleanUp();
	}

	/**
	 * if data sync is checked, validate code through network, otherwise, check
	 * locally
	 * 
	 * @param code
	 *            The entered check-in code
	 */
	private void validateAndSendWS(String code) {
		// TextUtils.isEmpty treats null and "" alike, so both only show a toast and never reach
		// the network or the database.
		if (TextUtils.isEmpty(code)) {
			hideKeyboard();
			ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.ALERT_EMPTY_CODE_SUBMIT, getString(R.string.ALERT_EMPTY_CODE_SUBMIT)));
		} else {
			if (hasTwoWaySyncOption()) {
				checkInViaWS(code);
			} else {
				// Local path: a code is valid only when it matches an event's checkInCode field,
				// and exists() false means no event matched.
				QMEvent event = mQMSessionCheckInComponent.getEventDAO().getEventByField("checkInCode", code);
				if (!event.exists()) {
					hideKeyboard();
					ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.ALERT_INVALID_CODE, getString(R.string.ALERT_INVALID_CODE)));
					event.invalidate();
				} else {
					// exists() on this object tells whether the attendee already has a stored
					// check-in for the event, which counts as a duplicate.
					QMMySessionCheckIn checkin = mSessionCheckInDAO.init(event.getEventId(), qmQuickEvent.getQMUserManager().getUserAttendeeId());

					if (checkin.exists()) {
						hideKeyboard();
						ActivityUtility.showSmartToastMessage(mContext,
								localer.getString(L.ALERT_DUPLICATE_CHECK_IN_MESSAGE, getString(R.string.ALERT_DUPLICATE_CHECK_IN_MESSAGE), event.getTitle()));
						event.invalidate();
						checkin.invalidate();
					} else {
						// Both objects are released before checkInLocally, which looks the event
						// up again by the same code.
						if(event != null) {
							event.invalidate();
						}
						if(checkin != null) {
							checkin.invalidate();
						}
						checkInLocally(code);
					}
				}
			}
		}
	}

	private QMCallback<Boolean> getMyCheckInsCallback() {
		return new QMCallback<Boolean>() {
			@Override
			public void done(final Boolean success, final Exception e) {
				if (success) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setLoadingProgressBarVisible(false);
							refresh();
							cleanUp();
						}

					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The failure path shows the raw exception message, not the localized
							// mapping that checkInCallback uses.
							ActivityUtility.showSmartToastMessage(mContext, e.getMessage());
							setLoadingProgressBarVisible(false);
						}
					});
				}
			}
		};
	}

	private QMCallback<String> checkInCallback() {
		// refresh data from server if checked in successfully
		// show success/failure toast message
		return new QMCallback<String>() {
			@Override
			public void done(String response, final Exception e) {
				// Any exception counts as failure, whatever the response holds, and its message is
				// mapped through the component's localized error text.
				if (e != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String errorMessage = mQMSessionCheckInComponent.getLocalizedErrorMessage(mContext, e.getMessage());
							ActivityUtility.showSmartToastMessage(mContext, errorMessage);
							setLoadingProgressBarVisible(false);
						}
					});
				} else {
					// The title lookup runs on the callback's thread before the switch to the UI
					// thread; an empty or unknown id gives an empty title.
					final String eventTitle = getEventTitleFromId(response);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.LABEL_CHECKED_IN, getString(R.string.LABEL_CHECKED_IN), eventTitle));
							setLoadingProgressBarVisible(false);
							// Fetching check-ins from the server again reloads the list through
							// getMyCheckInsCallback.
							getCheckInsFromWS();
						}
					});
					
					// Posted right after the UI work is queued, without waiting for that work to
					// run.
					notifySubmissionSuccess(new SessionCheckInSubmissionSuccessEvent(mContext));
				}
			}
		};
	}

	@Override
	protected void submitPIN(String pin) {
		validateAndSendWS(pin);
	}

	@Override
	protected void performDataSync() {
		getCheckInsFromWS();
	}

	@Override
	protected String getListHeaderText() {
		return localer.getString(L.LABEL_ATTENDED_SESSIONS, getString(R.string.LABEL_ATTENDED_SESSIONS));
	}

	@Override
	protected CodeType getCodeType() {
		return mQMSessionCheckInComponent.getComponentCodeType();
	}

	@Override
	protected String getEmptyListMessage() {
		return mQMSessionCheckInComponent.getListFragmentInterface().getListHeaderMessage(mContext);
	}

	@Override
	protected String getEmptyListTitle() {
		return mQMSessionCheckInComponent.getListFragmentInterface().getListTitle(mContext);
	}

	@Override
	protected String getInputCodeText() {
		return "";
	}

	@Override
	protected int getEmptyPlaceholderResourceId() {
		return mQMSessionCheckInComponent.getListFragmentInterface().getPlaceholderResourceId();
	}

	@Override
	protected Drawable getEmptyPlaceholderDrawable() {
		return mQMSessionCheckInComponent.getPlaceholderDrawable(mContext);
	}

	@Override
	protected boolean hasTwoWaySyncOption() {
		// check-in codes are always validated through the network
		return true;
	}

	/**
	 * Returns an empty string for an empty id or when init gives null, so callers always get a
	 * non-null title.
	 */
	protected String getEventTitleFromId(String eventId) {
		String title = "";
		if (!TextUtility.isEmpty(eventId)) {
			QMEvent event = mEventDAO.init(eventId);
			if (event != null){
				title = event.getTitle();
				event.invalidate();
			}
		}
		return title;
	}
	
	@Override
	protected String getAnalyticsViewKey() {
		return "details";
	}
}
