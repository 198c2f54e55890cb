/*
 * Talks to the event RPC server for lead generation and mirrors the results into the local
 * MyLeadGenerations table. Each public method sends its request through call, which puts the
 * user's authentication token in front of the RPC params and sends them with a network context for
 * the current user. The completion callback parses the reply, updates the device through the lead
 * DAO looked up from the lead generation component, and reports to the caller's QMCallback, which
 * may be null. Lead download is incremental: it sends the timestamp stored per attendee and update
 * type, and replaces it with the reply's vintageTimestamp only after every lead has been saved.
 */
package com.dralatix.conference.leadgeneration.service;

import com.dralatix.conference.leadgeneration.QMLeadGenerationComponent;
import com.dralatix.conference.leadgeneration.dao.MyLeadGenerationDAO;
import com.dralatix.conference.leadgeneration.model.QMMyLeadGeneration;
import com.dralatix.conference.core.user.QMUserManager;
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
import com.dralatix.quickstart.configuration.QMQuickEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Lead generation over the event RPC server (params[0] is the authentication token):
 * getLeadGenerations [token, "lastTimestamp"] returns {"leadGenerations": [lead...], "vintageTimestamp": "n"};
 * generateLead [token, code, note] returns {"attendeeId": "..."} (the attendee captured as a lead);
 * editLeadNote [token, leadGenerationLogId, note] returns any success result.
 * A lead is {leadGenerationLogId, requesteeIdentifier, requesterIdentifier, note, qmActive}.
 */
public class LeadGenerationNetworkHelperImpl implements LeadGenerationNetworkHelper {

    static final String GET_LEADS_RPC_METHOD_NAME = "getLeadGenerations";
    static final String GENERATE_LEAD_RPC_METHOD_NAME = "generateLead";
    static final String EDIT_NOTE_RPC_METHOD_NAME = "editLeadNote";
    static final String JSON_RESPONSE_ARRAY_NAME = "leadGenerations";
    static final String JSON_KEY_ATTENDEE_ID = "attendeeId";
    static final String JSON_KEY_VINTAGE_TIMESTAMP = "vintageTimestamp";

    private QMQuickEvent mQMQuickEvent;
    private QMContext mQMContext;
    private LastServerUpdateDAO mLastServerUpdateDAO;
    /**
     * Update type key under which the download timestamp is stored, paired with the user's
     * attendee id.
     */
    private String mLastServerUpdateType;

    /**
     * Must be injected before any public method runs, since call sends every request through it.
     */
    @Inject
    NetworkManagerInterface networkManager;

    public LeadGenerationNetworkHelperImpl(QMQuickEvent qmQuickEvent, LastServerUpdateDAO lastServerUpdateDAO, String lastServerUpdateType) {
        mQMQuickEvent = qmQuickEvent;
        mQMContext = qmQuickEvent.getQMContext();
        mLastServerUpdateDAO = lastServerUpdateDAO;
        mLastServerUpdateType = lastServerUpdateType;
    }

    private QMUserManager getUserManager() {
        return mQMQuickEvent.getQMUserManager();
    }

    /**
     * Looks the component up by name on each call, so this returns null when the event has no lead
     * generation component; callers then skip the device update.
     */
    private MyLeadGenerationDAO getDAO() {
        QMLeadGenerationComponent component = (QMLeadGenerationComponent) mQMQuickEvent.getQMComponentsByName().get(QMLeadGenerationComponent.getComponentName());
        return component == null ? null : component.getMyLeadGenerationDAO();
    }

    /**
     * A new context for each request: the event's app id, the current user's attendee id, an empty
     * callback key and no caching.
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
     * Params are sent as [token, params...]; for example, call("generateLead", c, "1234", "hi")
     * sends [token, "1234", "hi"].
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

    @Override
    public void getMyLeadGenerationContacts(final QMCallback<Boolean> callback) {
        final String attendeeId = getUserManager().getUserAttendeeId();
        // Timestamp of the last complete download for this attendee, sent as its decimal string
        // (42 becomes "42").
        long timeStamp = mLastServerUpdateDAO.getLastServerUpdate(attendeeId, mLastServerUpdateType, null);
        call(GET_LEADS_RPC_METHOD_NAME, new NetworkCompletionCallback() {
            @Override
            public void done(String result, NetworkManagerException networkManagerException) {
                // On a network error, the result is false and nothing is written.
                if (networkManagerException != null) {
                    if (callback != null) {
                        callback.done(false, networkManagerException);
                    }
                    return;
                }
                Exception potentialException = null;
                try {
                    JSONObject response = new JSONObject(result);
                    // A reply without the leadGenerations array still counts as success, but the
                    // timestamp stays unchanged.
                    if (response.has(JSON_RESPONSE_ARRAY_NAME)) {
                        // The timestamp advances only when saveLeads returns true and the reply
                        // carries a vintage; otherwise the next sync asks for the same window
                        // again.
                        if (saveLeads(response.getJSONArray(JSON_RESPONSE_ARRAY_NAME)) && response.has(JSON_KEY_VINTAGE_TIMESTAMP)) {
                            long vintage = Long.parseLong(response.getString(JSON_KEY_VINTAGE_TIMESTAMP));
                            mLastServerUpdateDAO.setLastServerUpdate(attendeeId, mLastServerUpdateType, null, vintage);
                        }
                    }
                } catch (Exception e) {
                    // Any failure here, including a non-numeric vintage from Long.parseLong or a
                    // JSONException thrown out of saveLeads, is passed to the callback with the
                    // result false.
                    potentialException = e;
                    QL.with(mQMContext, this).e("Error parsing success response for Lead Generation ", e);
                }
                if (callback != null) {
                    callback.done(potentialException == null, potentialException);
                }
            }
        }, "" + timeStamp);
    }

    /**
     * Returns false when an entry failed, so the timestamp stays and the next sync asks again.
     */
    protected boolean saveLeads(JSONArray leads) throws JSONException {
        MyLeadGenerationDAO dao = getDAO();
        // Without the DAO nothing is saved, and returning false keeps the old timestamp.
        if (dao == null) {
            return false;
        }
        boolean allSaved = true;
        for (int i = 0; i < leads.length(); i++) {
            JSONObject json = leads.getJSONObject(i);
            // Loads the existing lead of the requester on the requestee, or an empty one, so a
            // lead that is sent again updates its row instead of adding another. A missing
            // identifier key throws JSONException out of the method, which skips the rest of the
            // array.
            QMMyLeadGeneration lead = dao.init(json.getString("requesteeIdentifier"), json.getString("requesterIdentifier"));
            try {
                lead.setWithJSONObject(json);
                lead.save();
            } catch (UnknownTableColumnException e) {
                // An unknown column is posted on the event bus, and the loop goes on with the next
                // lead.
                allSaved = false;
                QMEventBus.getInstance().post(new UnknownTableColumnEvent(mQMContext, e.getMessage()));
            } catch (Exception e) {
                allSaved = false;
                QL.with(mQMContext, this).e("Error saving MyLeadGeneration " + lead.toString(), e);
            }
            // Runs for every entry, whether or not its save succeeded.
            lead.invalidate();
        }
        return allSaved;
    }

    @Override
    public void generateLeadContact(final QMCallback<String> callback, String code, String note) {
        call(GENERATE_LEAD_RPC_METHOD_NAME, new NetworkCompletionCallback() {
            @Override
            public void done(String result, NetworkManagerException networkManagerException) {
                if (networkManagerException != null) {
                    if (callback != null) {
                        callback.done(null, networkManagerException);
                    }
                    return;
                }
                // A reply without attendeeId still counts as success and gives "" as the result.
                String attendeeId = "";
                Exception potentialException = null;
                try {
                    attendeeId = new JSONObject(result).optString(JSON_KEY_ATTENDEE_ID, "");
                } catch (JSONException e) {
                    potentialException = e;
                    QL.with(mQMContext, this).e("Error parsing response for lead generation ", e);
                }
                if (callback != null) {
                    // The result is null whenever an exception is passed along.
                    callback.done(potentialException == null ? attendeeId : null, potentialException);
                }
            }
        }, code, note == null ? "" : note);
    }

    @Override
    public void editMyLeadContactNote(final QMCallback<Boolean> callback, final String leadGenerationLogId, final String note) {
        call(EDIT_NOTE_RPC_METHOD_NAME, new NetworkCompletionCallback() {
            @Override
            public void done(String result, NetworkManagerException networkManagerException) {
                // A network error skips the device update and becomes the callback's exception.
                Exception potentialException = networkManagerException;
                MyLeadGenerationDAO dao = getDAO();
                // Without the DAO, the server change is still reported as success, and only the
                // device copy stays as it was.
                if (potentialException == null && dao != null) {
                    // Loads the lead by its myLeadGenerationId; when it is not on the device,
                    // nothing is written and success is reported.
                    QMMyLeadGeneration lead = dao.init(leadGenerationLogId);
                    try {
                        if (lead.exists()) {
                            lead.setNote(note);
                            lead.save();
                        }
                    } catch (Exception e) {
                        potentialException = e;
                        QL.with(mQMContext, this).e("Error saving lead note ", e);
                    }
                    // Runs whether or not save threw.
                    lead.invalidate();
                }
                if (callback != null) {
                    callback.done(potentialException == null, potentialException);
                }
            }
        }, leadGenerationLogId, note == null ? "" : note);
    }
}
