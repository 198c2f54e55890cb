/*
 * Builds every game request the same way: a public method puts the user's token first in a
 * positional parameter list, adds its own arguments, and hands the list to callRPC with a caching
 * flag and a completion callback. callRPC resolves the URL from the method name, fills a
 * NetworkContext and sends a body of method name and params through the injected network manager.
 * The two callback factories parse the JSON result into a Bundle, plus an attendee list for
 * leaderboard calls, and report to the caller's QMBundleCallback. networkManager must be injected
 * and a QMQuickEvent set before any request.
 */
package com.dralatix.conference.gamification.service;

import android.os.Bundle;

import com.dralatix.conference.gamification.model.QMLeaderboardAttendee;
import com.dralatix.core.QMContext;
import com.dralatix.core.networking.NetworkCompletionBaseCallback;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMBundleCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends game RPC requests. Each request carries the user's authentication token as its first
 * positional parameter. Submits are cached when they cannot be sent, so points are not lost
 * offline; the answer to a later send is shown through QMCacheWebServiceSentEvent.
 */
public class GamificationNetworkHelperImpl implements GamificationNetworkHelper {

    /**
     * Each name is used twice: to resolve the URL in callRPC and as the method field of the
     * request body.
     */
    public static final String SUBMIT_RPC_METHOD_NAME = "gameSubmit";
    public static final String LEADERBOARD_RPC_METHOD_NAME = "getGameLeaderboard";
    public static final String SEARCH_LEADERBOARD_RPC_METHOD_NAME = "searchGameLeaderboard";

    /**
     * Keys of the leaderboard result object.
     */
    public static final String RESULT_KEY_ATTENDEES = "attendees";
    public static final String RESULT_KEY_MY_RANK = "myRank";
    public static final String RESULT_KEY_MY_SCORE = "myScore";

    /**
     * Field injection only; it must be injected before any request is made.
     */
    @Inject
    NetworkManagerInterface networkManager;

    /**
     * The event and the context taken from it are always replaced together, by the constructor or
     * by setQMQuickEvent.
     */
    private QMQuickEvent mQMQuickEvent;
    private QMContext mQMContext;

    public GamificationNetworkHelperImpl(QMQuickEvent qmQuickEvent) {
        mQMQuickEvent = qmQuickEvent;
        mQMContext = qmQuickEvent.getQMContext();
    }

    @Override
    public void submitGameActivity(String activityType, String code, QMBundleCallback<Boolean> callback) {
        ArrayList<Object> params = new ArrayList<>();
        // The token is read on every call, so a new sign-in applies from the next request on.
        params.add(mQMQuickEvent.getQMUserManager().getUserAuthenticationToken());
        params.add(activityType);
        params.add(code);
        // Submit is the only request sent with cacheRequired true; both leaderboard requests pass
        // false.
        callRPC(SUBMIT_RPC_METHOD_NAME, params, true, getSubmitCallback(callback));
    }

    @Override
    public void getGameLeaderboard(QMBundleCallback<ArrayList<QMLeaderboardAttendee>> callback) {
        ArrayList<Object> params = new ArrayList<>();
        params.add(mQMQuickEvent.getQMUserManager().getUserAuthenticationToken());
        callRPC(LEADERBOARD_RPC_METHOD_NAME, params, false, getLeaderboardCallback(callback));
    }

    @Override
    public void searchGameLeaderboard(String searchText, QMBundleCallback<ArrayList<QMLeaderboardAttendee>> callback) {
        ArrayList<Object> params = new ArrayList<>();
        params.add(mQMQuickEvent.getQMUserManager().getUserAuthenticationToken());
        // A null search text is sent as "", which asks for the top of the leaderboard.
        params.add(searchText == null ? "" : searchText);
        callRPC(SEARCH_LEADERBOARD_RPC_METHOD_NAME, params, false, getLeaderboardCallback(callback));
    }

    private void callRPC(String methodName, ArrayList<Object> params, boolean cacheRequired,
            NetworkCompletionCallback completionCallback) {
        String url = mQMQuickEvent.getRPCUrl(methodName);

        NetworkContext networkContext = new NetworkContext();
        networkContext.setAppId(mQMQuickEvent.getAppId());
        // The attendee id is also read per call, like the token in the parameters.
        networkContext.attendeeId = mQMQuickEvent.getQMUserManager().getUserAttendeeId();
        networkContext.callbackKey = "";
        networkContext.cacheRequired = cacheRequired;

        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = methodName;
        requestBody.params = params;

        networkManager.callRPCMethodName(url, networkContext, requestBody, null, completionCallback);
    }

    /**
     * The result object is {display, text, headerNote}; its values go into the bundle under the
     * same names.
     */
    protected NetworkCompletionCallback getSubmitCallback(final QMBundleCallback<Boolean> callback) {
        return new NetworkCompletionBaseCallback() {
            @Override
            public void done(String result, NetworkManagerException e) {
                // The base handling runs before any early return, so it happens even when the
                // caller passed no callback.
                super.done(result, e);
                // With a null callback the request is still sent and its result is dropped.
                if (callback == null) {
                    return;
                }
                // A network error reports false with a null bundle and the error itself.
                if (e != null) {
                    callback.done(false, null, e);
                    return;
                }
                try {
                    // A result that is not a JSON object throws JSONException here and is reported
                    // as a failure below.
                    JSONObject response = new JSONObject(result);
                    Bundle bundle = new Bundle();
                    // Missing keys fall back to defaults: display becomes false, and text and
                    // headerNote become "".
                    bundle.putBoolean(BUNDLE_KEY_DISPLAY, response.optBoolean(BUNDLE_KEY_DISPLAY, false));
                    bundle.putString(BUNDLE_KEY_TEXT, response.optString(BUNDLE_KEY_TEXT, ""));
                    bundle.putString(BUNDLE_KEY_HEADER_NOTE, response.optString(BUNDLE_KEY_HEADER_NOTE, ""));
                    callback.done(true, bundle, null);
                } catch (JSONException ex) {
                    QL.with(mQMContext, this).e("Error parsing game submit response " + result, ex);
                    callback.done(false, null, ex);
                }
            }
        };
    }

    /**
     * The result object is {attendees: [{attendeeId, rank, name, score, imageUrl}], myRank,
     * myScore}. A failure gives an empty list and a null bundle.
     */
    protected NetworkCompletionCallback getLeaderboardCallback(final QMBundleCallback<ArrayList<QMLeaderboardAttendee>> callback) {
        return new NetworkCompletionBaseCallback() {
            @Override
            public void done(String result, NetworkManagerException e) {
                super.done(result, e);
                if (callback == null) {
                    return;
                }
                // The list is created before the error check, so failures also pass an empty list
                // rather than null.
                ArrayList<QMLeaderboardAttendee> attendees = new ArrayList<>();
                if (e != null) {
                    callback.done(attendees, null, e);
                    return;
                }
                try {
                    JSONObject response = new JSONObject(result);
                    // optJSONArray gives null when attendees is missing or not an array; the list
                    // then stays empty while rank and score are still reported.
                    JSONArray rows = response.optJSONArray(RESULT_KEY_ATTENDEES);
                    if (rows != null) {
                        for (int i = 0; i < rows.length(); i++) {
                            // getJSONObject throws for an element that is not an object; the catch
                            // below then discards any rows already parsed.
                            attendees.add(QMLeaderboardAttendee.fromJSONObject(rows.getJSONObject(i)));
                        }
                    }
                    Bundle bundle = new Bundle();
                    // optString turns numbers into text, e.g. a myRank of 5 becomes "5"; missing
                    // keys give "".
                    bundle.putString(BUNDLE_KEY_MY_RANK, response.optString(RESULT_KEY_MY_RANK, ""));
                    bundle.putString(BUNDLE_KEY_MY_SCORE, response.optString(RESULT_KEY_MY_SCORE, ""));
                    callback.done(attendees, bundle, null);
                } catch (JSONException ex) {
                    QL.with(mQMContext, this).e("Error parsing game leaderboard response " + result, ex);
                    callback.done(new ArrayList<QMLeaderboardAttendee>(), null, ex);
                }
            }
        };
    }

    /**
     * Replaces the event and its context; only requests made afterwards use the new event for
     * token, URL and ids.
     */
    public void setQMQuickEvent(QMQuickEvent qmQuickEvent) {
        mQMQuickEvent = qmQuickEvent;
        mQMContext = qmQuickEvent.getQMContext();
    }
}
