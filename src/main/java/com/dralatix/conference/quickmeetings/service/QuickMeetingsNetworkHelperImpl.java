/*
 * Sends quick-meeting RPC calls and stores their results. call() puts the user's authentication
 * token in front of the parameters and hands the request to the injected network manager. Each
 * public method passes a ResultHandler whose done() parses the reply, runs handleResult, and
 * reports any network or parsing exception to the callback as a failure. Replies flow through
 * saveResponse, which saves meetings and links through the two DAOs and then calls
 * updateMySchedule to rebuild the My Schedule entry of every meeting it touched from the stored
 * rows. getMeetings also advances the per-attendee LastServerUpdates timestamp, but only when
 * every row was saved.
 */
package com.dralatix.conference.quickmeetings.service;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.myschedule.QMMyScheduleComponent;
import com.dralatix.conference.myschedule.dao.MyScheduleDAO;
import com.dralatix.conference.myschedule.model.QMMySchedule;
import com.dralatix.conference.quickmeetings.dao.AttendeeMeetingsLinkDAO;
import com.dralatix.conference.quickmeetings.dao.MeetingDAO;
import com.dralatix.conference.quickmeetings.model.QMAttendeeMeetingsLink;
import com.dralatix.conference.quickmeetings.model.QMMeeting;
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
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Quick meetings over the event RPC server (params[0] is always the authentication token):
 * getMeetings [token, "lastTimestamp"] returns {"meetings": [meeting...], "attendeeMeetingLinks": [link...], "vintageTimestamp": "n"};
 * createMeeting [token, title, description, location, meetingDate, startTime, endTime, status, meetingType, ownerAttendeeId, [inviteeIds]]
 * returns {"meeting": meeting, "attendeeMeetingLinks": [link...]};
 * editMeeting [token, meetingId, status, attendeeId] returns {"meeting": meeting};
 * respondToMeeting [token, meetingId, status, response] returns {"attendeeMeetingLink": link};
 * ownerHasReadMeetingResponse [token, meetingId, inviteeAttendeeId, "1"] returns any success result.
 * A meeting is {meetingId, title, description, location, meetingDate "yyyy-MM-dd", startTime and
 * endTime in Unix seconds, attendeeId (owner), status, meetingType, qmActive}; a link is
 * {attendeeMeetingLinkId, meetingId, attendeeId (invitee), status, response, ownerHasViewedResponse, qmActive}.
 */
public class QuickMeetingsNetworkHelperImpl implements QuickMeetingsNetworkHelper {

    /**
     * Each name is used both as the request's method and as the argument to getRPCUrl.
     */
    static final String GET_MEETINGS_RPC_METHOD_NAME = "getMeetings";
    static final String CREATE_MEETING_RPC_METHOD_NAME = "createMeeting";
    static final String EDIT_MEETING_RPC_METHOD_NAME = "editMeeting";
    static final String RESPOND_TO_MEETING_RPC_METHOD_NAME = "respondToMeeting";
    static final String OWNER_HAS_READ_RESPONSE_RPC_METHOD_NAME = "ownerHasReadMeetingResponse";
    /**
     * saveResponse accepts both the plural and the singular keys and wraps a single object into a
     * one-element array.
     */
    static final String JSON_KEY_MEETINGS = "meetings";
    static final String JSON_KEY_MEETING = "meeting";
    static final String JSON_KEY_LINKS = "attendeeMeetingLinks";
    static final String JSON_KEY_LINK = "attendeeMeetingLink";
    static final String JSON_KEY_VINTAGE_TIMESTAMP = "vintageTimestamp";
    /**
     * LastServerUpdates type of the meetings sync.
     */
    static final String LAST_SERVER_UPDATE_TYPE = "Quick Meetings";

    /**
     * mQMContext is read from the quick event once, in the constructor, and is used here only for
     * logging and for UnknownTableColumnEvent.
     */
    private QMQuickEvent mQMQuickEvent;
    private QMContext mQMContext;
    private MeetingDAO mMeetingDAO;
    private AttendeeMeetingsLinkDAO mLinkDAO;

    /**
     * The constructor does not set this field, so it must be injected before any public method
     * runs; otherwise call() throws a NullPointerException.
     */
    @Inject
    NetworkManagerInterface networkManager;

    public QuickMeetingsNetworkHelperImpl(QMQuickEvent qmQuickEvent, MeetingDAO meetingDAO, AttendeeMeetingsLinkDAO linkDAO) {
        mQMQuickEvent = qmQuickEvent;
        mQMContext = qmQuickEvent.getQMContext();
        mMeetingDAO = meetingDAO;
        mLinkDAO = linkDAO;
    }

    private QMUserManager getUserManager() {
        return mQMQuickEvent.getQMUserManager();
    }

    /**
     * A fresh context is built per request with caching off and an empty callback key. The
     * attendee id is read at call time, so a change of user between calls is picked up.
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
     * The parameters follow the token in the order given. For example, editMeeting("m1",
     * "Cancelled", "a7") sends [token, "m1", "Cancelled", "a7"]. A list argument such as
     * inviteeAttendeeIds is added as a single element, not spread out.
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
     * Runs the parse step of a successful call and reports the outcome to the callback.
     */
    private abstract class ResultHandler implements NetworkCompletionCallback {
        /**
         * The callback may be null, in which case the outcome is only logged.
         */
        private final QMCallback<Boolean> mCallback;

        ResultHandler(QMCallback<Boolean> callback) {
            mCallback = callback;
        }

        abstract void handleResult(JSONObject response) throws Exception;

        @Override
        public void done(String result, NetworkManagerException networkManagerException) {
            Exception potentialException = networkManagerException;
            if (potentialException == null) {
                try {
                    // An empty or blank body becomes an empty JSONObject, so handlers see a reply
                    // with no keys. A body that is not JSON makes the JSONObject constructor
                    // throw, and that is reported as a failure.
                    handleResult(result == null || result.trim().length() == 0 ? new JSONObject() : new JSONObject(result));
                } catch (Exception e) {
                    potentialException = e;
                    QL.with(mQMContext, QuickMeetingsNetworkHelperImpl.this).e("Error handling quick meetings response ", e);
                }
            }
            // The callback gets true only when both the network call and handleResult succeeded.
            // Rows saved before a handleResult failure stay stored.
            if (mCallback != null) {
                mCallback.done(potentialException == null, potentialException);
            }
        }
    }

    @Override
    public void getMeetings(QMCallback<Boolean> callback) {
        // For a logged-out user, success is reported without sending any request.
        if (!getUserManager().getUserLoggedIn()) {
            if (callback != null) {
                callback.done(true, null);
            }
            return;
        }
        final LastServerUpdateDAO lastServerUpdateDAO = mQMQuickEvent.getLastServerUpdateDAO();
        final String attendeeId = getUserManager().getUserAttendeeId();
        // The stored timestamp is sent as its decimal text, so 1234 is sent as "1234".
        long timeStamp = lastServerUpdateDAO.getLastServerUpdate(attendeeId, LAST_SERVER_UPDATE_TYPE, null);
        call(GET_MEETINGS_RPC_METHOD_NAME, new ResultHandler(callback) {
            @Override
            void handleResult(JSONObject response) throws Exception {
                // The new timestamp is stored only when every row was saved and the key is
                // present. Otherwise the next sync asks again from the old timestamp, so failed
                // rows are fetched again. A non-numeric vintage makes Long.parseLong throw, which
                // is reported as a failure after the rows are already saved.
                boolean allSaved = saveResponse(response);
                if (allSaved && response.has(JSON_KEY_VINTAGE_TIMESTAMP)) {
                    long vintage = Long.parseLong(response.getString(JSON_KEY_VINTAGE_TIMESTAMP));
                    lastServerUpdateDAO.setLastServerUpdate(attendeeId, LAST_SERVER_UPDATE_TYPE, null, vintage);
                }
            }
        }, "" + timeStamp);
    }

    @Override
    public void createMeeting(QMCallback<Boolean> callback, String title, String description, String location,
                              String meetingDate, long startTime, long endTime, String status,
                              ArrayList<String> inviteeAttendeeIds, String ownerAttendeeId, String meetingType) {
        // The parameter order differs from the Java signature: meetingType comes before
        // ownerAttendeeId, and the invitee list is last, matching the server order documented
        // above. The two times are sent as decimal strings.
        call(CREATE_MEETING_RPC_METHOD_NAME, new ResultHandler(callback) {
            @Override
            void handleResult(JSONObject response) throws Exception {
                // A failed save becomes a callback failure, although any rows that did save stay
                // stored.
                if (!saveResponse(response)) {
                    throw new Exception("Could not save the created meeting");
                }
            }
        }, title, description, location, meetingDate, "" + startTime, "" + endTime, status, meetingType, ownerAttendeeId, inviteeAttendeeIds);
    }

    @Override
    public void editMeeting(QMCallback<Boolean> callback, String meetingId, String status, String attendeeId) {
        call(EDIT_MEETING_RPC_METHOD_NAME, new ResultHandler(callback) {
            @Override
            void handleResult(JSONObject response) throws Exception {
                // As in createMeeting, a row that cannot be stored turns an otherwise successful
                // reply into a failure.
                if (!saveResponse(response)) {
                    throw new Exception("Could not save the edited meeting");
                }
            }
        }, meetingId, status, attendeeId);
    }

    @Override
    public void respondToMeeting(QMCallback<Boolean> callback, final String meetingId, final String status, final String response) {
        call(RESPOND_TO_MEETING_RPC_METHOD_NAME, new ResultHandler(callback) {
            @Override
            void handleResult(JSONObject json) throws Exception {
                // Unlike createMeeting and editMeeting, this handler does not check the boolean
                // that saveResponse returns.
                if (json.has(JSON_KEY_LINK)) {
                    saveResponse(json);
                } else {
                    // The server confirmed without sending the row: record the answer as sent.
                    QMAttendeeMeetingsLink link = mLinkDAO.init(meetingId, getUserManager().getUserAttendeeId());
                    // status and response come from this call's own final arguments. The link's
                    // other columns, including ownerHasViewedResponse, keep their stored values.
                    link.setStatus(status);
                    link.setResponse(response);
                    link.save();
                    link.invalidate();
                    // A one-element set makes My Schedule follow the new answer at once: Accepted
                    // adds the entry, and Declined deactivates an existing one.
                    Set<String> meetingIds = new LinkedHashSet<String>();
                    meetingIds.add(meetingId);
                    updateMySchedule(meetingIds);
                }
            }
        }, meetingId, status, response);
    }

    @Override
    public void ownerHasReadMeetingResponse(QMCallback<Boolean> callback, String meetingId, String inviteeAttendeeId, String viewed) {
        // The handler is empty, so any reply that parses as JSON, or an empty reply, counts as
        // success. Nothing is stored on the device by this call.
        call(OWNER_HAS_READ_RESPONSE_RPC_METHOD_NAME, new ResultHandler(callback) {
            @Override
            void handleResult(JSONObject response) throws Exception {
            }
        }, meetingId, inviteeAttendeeId, viewed);
    }

    /**
     * Stores the meeting(s) and link(s) of a response and updates My Schedule for the meetings
     * touched. Returns false when a row could not be stored.
     */
    protected boolean saveResponse(JSONObject response) throws JSONException {
        // The &= combination keeps the loop going after a failure, so every row is attempted. A
        // single false makes the whole result false.
        boolean allSaved = true;
        // The LinkedHashSet collapses duplicates and keeps first-seen order: a meeting and its
        // three links add up to one id.
        Set<String> meetingIds = new LinkedHashSet<String>();

        JSONArray meetings = response.optJSONArray(JSON_KEY_MEETINGS);
        // The singular key is read only when the plural array is absent.
        if (meetings == null && response.has(JSON_KEY_MEETING)) {
            meetings = new JSONArray().put(response.getJSONObject(JSON_KEY_MEETING));
        }
        if (meetings != null) {
            for (int i = 0; i < meetings.length(); i++) {
                JSONObject json = meetings.getJSONObject(i);
                allSaved &= saveMeeting(json);
                // optString returns "" for a row without meetingId, and that empty id is still
                // added to the set.
                meetingIds.add(json.optString(QMMeeting.MeetingId));
            }
        }

        // Links are saved after meetings, and My Schedule is updated only once both loops finish.
        // Ownership and acceptance are therefore checked against the final stored state.
        JSONArray links = response.optJSONArray(JSON_KEY_LINKS);
        if (links == null && response.has(JSON_KEY_LINK)) {
            links = new JSONArray().put(response.getJSONObject(JSON_KEY_LINK));
        }
        if (links != null) {
            for (int i = 0; i < links.length(); i++) {
                JSONObject json = links.getJSONObject(i);
                allSaved &= saveLink(json);
                meetingIds.add(json.optString(QMAttendeeMeetingsLink.MeetingId));
            }
        }

        // This runs even when some save failed, so the schedule entries follow whatever was
        // actually stored.
        updateMySchedule(meetingIds);
        return allSaved;
    }

    private boolean saveMeeting(JSONObject json) {
        // findMeeting never returns null. setWithJSONObject therefore merges into the stored row
        // when one exists, so its optional fields keep their values, or fills a new object
        // otherwise.
        QMMeeting meeting = mMeetingDAO.findMeeting(json.optString(QMMeeting.MeetingId));
        boolean saved = true;
        try {
            meeting.setWithJSONObject(json);
            meeting.save();
        } catch (UnknownTableColumnException e) {
            saved = false;
            QMEventBus.getInstance().post(new UnknownTableColumnEvent(mQMContext, e.getMessage()));
        } catch (Exception e) {
            saved = false;
            QL.with(mQMContext, this).e("Error saving meeting " + meeting.toString(), e);
        }
        meeting.invalidate();
        return saved;
    }

    private boolean saveLink(JSONObject json) {
        // The lookup uses the meeting and attendee pair, not attendeeMeetingLinkId.
        QMAttendeeMeetingsLink link = mLinkDAO.init(json.optString(QMAttendeeMeetingsLink.MeetingId), json.optString(QMAttendeeMeetingsLink.AttendeeId));
        boolean saved = true;
        // The owner's "seen" mark is kept on the device; it only resets when the answer changes.
        boolean ownerHadSeenAnswer = link.exists() && "1".equals(link.getOwnerHasViewedResponse());
        String previousStatus = link.getStatus();
        try {
            link.setWithJSONObject(json);
            // Example: stored Accepted with "1", and a row Accepted with "0", ends as "1". A row
            // Declined with "0" ends as "0". A row Declined with no ownerHasViewedResponse key
            // keeps "1", because setWithJSONObject falls back to the current value.
            if (ownerHadSeenAnswer && previousStatus != null && previousStatus.equals(link.getStatus())) {
                link.setOwnerHasViewedResponse("1");
            }
            link.save();
        } catch (UnknownTableColumnException e) {
            saved = false;
            QMEventBus.getInstance().post(new UnknownTableColumnEvent(mQMContext, e.getMessage()));
        } catch (Exception e) {
            saved = false;
            QL.with(mQMContext, this).e("Error saving meeting link " + link.toString(), e);
        }
        link.invalidate();
        return saved;
    }

    /**
     * A meeting is in the user's schedule while it is active and not cancelled, and the user owns
     * it or has accepted it.
     */
    protected void updateMySchedule(Set<String> meetingIds) {
        // Without the My Schedule component or its DAO, the method returns without touching
        // anything.
        QMComponent component = mQMQuickEvent.getQMComponentsByName().get(QMMyScheduleComponent.getComponentName());
        if (!(component instanceof QMMyScheduleComponent)) {
            return;
        }
        MyScheduleDAO myScheduleDAO = ((QMMyScheduleComponent) component).getMyScheduleDAO();
        if (myScheduleDAO == null) {
            return;
        }
        String me = getUserManager().getUserAttendeeId();
        for (String meetingId : meetingIds) {
            QMMeeting meeting = mMeetingDAO.findMeeting(meetingId);
            if (!meeting.exists()) {
                meeting.invalidate();
                continue;
            }
            // Example: an active, Activated meeting owned by the user is scheduled. For an
            // invitee, it is scheduled only if their active link is Accepted, so Pending is not. A
            // Cancelled meeting is never scheduled, whatever its links say.
            boolean scheduled = meeting.isActive()
                    && QMMeeting.MEETING_STATUS.Activated.name().equals(meeting.getStatus());
            if (scheduled && !me.equals(meeting.getAttendeeId())) {
                QMAttendeeMeetingsLink link = mLinkDAO.init(meetingId, me);
                scheduled = link.exists() && link.isActive()
                        && QMMeeting.MEETING_RESPONSE.Accepted.name().equals(link.getStatus());
                link.invalidate();
            }

            // The entry is looked up by meeting id, the "Meetings" object type and the user, and
            // exists() then decides whether it is new.
            QMMySchedule entry = myScheduleDAO.findEntry(meetingId, mMeetingDAO.getObjectTypeName(), me);
            try {
                if (scheduled) {
                    // The identity fields are set only on a new entry, so an existing entry keeps
                    // its id.
                    if (!entry.exists()) {
                        entry.setMyScheduleId(UUID.randomUUID().toString());
                        entry.setMyScheduleObjectId(meetingId);
                        entry.setObjectType(mMeetingDAO.getObjectTypeName());
                        entry.setAttendeeId(me);
                    }
                    // The date is refreshed on every pass, so a meetingDate changed by the server
                    // moves the entry. The text is copied as-is.
                    entry.setUserAdded(1);
                    entry.setDate(meeting.getMeetingDate());
                    entry.setIsActive(true);
                    entry.save();
                } else if (entry.exists() && entry.isActive()) {
                    entry.inActivate();
                }
            } catch (Exception e) {
                // A failure is logged for this meeting only, and the loop moves on to the next id.
                QL.with(mQMContext, this).e("Error updating My Schedule for meeting " + meetingId, e);
            }
            entry.invalidate();
            meeting.invalidate();
        }
    }
}
