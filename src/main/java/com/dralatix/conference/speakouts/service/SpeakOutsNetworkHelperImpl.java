/*
 * Sends speak-out RPC requests through the injected network manager and turns the replies into
 * Boolean callback results. Each request method builds a NetworkContext holding the app id and the
 * current user's attendee id, plus a QPJsonRequestBody whose first parameter is the user's
 * authentication token. It then hands both to callRPCMethodName with a completion callback from
 * one of the get…Callback factories. Fetch and delete share the update callback, which parses any
 * "SpeakOuts" array in the reply, saves each entry through the speak-outs component's DAO and
 * stores the reply's vintage timestamp in shared preferences.
 */
package com.dralatix.conference.speakouts.service;

import android.content.Context;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.speakouts.QMSpeakoutsComponent;
import com.dralatix.conference.speakouts.dao.SpeakOutDAO;
import com.dralatix.conference.speakouts.model.QMSpeakOut;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.events.UnknownTableColumnEvent;
import com.dralatix.core.database.UnknownTableColumnException;
import com.dralatix.core.networking.NetworkCompletionBaseCallback;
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
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;

import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakOutsNetworkHelperImpl implements SpeakOutsNetworkHelper {
	
	/**
	 * Each RPC name is used twice per request: to build the URL through getRPCUrl and as the
	 * body's method field.
	 */
	private static final String GET_RPC_METHOD_NAME = "getSpeakOuts";
	private static final String DELETE_RPC_METHOD_NAME = "deleteSpeakOut";
	protected static final String FLAG_RPC_METHOD_NAME = "flagContent";
	/**
	 * Sent as the second parameter of every flag request built by reportPost.
	 */
	protected static final String SPEAKOUTS_FLAG_TYPE = "SpeakOuts";
	private static final String SUBMIT_RPC_METHOD_NAME = "submitSpeakOut";

    /**
     * Assigned only by injection, so it must be injected before any request method runs.
     */
    @Inject
    NetworkManagerInterface networkManager;

    private QMQuickEvent mQMQuickEvent;
	/**
	 * Taken once in the constructor and used for logging and the unknown-column event;
	 * setQMQuickEvent does not refresh it.
	 */
	QMContext mQMContext;

    private QMUserManager mUserManager;
	private Context mContext;


    /**
     * Written only by parseSpeakOuts, which stores the last update timestamp here.
     */
    private QMSharedPreferenceManager qpSharedPref;

	/**
	 * Context, user manager and preference manager are all derived here, so qmQuickEvent must not
	 * be null.
	 */
	public SpeakOutsNetworkHelperImpl(QMQuickEvent qmQuickEvent, Context ctx) {
        mContext = ctx;
		mQMQuickEvent = qmQuickEvent;
		mQMContext = qmQuickEvent.getQMContext();

        mUserManager = qmQuickEvent.getQMUserManager();
        qpSharedPref = new QMSPManagerImpl(ctx);
	}

	/**
	 * Parameters go out in the order token, tableName, tableId, timeStamp, limit, and the reply is
	 * handled by the update callback, which saves any returned speak outs locally.
	 */
	@Override
	public void getSpeakOuts(final QMCallback<Boolean> callback,
			String tableName,
			String tableId,
			long timeStamp,
			int limit) {

		NetworkCompletionCallback networkCompletionCallback = getUpdateSpeakOutsCallback(callback);

        String url = mQMQuickEvent.getRPCUrl(GET_RPC_METHOD_NAME);

        NetworkContext currentContext = new NetworkContext();
        currentContext.setAppId(mQMQuickEvent.getAppId());

        currentContext.attendeeId = mUserManager.getUserAttendeeId();
        currentContext.callbackKey = "";
        currentContext.cacheRequired = false;

		QPJsonRequestBody requestBody = new QPJsonRequestBody();
		requestBody.method = GET_RPC_METHOD_NAME;
		requestBody.params = new ArrayList<>();
		requestBody.params.add(mUserManager.getUserAuthenticationToken());
		requestBody.params.add(tableName);
		requestBody.params.add(tableId);
		requestBody.params.add(timeStamp);
		requestBody.params.add(limit);

        networkManager.callRPCMethodName(url, currentContext, requestBody, null, networkCompletionCallback);
	}

	/**
	 * The reply body is ignored by the submit callback, so the new speak out reaches the local
	 * table only through a later fetch.
	 */
	@Override
	public void submitSpeakOut(final QMCallback<Boolean> callback,
			final String content,
			String tableName,
			String tableId) {

        NetworkCompletionCallback networkCompletionCallback = getSubmitSpeakOutCallback(callback);

        String url = mQMQuickEvent.getRPCUrl(SUBMIT_RPC_METHOD_NAME);

        NetworkContext currentContext = new NetworkContext();
        currentContext.setAppId(mQMQuickEvent.getAppId());

        currentContext.attendeeId = mUserManager.getUserAttendeeId();
        currentContext.callbackKey = "";
        // Submit and delete set cacheRequired to true, while fetch and report set it to false.
        currentContext.cacheRequired = true;

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = SUBMIT_RPC_METHOD_NAME;
        requestBody.params = new ArrayList<>();
		
		requestBody.params.add(mUserManager.getUserAuthenticationToken());
		requestBody.params.add(content);
		requestBody.params.add(tableName);
		requestBody.params.add(tableId);

        networkManager.callRPCMethodName(url, currentContext, requestBody, null, networkCompletionCallback);
	}

	/**
	 * Uses the update callback, so a reply that carries a "SpeakOuts" array is parsed and saved
	 * exactly as a fetch reply would be.
	 */
	@Override
	public void deleteSpeakOut(final QMCallback<Boolean> callback,
			String speakOutId) {

        NetworkCompletionCallback networkCompletionCallback = getUpdateSpeakOutsCallback(callback);

        String url = mQMQuickEvent.getRPCUrl(DELETE_RPC_METHOD_NAME);

        NetworkContext currentContext = new NetworkContext();
        currentContext.setAppId(mQMQuickEvent.getAppId());

        currentContext.attendeeId = mUserManager.getUserAttendeeId();
        currentContext.callbackKey = "";

        currentContext.cacheRequired = true;

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = DELETE_RPC_METHOD_NAME;
        requestBody.params = new ArrayList<>();
		
		requestBody.params.add(mUserManager.getUserAuthenticationToken());
		requestBody.params.add(speakOutId);

        networkManager.callRPCMethodName(url, currentContext, requestBody, null, networkCompletionCallback);
	}
	
	/**
	 * Parameters are token, the flag type, the speak-out id and an empty string; unlike the other
	 * requests, no callbackKey is set.
	 */
	@Override
	public void reportPost(final String speakOutId,
			final QMCallback<Boolean> callback) {
		
		final NetworkCompletionCallback reportSpeakoutCallback = getReportSpeakOutCallback(callback);
        String url = mQMQuickEvent.getRPCUrl(FLAG_RPC_METHOD_NAME);

        NetworkContext networkContext = new NetworkContext();
        networkContext.setAppId(mQMQuickEvent.getAppId());

        networkContext.cacheRequired = false;

        networkContext.attendeeId = mUserManager.getUserAttendeeId();

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = FLAG_RPC_METHOD_NAME;
        requestBody.params = new ArrayList<>();
		
		requestBody.params.add(mUserManager.getUserAuthenticationToken());
		requestBody.params.add(SPEAKOUTS_FLAG_TYPE);
		requestBody.params.add(speakOutId);
		requestBody.params.add("");

        networkManager.callRPCMethodName(url, networkContext, requestBody, null, reportSpeakoutCallback);
	}
	
	/**
	 * Success is simply the absence of a network exception; the response text is ignored, and a
	 * null callback is allowed.
	 */
	protected NetworkCompletionCallback getReportSpeakOutCallback(final QMCallback<Boolean> callback) {
        return new NetworkCompletionCallback() {
            @Override
            public void done(String s, NetworkManagerException e) {
                if (callback != null) {
                    callback.done(e == null, e);
                }
            }
        };
	}


	/**
	 * Error handling results from update SpeakOuts callback.
	 * 
	 * Parses the response through the internal parseSpeakOuts call and invokes the QMCallback
	 * passed in as the final step.
	 *
     * @param callback Class to callback after the updating of the Speak Outs is done
     * @return New NetworkCompletionCallback
	 */
	public NetworkCompletionCallback getUpdateSpeakOutsCallback(final QMCallback<Boolean> callback) {

		// Runs the base class handling first, then reports to the caller exactly once on every
		// path.
		return new NetworkCompletionBaseCallback() {

			@Override
			public void done(String result, NetworkManagerException networkManagerException) {
                super.done(result, networkManagerException);
				// Kept outside the try so that the single callback call below can report either
				// success or the parse failure.
				JSONException potentialJSONException = null;
				// On a network error nothing is parsed and the caller receives false with the
				// exception.
				if (networkManagerException != null) {

					if (callback != null) {
						callback.done(false, networkManagerException);
					}
				} else {
					try {
						JSONObject response = new JSONObject(result);

						// A reply without this key is still a success: for {"ok":1}, nothing is
						// saved and callback.done(true, null) runs.
						if (response.has("SpeakOuts")) {
							parseSpeakOuts(response);
						}

					} catch (JSONException ex) {
						// Catches JSON errors raised while parsing the reply or inside
						// parseSpeakOuts, such as a missing "vintageTimestamp", and the caller
						// then receives false with that exception.
						potentialJSONException = ex;
						QL.with(mQMContext, this).e("Error parsing success response for speak outs ", ex);
					}

					// Calls callback passed into the request.
					if (callback != null) {
						callback.done(potentialJSONException == null, potentialJSONException);
					}

				}
			}
		};
	}
	
	/**
	 * Method to handle completion of posting a SpeakOut
	 * @param callback - Class to callback after processing network call
	 */
	public NetworkCompletionCallback getSubmitSpeakOutCallback(final QMCallback<Boolean> callback) {

		return new NetworkCompletionCallback() {

			@Override
			public void done(String result, NetworkManagerException e) {
				
				// Holds true when e is null, and this value is passed on as the success flag.
				boolean errors = e == null;
				if (callback != null)
					callback.done(errors, e);
			}
		};
	}

	/**
	 * Performs JSON parsing and inserting into the SpeakOut tables in the db.
	 * 
	 * @param response: JSONObject holding result of server call.
	 * @throws JSONException 
	 */
	private void parseSpeakOuts(JSONObject response) throws JSONException {
        QMSpeakoutsComponent qpSpeakOutsComponent = ((QMSpeakoutsComponent) mQMQuickEvent.getQMComponentsByName().
                get(QMSpeakoutsComponent.getComponentName()));

		SpeakOutDAO speakOutsDAO = qpSpeakOutsComponent.getSpeakOutDAO();

		JSONArray speakOutsJSONArray = response.getJSONArray("SpeakOuts");

		ArrayList<QMSpeakOut> listOfSpeakOuts = new ArrayList<>();
		
		// Read before the loop, so a reply missing this key throws before any entry is built or
		// saved; the value is stored under speakoutLastpUpdateTimeStamp after the save loop, even
		// if some saves failed.
		String speakoutVintageTimeStamp = 	response.getString("vintageTimestamp");
				

		// Put speak outs from fetch into an arraylist
		for (int i = 0; i< speakOutsJSONArray.length(); i++) {
			// A fresh DAO object for each array element; a non-object element makes getJSONObject
			// throw and aborts the whole parse.
			QMSpeakOut speakOut = speakOutsDAO.init();

			try {
				speakOut.setWithJSONObject(speakOutsJSONArray.getJSONObject(i));
				listOfSpeakOuts.add(speakOut);

			} catch (UnknownTableColumnException e) {
				// One event is posted for each rejected entry, so three entries with unknown
				// columns produce three events, and the remaining entries are still saved.
				QMInvalidStateEvent qpInvalidDBEvent = new UnknownTableColumnEvent(mQMContext, e.getMessage());
                QMEventBus.getInstance().post(qpInvalidDBEvent);
			}

		}

		// Save all speak outs from the list
		for (QMSpeakOut speakOut : listOfSpeakOuts) {

            // Save failures are logged one at a time and do not stop the other saves or change the
            // callback result.
            try {
                speakOut.save();

            } catch (Exception e) {
                QL.with(mQMContext, this).e("Errors saving this SpeakOut " + speakOut.toString());
            }
		}
		
		// Reset speak out Last Update Timestamp
		qpSharedPref.putLongSharedPreferences("speakoutLastpUpdateTimeStamp", Long.parseLong(speakoutVintageTimeStamp));
		
	}

    /**
     * Later requests use this event for URLs, app id and component lookup, while mQMContext and
     * qpSharedPref keep their constructor values.
     */
    public void setQMQuickEvent(QMQuickEvent qmQuickEvent) {
        mQMQuickEvent = qmQuickEvent;
    }

    /**
     * Replaces the source of the attendee id and token used by every later request.
     */
    public void setUserManager(QMUserManager userManager) {
        mUserManager = userManager;
    }
}
