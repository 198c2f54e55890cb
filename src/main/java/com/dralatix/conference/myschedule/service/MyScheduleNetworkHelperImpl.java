/*
 * Keeps My Schedule in step with the event's RPC server. Each public call builds a JSON-RPC body
 * whose first parameter is the user's authentication token, posts it through the injected network
 * manager with a fresh NetworkContext, and finishes in the completion callback. Sync downloads
 * rows changed since the stored LastServerUpdates timestamp and upserts them into the DAO through
 * saveEntries and saveEntry. Add and delete change the local table only after the server call
 * succeeds, then post a bus event and report to the optional callback. networkManager is
 * field-injected and must be set before any call.
 */
package com.dralatix.conference.myschedule.service;

import com.dralatix.conference.analytics.QMAnalyticsHelper;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.myschedule.QMMyScheduleComponent;
import com.dralatix.conference.myschedule.dao.MyScheduleDAO;
import com.dralatix.conference.myschedule.event.QMMyScheduleDidAddEventToMyScheduleEvent;
import com.dralatix.conference.myschedule.event.QMMyScheduleDidDeleteEventFromMyScheduleEvent;
import com.dralatix.conference.myschedule.event.QMMyScheduleDidFailDeleteEventFromMyScheduleEvent;
import com.dralatix.conference.myschedule.event.QMMyScheduleDidFailToAddEventToMyScheduleEvent;
import com.dralatix.conference.myschedule.model.QMMySchedule;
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
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * My Schedule over the event RPC server.
 * getMySchedule [token, "lastTimestamp"] returns {"mySchedules": [row...], "vintageTimestamp": "n"};
 * addToMySchedule [token, eventId] returns {"mySchedule": row};
 * deleteFromMySchedule [token, myScheduleId] returns any success result.
 * A row is {myScheduleId, objectId, objectType, attendeeId, userAdded, date, qmActive}.
 */
public class MyScheduleNetworkHelperImpl implements MyScheduleNetworkHelper {

    /**
     * RPC method names double as the keys passed to getRPCUrl, so each call's URL and body method
     * match.
     */
    static final String GET_MY_SCHEDULE_RPC_METHOD_NAME = "getMySchedule";
    static final String ADD_TO_MY_SCHEDULE_RPC_METHOD_NAME = "addToMySchedule";
    static final String DELETE_FROM_MY_SCHEDULE_RPC_METHOD_NAME = "deleteFromMySchedule";
    /**
     * Response keys: the row list of a sync, the single row of an add, and the server's new sync
     * timestamp.
     */
    static final String JSON_KEY_MY_SCHEDULES = "mySchedules";
    static final String JSON_KEY_MY_SCHEDULE = "mySchedule";
    static final String JSON_KEY_VINTAGE_TIMESTAMP = "vintageTimestamp";
    /**
     * LastServerUpdates type of the schedule sync.
     */
    static final String LAST_SERVER_UPDATE_TYPE = "My Schedule";

    private QMQuickEvent mQMQuickEvent;
    private QMContext mQMContext;
    private MyScheduleDAO mMyScheduleDAO;
    private EventDAO mEventDAO;
    private QMAnalyticsHelper mAnalyticsHelper;

    /**
     * Set by field injection, not by the constructor; every public method dereferences it.
     */
    @Inject
    NetworkManagerInterface networkManager;

    public MyScheduleNetworkHelperImpl(QMQuickEvent qmQuickEvent, MyScheduleDAO myScheduleDAO, EventDAO eventDAO, QMAnalyticsHelper analyticsHelper) {
        mQMQuickEvent = qmQuickEvent;
        mQMContext = qmQuickEvent.getQMContext();
        mMyScheduleDAO = myScheduleDAO;
        mEventDAO = eventDAO;
        mAnalyticsHelper = analyticsHelper;
    }

    private QMUserManager getUserManager() {
        return mQMQuickEvent.getQMUserManager();
    }

    /**
     * A new context per request, carrying the app id and the current attendee id read at call
     * time, with caching not required.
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
     * Token first, then the given params in order, e.g. createRequestBody("addToMySchedule", "E1")
     * gives params [token, "E1"].
     */
    private QPJsonRequestBody createRequestBody(String method, Object... params) {
        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = method;
        requestBody.params = new ArrayList<Object>();
        requestBody.params.add(getUserManager().getUserAuthenticationToken());
        for (Object param : params) {
            requestBody.params.add(param);
        }
        return requestBody;
    }

    /**
     * A local schedule never talks to the server, whoever asks for a refresh.
     */
    private boolean isLocalSchedule() {
        // True only when the component is configured as a QMMyScheduleComponent that needs no
        // network; a missing component counts as not local, so sync proceeds.
        QMComponent component = mQMQuickEvent.getQMComponentsByName().get(QMMyScheduleComponent.getComponentName());
        return component instanceof QMMyScheduleComponent
                && !((QMMyScheduleComponent) component).doesMyScheduleRequireNetwork();
    }

    @Override
    public void getMySchedule(final QMCallback callback) {
        if (isLocalSchedule() || !getUserManager().getUserLoggedIn()) {
            // Nothing to fetch: the schedule is kept on the device, or nobody is logged in.
            if (callback != null) {
                // Reported as success with no exception, so callers treat it like a finished sync.
                callback.done(true, null);
            }
            return;
        }
        final LastServerUpdateDAO lastServerUpdateDAO = mQMQuickEvent.getLastServerUpdateDAO();
        final String attendeeId = getUserManager().getUserAttendeeId();
        // The stored timestamp of the last full sync for this attendee; it is sent as a string,
        // e.g. 12345 becomes "12345".
        long timeStamp = lastServerUpdateDAO.getLastServerUpdate(attendeeId, LAST_SERVER_UPDATE_TYPE, null);

        QPJsonRequestBody requestBody = createRequestBody(GET_MY_SCHEDULE_RPC_METHOD_NAME, "" + timeStamp);
        networkManager.callRPCMethodName(mQMQuickEvent.getRPCUrl(GET_MY_SCHEDULE_RPC_METHOD_NAME), getCurrentContext(), requestBody, null,
                new NetworkCompletionCallback() {
                    @Override
                    public void done(String result, NetworkManagerException networkManagerException) {
                        // Network failure: nothing is stored and the timestamp is unchanged.
                        if (networkManagerException != null) {
                            if (callback != null) {
                                callback.done(false, networkManagerException);
                            }
                            return;
                        }
                        Exception potentialException = null;
                        try {
                            JSONObject response = new JSONObject(result);
                            // A response without mySchedules stores nothing yet still reports
                            // success.
                            if (response.has(JSON_KEY_MY_SCHEDULES)) {
                                boolean allSaved = saveEntries(response.getJSONArray(JSON_KEY_MY_SCHEDULES));
                                // The timestamp advances only when every row saved, so a partly
                                // failed batch is asked for again from the old timestamp.
                                if (allSaved && response.has(JSON_KEY_VINTAGE_TIMESTAMP)) {
                                    // A non-numeric vintageTimestamp throws here and the callback
                                    // reports failure, although the rows were already saved.
                                    long vintage = Long.parseLong(response.getString(JSON_KEY_VINTAGE_TIMESTAMP));
                                    lastServerUpdateDAO.setLastServerUpdate(attendeeId, LAST_SERVER_UPDATE_TYPE, null, vintage);
                                }
                            }
                        } catch (Exception e) {
                            potentialException = e;
                            QL.with(mQMContext, this).key("My Schedule").e("Error parsing My Schedule response ", e);
                        }
                        if (callback != null) {
                            callback.done(potentialException == null, potentialException);
                        }
                    }
                });
    }

    /**
     * Upserts each server row, matched by myScheduleId or else by object and attendee. Returns
     * false when any row failed, so the timestamp stays and the next sync asks again.
     */
    protected boolean saveEntries(JSONArray entries) throws JSONException {
        // Every row is tried even after a failure; e.g. with three rows where the second fails,
        // the first and third are saved and false is returned.
        boolean allSaved = true;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject json = entries.getJSONObject(i);
            if (!saveEntry(json)) {
                allSaved = false;
            }
        }
        return allSaved;
    }

    protected boolean saveEntry(JSONObject json) {
        // Matching by server id first keeps the row the server created; failing that, the object
        // and attendee lookup finds a local row made for the same object, so no second row
        // appears.
        QMMySchedule entry = mMyScheduleDAO.findEntryByMyScheduleId(json.optString(QMMySchedule.MyScheduleId));
        if (!entry.exists()) {
            // The unmatched lookup result is released before being replaced.
            entry.invalidate();
            entry = mMyScheduleDAO.findEntry(json.optString(QMMySchedule.ObjectId), json.optString(QMMySchedule.ObjectType),
                    json.optString(QMMySchedule.AttendeeId));
        }
        boolean saved = true;
        try {
            // JSON values overwrite the found row's fields, including qmActive, so a row the
            // server marks inactive is stored as removed.
            entry.setWithJSONObject(json);
            entry.save();
        } catch (UnknownTableColumnException e) {
            // Unknown columns are posted on the bus as an UnknownTableColumnEvent and the row
            // counts as not saved.
            saved = false;
            QMEventBus.getInstance().post(new UnknownTableColumnEvent(mQMContext, e.getMessage()));
        } catch (Exception e) {
            saved = false;
            QL.with(mQMContext, this).key("My Schedule").e("Error saving MySchedule " + entry.toString(), e);
        }
        // Released whether or not the save worked; the entry is not used again here.
        entry.invalidate();
        return saved;
    }

    @Override
    public void addToMySchedule(final QMEvent event, final QMCallback<Boolean> callback) {
        // The server is asked first; the local table is only touched in the success branch below.
        QPJsonRequestBody requestBody = createRequestBody(ADD_TO_MY_SCHEDULE_RPC_METHOD_NAME, event.getEventId());
        networkManager.callRPCMethodName(mQMQuickEvent.getRPCUrl(ADD_TO_MY_SCHEDULE_RPC_METHOD_NAME), getCurrentContext(), requestBody, null,
                new NetworkCompletionCallback() {
                    @Override
                    public void done(String result, NetworkManagerException networkManagerException) {
                        // A network error skips the local save and falls through to the failure
                        // event.
                        Exception potentialException = networkManagerException;
                        if (potentialException == null) {
                            try {
                                JSONObject response = new JSONObject(result);
                                // When the server returns its row, that row with the server's
                                // myScheduleId is upserted, and a failed save turns the add into a
                                // failure.
                                if (response.has(JSON_KEY_MY_SCHEDULE)) {
                                    // The server's row, with the server's id.
                                    if (!saveEntry(response.getJSONObject(JSON_KEY_MY_SCHEDULE))) {
                                        throw new Exception("Could not save the added My Schedule entry");
                                    }
                                } else {
                                    // Without a returned row the entry is made locally: an earlier
                                    // entry for this event and attendee is reused and reactivated,
                                    // otherwise one with a new random id is created.
                                    QMMySchedule entry = mMyScheduleDAO.init(event, getUserManager().getUserAttendeeId());
                                    entry.save();
                                    entry.invalidate();
                                }
                                // Analytics runs only after the local save succeeded; an exception
                                // from it also marks the add as failed.
                                mAnalyticsHelper.reportAnalyticsByDescription("MyScheduleAdd", event.getObjectId());
                            } catch (Exception e) {
                                potentialException = e;
                                QL.with(mQMContext, this).key("My Schedule").e("Could not add Event to MySchedule. ", e);
                            }
                        }
                        // The bus event is posted before the callback, in both outcomes.
                        if (potentialException == null) {
                            QMEventBus.getInstance().post(new QMMyScheduleDidAddEventToMyScheduleEvent());
                        } else {
                            QMEventBus.getInstance().post(new QMMyScheduleDidFailToAddEventToMyScheduleEvent());
                        }
                        if (callback != null) {
                            callback.done(potentialException == null, potentialException);
                        }
                    }
                });
    }

    @Override
    public void deleteFromMySchedule(final QMMySchedule entry, final QMCallback<Boolean> callback) {
        // The request names the entry to remove by its myScheduleId.
        QPJsonRequestBody requestBody = createRequestBody(DELETE_FROM_MY_SCHEDULE_RPC_METHOD_NAME, entry.getMyScheduleId());
        // Captured before the request so the analytics report uses the object id read at call
        // time.
        final String objectId = entry.getMyScheduleObjectId();
        networkManager.callRPCMethodName(mQMQuickEvent.getRPCUrl(DELETE_FROM_MY_SCHEDULE_RPC_METHOD_NAME), getCurrentContext(), requestBody, null,
                new NetworkCompletionCallback() {
                    @Override
                    public void done(String result, NetworkManagerException networkManagerException) {
                        Exception potentialException = networkManagerException;
                        if (potentialException == null) {
                            try {
                                // Removal marks the local row inactive; init(event, attendeeId)
                                // can later reuse it through findEntry.
                                entry.inActivate();
                                mAnalyticsHelper.reportAnalyticsByDescription("MyScheduleDelete", objectId);
                            } catch (Exception e) {
                                potentialException = e;
                                QL.with(mQMContext, this).key("My Schedule").e("Could not delete MySchedule from local MySchedule table.", e);
                            }
                        }
                        // Same order as add: the success or failure event on the bus, then the
                        // optional callback.
                        if (potentialException == null) {
                            QMEventBus.getInstance().post(new QMMyScheduleDidDeleteEventFromMyScheduleEvent());
                        } else {
                            QMEventBus.getInstance().post(new QMMyScheduleDidFailDeleteEventFromMyScheduleEvent());
                        }
                        if (callback != null) {
                            callback.done(potentialException == null, potentialException);
                        }
                    }
                });
    }
}
