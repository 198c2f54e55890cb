/*
 * Calls the server's RPC methods for session check-in and mirrors the results into the local
 * check-in table. getCheckedInEvents sends the user's auth token and the stored last-update
 * timestamp. Its completion callback then creates or updates one local row per entry in the
 * returned checkins array. It stores the response's vintage timestamp only when every row saved.
 * checkIn sends the token and a code and reports the eventId that the server returns. Both
 * requests use the same freshly built context and the injected network manager, which must be set
 * before either call.
 */
package com.dralatix.conference.sessioncheckin.service;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.sessioncheckin.QMSessionCheckInComponent;
import com.dralatix.conference.sessioncheckin.dao.MySessionCheckInDAO;
import com.dralatix.conference.sessioncheckin.model.QMMySessionCheckIn;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.dao.LastServerUpdateDAO;
import com.dralatix.core.data.events.UnknownTableColumnEvent;
import com.dralatix.core.database.UnknownTableColumnException;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.events.QMInvalidStateEvent;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * Does network requests to interact with the server based on updating the timestamp
 *
 */
public class SessionCheckInNetworkHelperImpl implements SessionCheckInNetworkHelper {
	
	private static final String GET_CHECKIN_RPC_METHOD_NAME = "getCheckedInEvents";
	private static final String CHECKIN_RPC_METHOD_NAME = "sessionCheckIn";
	static final String JSON_KEY_VINTAGE_TIMESTAMP = "vintageTimestamp";
	private static final String JSONResponseArrayName = "checkins";
	QMContext mQMContext;
	private QMQuickEvent mQMQuickEvent;
	private QMUserManager mUserManager;
	private LastServerUpdateDAO mLastServerUpdateDAO;
	/**
	 * Used with the attendee id both to read the timestamp that is sent and to write the new one
	 * back, so the read and the write address the same stored value.
	 */
	private String lastServerUpdateType;
	@Inject
	NetworkManagerInterface networkManager;
	
	public SessionCheckInNetworkHelperImpl(QMQuickEvent qpQuickEvent,LastServerUpdateDAO lastServerUpdateDAO, String lastServerUpdateType) {
		mQMQuickEvent = qpQuickEvent;
		mQMContext = mQMQuickEvent.getQMContext();
		mUserManager = qpQuickEvent.getQMUserManager();
		mLastServerUpdateDAO = lastServerUpdateDAO;
		this.lastServerUpdateType = lastServerUpdateType;
	}
	
	@Override
	public void getCheckedInEvents(final QMCallback<Boolean> callback) {
		NetworkCompletionCallback networkCompletionCallback = getUpdateCheckedInEventsCallback(callback);

		String url = mQMQuickEvent.getRPCUrl(GET_CHECKIN_RPC_METHOD_NAME);
		// The null third argument matches the write in updateVintageTime. The value is sent as its
		// decimal string, so 12345 becomes "12345".
		long timeStamp = mLastServerUpdateDAO.getLastServerUpdate(mUserManager.getUserAttendeeId(), lastServerUpdateType, null);

		QPJsonRequestBody requestBody = new QPJsonRequestBody();
		requestBody.method = GET_CHECKIN_RPC_METHOD_NAME;
		requestBody.params = new ArrayList<>();
		requestBody.params.add(mUserManager.getUserAuthenticationToken());
		requestBody.params.add(""+timeStamp);

		networkManager.callRPCMethodName(url, getCurrentContext(), requestBody, null, networkCompletionCallback);
	}

	@Override
	public void checkIn(final QMCallback<String> callback, String codeValue) {
		NetworkCompletionCallback networkCompletionCallback = getCheckInCallback(callback);

		String url = mQMQuickEvent.getRPCUrl(CHECKIN_RPC_METHOD_NAME);

		QPJsonRequestBody requestBody = new QPJsonRequestBody();
		requestBody.method = CHECKIN_RPC_METHOD_NAME;
		requestBody.params = new ArrayList<>();
		requestBody.params.add(mUserManager.getUserAuthenticationToken());
		// Parameters are positional: the token comes first and the code second.
		requestBody.params.add(codeValue);

		networkManager.callRPCMethodName(url, getCurrentContext(), requestBody, null, networkCompletionCallback);

	}
	
	/**
	 * A new context is built for each request, carrying the current app and attendee, an empty
	 * callback key and caching turned off.
	 */
	private NetworkContext getCurrentContext() {
		NetworkContext currentContext = new NetworkContext();
		currentContext.setAppId(mQMQuickEvent.getAppId());
		currentContext.attendeeId = mUserManager.getUserAttendeeId();
		currentContext.callbackKey = "";
		currentContext.cacheRequired = false;
		return currentContext;
		
	}
	
	/***
	 * request handler for success, failures, and anything in the success request that might be an error
	 * @param callback
	 * @return the completion callback
	 */
	protected NetworkCompletionCallback getUpdateCheckedInEventsCallback(final QMCallback<Boolean> callback) {
        NetworkCompletionCallback networkCompletionCallback = new NetworkCompletionCallback() {
            @Override
            public void done(String result, NetworkManagerException networkManagerException){

				// A network error is passed on as false. Otherwise the result is true only if
				// parsing, saving and storing the timestamp threw nothing. A response without a
				// checkins key also counts as success and leaves the timestamp unchanged.
				Exception potentialJSONException = null;

				if(networkManagerException != null){
					if (callback != null) {
						callback.done(false, networkManagerException);
					}
				} else {
					try {
						JSONObject response = getJsonObject(result);
						if(response.has(JSONResponseArrayName)) {
							boolean allEventsSavedSuccessfully = parseCheckedInEvents(response);
							// When a row fails to save, parseCheckedInEvents returns false without
							// throwing. The timestamp then stays old and the next request sends it
							// again, yet the callback still receives true.
							if(allEventsSavedSuccessfully){
								updateVintageTime(response);
							}
						}
					} catch (JSONException ex) {
						potentialJSONException = ex;
						QL.with(mQMContext, this).e("Error parsing success response for Session Check In ", ex);
					} catch( Exception e) {
						potentialJSONException = e;
						QL.with(mQMContext, this).e("Error parsing success response for Session Check In ", e);
					}

					if (callback != null) {
						callback.done(potentialJSONException == null, potentialJSONException);
					}
				}
            }
        };
        return networkCompletionCallback;
    }
	
	protected NetworkCompletionCallback getCheckInCallback(final QMCallback<String> callback) {
		NetworkCompletionCallback networkCompletionCallback = new NetworkCompletionCallback() {
            @Override
			public void done(String result, NetworkManagerException networkManagerException) {
				// On a network error the raw result text is returned with the exception. Otherwise
				// a missing eventId key or invalid JSON gives the callback "" with a null
				// exception, not an error.
				if (networkManagerException != null) {
					if (callback != null) {
						callback.done(result, networkManagerException);
					}
				} else {
					String eventId = "";
					try {
						JSONObject response = new JSONObject(result);
						if(response.has("eventId")){
							eventId = response.getString("eventId");
						}
					} catch (JSONException ex) {
						QL.with(mQMContext, this).e("Error parsing response for checked in session check in ", ex);
					}

					if (callback != null) {
						callback.done(eventId, networkManagerException);
					}
				}
			}
        };
        return networkCompletionCallback;
	}
	
	/**
	 * Looks up each entry's local row by eventId and attendeeId. A row not yet stored is filled
	 * from the whole JSON entry; a stored row only gets its active flag updated. Every row is then
	 * saved and invalidated. A missing eventId or attendeeId, or a missing qmActive on a stored
	 * row, throws JSONException and stops the loop. Rows saved before that point stay saved.
	 */
	protected boolean parseCheckedInEvents(final JSONObject response) throws JSONException {
		boolean shouldUpdateTimeStamp = true;

		// The session check-in component must be registered under its name, or the DAO lookup on
		// the next line fails.
		QMSessionCheckInComponent qpSessionCheckInComponent = (QMSessionCheckInComponent) mQMQuickEvent.getQMComponentsByName().get(QMSessionCheckInComponent.getComponentName());
		MySessionCheckInDAO sessionCheckInDAO = qpSessionCheckInComponent.getMySessionCheckInDAO();
		JSONArray checkInArray = response.getJSONArray(JSONResponseArrayName);

		for (int i = 0; i < checkInArray.length(); i++) {
			String eventId = checkInArray.getJSONObject(i).getString("eventId");
			String attendeeId = checkInArray.getJSONObject(i).getString("attendeeId");

			QMMySessionCheckIn checkin = sessionCheckInDAO.init(eventId , attendeeId);

			if(!checkin.exists()){
				try {
					checkin.setWithJSONObject(checkInArray.getJSONObject(i));
				} catch (UnknownTableColumnException e) {
					// An unknown column is posted on the event bus and blocks the timestamp
					// update. The row is still saved with whatever fields were already set.
					shouldUpdateTimeStamp = false;
					QMInvalidStateEvent event = new UnknownTableColumnEvent(mQMContext, e.getMessage());
					QMEventBus.getInstance().post(event);
				}
			} else {
				// This is an exact match on "1", so any other value, such as "true", marks the row
				// inactive.
				checkin.setIsActive("1".equals(checkInArray.getJSONObject(i).getString("qmActive")));
			}
			try {
				checkin.save();
			} catch (Exception e) {
				// A failed save is logged and blocks the timestamp update, and the loop moves on
				// to the next entry.
				QL.with(mQMContext, this).e("Error saving MySessionCheckIn " + checkin.toString() );
				shouldUpdateTimeStamp = false;
			}

			if (checkin != null) {
				// The row object is invalidated after its save attempt, whether or not the save
				// succeeded.
				checkin.invalidate();
			}
		}
		return shouldUpdateTimeStamp;
	}
	
	/**
	 * Needs a vintageTimestamp string that parses as a long. A missing key or a non-numeric value
	 * throws, and the sync callback then reports false even though the rows were already saved.
	 */
	protected void updateVintageTime(final JSONObject response) throws Exception {
		String vintageTime = response.getString(JSON_KEY_VINTAGE_TIMESTAMP);
		long messageUpdateVintageTimeStamp = Long.parseLong(vintageTime);
		mLastServerUpdateDAO.setLastServerUpdate(mUserManager.getUserAttendeeId(), lastServerUpdateType, null, messageUpdateVintageTimeStamp);
	}
	
	/**
	 * The package-visible setters replace the event and user manager after construction.
	 * mQMContext stays the one read from the event passed to the constructor.
	 */
	void setQMQuickEvent(QMQuickEvent qmQuickEvent){
		mQMQuickEvent = qmQuickEvent;
	}
	
	void setUserManager(QMUserManager userManager){
		mUserManager = userManager;
	}

	/**
	 * The sync callback parses through this method, so overriding it changes how
	 * getCheckedInEvents responses are read. checkIn's callback builds its JSONObject directly.
	 */
	protected JSONObject getJsonObject(String json) throws JSONException {
		return new JSONObject(json);
	}
}
