/*
 * Calls the like-minded RPC methods through the injected network manager and turns the replies
 * into local picks or grouped attendee lists. Every request goes through call, which puts the
 * user's authentication token in front of the method's own params. Every reply reaches its
 * callback on the main thread, through deliver or a posted Runnable. getMyInterests parses the
 * reply on the network completion's thread and hands the array to saveMyInterests, which writes
 * through LikeMindedDAO. The networkManager field is filled by field injection and must be set
 * before any request.
 */
package com.dralatix.conference.likeminded.service;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dralatix.conference.attendees.likeminded.model.QMAttendeeLikeMindedness;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.likeminded.dao.LikeMindedDAO;
import com.dralatix.conference.likeminded.model.QMLikeMinded;
import com.dralatix.conference.likeminded.model.QMMyInterest;
import com.dralatix.core.QMContext;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMBundleCallback;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * Like-minded interests over the event RPC server (params[0] is the authentication token):
 * getMyInterests [token] returns {"myInterests": [{interestId, likeMindedId, attendeeId, qmActive}...]};
 * saveInterests [token, likeMindedId, [interestId...]] returns any success result;
 * getLikeMindedAttendees [token] and searchLikeMindedAttendees [token, criteria] return
 * {"likeMindedAttendees": [{attendeeId, likeMindedness (percent)}...]}.
 */
public class LikeMindedNetworkHelperImpl implements LikeMindedNetworkHelper {

    /**
     * Each method name is both the RPC method in the request body and the key passed to getRPCUrl
     * for the endpoint.
     */
    static final String GET_MY_INTERESTS_RPC_METHOD_NAME = "getMyInterests";
    static final String SAVE_INTERESTS_RPC_METHOD_NAME = "saveInterests";
    static final String GET_LIKE_MINDED_ATTENDEES_RPC_METHOD_NAME = "getLikeMindedAttendees";
    static final String SEARCH_LIKE_MINDED_ATTENDEES_RPC_METHOD_NAME = "searchLikeMindedAttendees";
    /**
     * Reply keys: the pick array, the attendee array, and each attendee entry's id and percentage.
     */
    static final String JSON_KEY_MY_INTERESTS = "myInterests";
    static final String JSON_KEY_LIKE_MINDED_ATTENDEES = "likeMindedAttendees";
    static final String JSON_KEY_ATTENDEE_ID = "attendeeId";
    static final String JSON_KEY_LIKE_MINDEDNESS = "likeMindedness";
    /**
     * Bundle key of the criteria a like-minded result answers.
     */
    public static final String BUNDLE_KEY_SEARCH_CRITERIA = "likeMindedSearchCriteria";

    private QMQuickEvent mQMQuickEvent;
    private QMContext mQMContext;
    private LikeMindedDAO mLikeMindedDAO;
    /**
     * Bound to the main looper, so every callback posted through it runs on the main thread.
     */
    private Handler mMainHandler;

    /**
     * Filled by the injector after construction; call dereferences it, so a request made before
     * injection throws.
     */
    @Inject
    NetworkManagerInterface networkManager;

    public LikeMindedNetworkHelperImpl(QMQuickEvent qmQuickEvent, LikeMindedDAO likeMindedDAO) {
        mQMQuickEvent = qmQuickEvent;
        mQMContext = qmQuickEvent.getQMContext();
        mLikeMindedDAO = likeMindedDAO;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    private QMUserManager getUserManager() {
        return mQMQuickEvent.getQMUserManager();
    }

    /**
     * Builds a fresh context per request with the app id and the current attendee id, an empty
     * callbackKey and caching switched off.
     */
    private NetworkContext getCurrentContext() {
        NetworkContext currentContext = new NetworkContext();
        currentContext.setAppId(mQMQuickEvent.getAppId());
        currentContext.attendeeId = getUserManager().getUserAttendeeId();
        currentContext.callbackKey = "";
        currentContext.cacheRequired = false;
        return currentContext;
    }

    /**
     * Params follow the token in the order given: saveInterests sends [token, likeMindedId,
     * interestIds], and getMyInterests sends [token] alone.
     */
    private void call(String method, NetworkCompletionCallback completion, Object... params) {
        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = method;
        requestBody.params = new ArrayList<Object>();
        requestBody.params.add(getUserManager().getUserAuthenticationToken());
        for (Object param : params) {
            requestBody.params.add(param);
        }
        networkManager.callRPCMethodName(mQMQuickEvent.getRPCUrl(method), getCurrentContext(), requestBody, null, completion);
    }

    /**
     * A null callback is skipped. Otherwise success is true exactly when no exception arrived, and
     * the exception is passed along unchanged.
     */
    private void deliver(final QMCallback<Boolean> callback, final Exception exception) {
        if (callback == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.done(exception == null, exception);
            }
        });
    }

    @Override
    public void getMyInterests(final QMCallback<Boolean> callback) {
        call(GET_MY_INTERESTS_RPC_METHOD_NAME, new NetworkCompletionCallback() {
            @Override
            public void done(String result, NetworkManagerException networkManagerException) {
                // A network error skips parsing and is delivered as is; a parse or save error
                // replaces it and is logged.
                Exception potentialException = networkManagerException;
                if (potentialException == null) {
                    try {
                        JSONObject response = new JSONObject(result);
                        // A reply without myInterests gives null here, which saveMyInterests
                        // treats as an empty list, so all of the user's active picks in active
                        // sets are switched off.
                        saveMyInterests(response.optJSONArray(JSON_KEY_MY_INTERESTS));
                    } catch (Exception e) {
                        potentialException = e;
                        QL.with(mQMContext, this).e("Error parsing my interests ", e);
                    }
                }
                deliver(callback, potentialException);
            }
        });
    }

    /**
     * Makes the user's stored picks equal to the server's: listed interests become active picks,
     * the user's other picks are switched off.
     */
    protected void saveMyInterests(JSONArray myInterests) throws Exception {
        // Runs in two passes: first every listed interest is written, then each active set's
        // active picks that are not in picked are deactivated. A getString failure throws out of
        // the method midway, leaving earlier rows already saved.
        String attendeeId = getUserManager().getUserAttendeeId();
        Set<String> picked = new HashSet<String>();
        if (myInterests != null) {
            for (int i = 0; i < myInterests.length(); i++) {
                JSONObject json = myInterests.getJSONObject(i);
                String interestId = json.getString("interestId");
                // A missing qmActive counts as "1"; any other string, such as "0", marks the pick
                // inactive. Only active entries enter picked.
                boolean isActive = "1".equals(json.optString("qmActive", "1"));
                QMMyInterest myInterest = mLikeMindedDAO.initMyInterest(attendeeId, interestId);
                // New picks follow the same id rule as createMyLikeMindedInterest: attendee a7 and
                // interest i3 give the id a7_i3.
                if (!myInterest.exists()) {
                    myInterest.setMyInterestId(attendeeId + "_" + interestId);
                    myInterest.setAttendeeId(attendeeId);
                    myInterest.setInterestId(interestId);
                }
                myInterest.setLikeMindedId(json.optString("likeMindedId", myInterest.getLikeMindedId()));
                myInterest.setIsActive(isActive);
                myInterest.save();
                myInterest.invalidate();
                if (isActive) {
                    picked.add(interestId);
                }
            }
        }
        // Picks the server no longer has.
        Cursor setsCursor = mLikeMindedDAO.getListingData();
        // Set ids are gathered and this cursor is closed before the per-set queries, so this
        // method holds one cursor open at a time.
        ArrayList<String> likeMindedIds = new ArrayList<String>();
        for (int i = 0; i < setsCursor.getCount(); i++) {
            QMLikeMinded likeMinded = mLikeMindedDAO.init(setsCursor, i);
            likeMindedIds.add(likeMinded.getLikeMindedId());
            likeMinded.invalidate();
        }
        setsCursor.close();
        // For example, the server lists i3 active and the user's active picks in set s1 are i3 and
        // i5, so i5 is stale and switched off while i3 stays. Sets missing from getListingData are
        // not scanned, so picks in inactive sets keep their flag.
        for (String likeMindedId : likeMindedIds) {
            Cursor cursor = mLikeMindedDAO.getMyInterestListingData(likeMindedId, attendeeId);
            ArrayList<String> stale = new ArrayList<String>();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                QMMyInterest myInterest = mLikeMindedDAO.initMyInterest(cursor);
                if (!picked.contains(myInterest.getInterestId())) {
                    stale.add(myInterest.getInterestId());
                }
            }
            // Stale ids are collected and the cursor is closed before any row is deactivated, so
            // no row changes while the cursor is reading.
            cursor.close();
            for (String interestId : stale) {
                // Each stale pick is reloaded by attendee and interest, through the query that
                // prefers the active row, before inActivate.
                QMMyInterest myInterest = mLikeMindedDAO.initMyInterest(attendeeId, interestId);
                myInterest.inActivate();
                myInterest.invalidate();
            }
        }
    }

    @Override
    public void saveInterests(final QMCallback<Boolean> callback, String likeMindedId, ArrayList<String> interestIds) {
        call(SAVE_INTERESTS_RPC_METHOD_NAME, new NetworkCompletionCallback() {
            @Override
            public void done(String result, NetworkManagerException networkManagerException) {
                // The reply body is ignored and only a network error marks failure. A null
                // interestIds list is sent as an empty array, which is an empty selection for the
                // set.
                deliver(callback, networkManagerException);
            }
        }, likeMindedId, interestIds == null ? new ArrayList<String>() : interestIds);
    }

    @Override
    public void getMyLikeMindedAttendees(QMBundleCallback<HashMap<Double, ArrayList<QMAttendeeLikeMindedness>>> callback) {
        // No criteria param goes to the server, but the bundle still gets "" under the criteria
        // key.
        call(GET_LIKE_MINDED_ATTENDEES_RPC_METHOD_NAME, getLikeMindedCompletion(callback, ""));
    }

    @Override
    public void searchMyLikeMindedAttendees(QMBundleCallback<HashMap<Double, ArrayList<QMAttendeeLikeMindedness>>> callback, String criteria) {
        // Null criteria become "", which is used both as the RPC param and in the bundle, so a
        // receiver can match a result to its search.
        String searchCriteria = criteria == null ? "" : criteria;
        call(SEARCH_LIKE_MINDED_ATTENDEES_RPC_METHOD_NAME, getLikeMindedCompletion(callback, searchCriteria), searchCriteria);
    }

    /**
     * Groups the result by likeness; the user is left out. The bundle names the criteria.
     */
    private NetworkCompletionCallback getLikeMindedCompletion(final QMBundleCallback<HashMap<Double, ArrayList<QMAttendeeLikeMindedness>>> callback,
                                                              final String criteria) {
        return new NetworkCompletionCallback() {
            @Override
            public void done(String result, NetworkManagerException networkManagerException) {
                Exception potentialException = networkManagerException;
                // Groups are keyed by the exact percentage: entries a1 75, a2 75 and a3 50 give
                // {75.0: [a1, a2], 50.0: [a3]}. HashMap keeps no order among the groups.
                HashMap<Double, ArrayList<QMAttendeeLikeMindedness>> groups = new HashMap<Double, ArrayList<QMAttendeeLikeMindedness>>();
                if (potentialException == null) {
                    try {
                        JSONArray attendees = new JSONObject(result).optJSONArray(JSON_KEY_LIKE_MINDED_ATTENDEES);
                        // Entries with the user's own attendee id are skipped. A missing
                        // attendeeId or likeMindedness throws and fails the whole result.
                        String me = getUserManager().getUserAttendeeId();
                        if (attendees != null) {
                            for (int i = 0; i < attendees.length(); i++) {
                                JSONObject json = attendees.getJSONObject(i);
                                String attendeeId = json.getString(JSON_KEY_ATTENDEE_ID);
                                if (attendeeId.equals(me)) {
                                    continue;
                                }
                                Double likeMindedness = json.getDouble(JSON_KEY_LIKE_MINDEDNESS);
                                ArrayList<QMAttendeeLikeMindedness> group = groups.get(likeMindedness);
                                if (group == null) {
                                    group = new ArrayList<QMAttendeeLikeMindedness>();
                                    groups.put(likeMindedness, group);
                                }
                                group.add(new QMAttendeeLikeMindedness(attendeeId, likeMindedness));
                            }
                        }
                    } catch (Exception e) {
                        potentialException = e;
                        QL.with(mQMContext, this).e("Error parsing like-minded attendees ", e);
                    }
                }
                final Exception exception = potentialException;
                // On any error the callback gets a null map rather than the partly filled groups;
                // a reply without the array gives an empty map and no error.
                final HashMap<Double, ArrayList<QMAttendeeLikeMindedness>> resultMap = exception == null ? groups : null;
                final Bundle bundle = new Bundle();
                bundle.putString(BUNDLE_KEY_SEARCH_CRITERIA, criteria);
                if (callback != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.done(resultMap, bundle, exception);
                        }
                    });
                }
            }
        };
    }
}
