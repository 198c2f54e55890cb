/*
 * Syncs the signed-in attendee's contact exchanges with the RPC server and copies the results into
 * the local MyContactExchange store. Every request goes through call, which puts the
 * authentication token first in the params and posts to the method's RPC URL. Each public method
 * passes a NetworkCompletionCallback that parses the JSON reply and then reports to the caller's
 * QMCallback. getMyExchangedContacts sends the attendee's last-server-update timestamp and moves
 * it to the server's vintage value only after every entry was saved. The DAO is looked up from the
 * contact exchange component on each use, and nothing is stored locally when that component is
 * absent.
 */
package com.dralatix.conference.contactexchange.service;

import com.dralatix.conference.contactexchange.QMContactExchangeComponent;
import com.dralatix.conference.contactexchange.dao.MyContactExchangeDAO;
import com.dralatix.conference.contactexchange.model.QMMyContactExchange;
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
 * Contact exchange over the event RPC server (params[0] is the authentication token):
 * getExchangedContacts [token, "lastTimestamp"] returns {"contactExchanges": [exchange...], "vintageTimestamp": "n"};
 * exchangeContact [token, code, note] returns {"attendeeId": "..."} (the other attendee);
 * editExchangedContactNote [token, contactExchangeLogId, note] returns any success result.
 * An exchange is {contactExchangeLogId, requesteeIdentifier, requesterIdentifier, note, qmActive}.
 */
public class ContactExchangeNetworkHelperImpl implements ContactExchangeNetworkHelper {

    /**
     * The three RPC method names go into the request body's method field and also pick the URL
     * through getRPCUrl.
     */
    static final String GET_EXCHANGES_RPC_METHOD_NAME = "getExchangedContacts";
    static final String EXCHANGE_RPC_METHOD_NAME = "exchangeContact";
    static final String EDIT_NOTE_RPC_METHOD_NAME = "editExchangedContactNote";
    /**
     * Keys read from server replies: the exchange array and the sync timestamp from
     * getExchangedContacts, and the other attendee's id from exchangeContact.
     */
    static final String JSON_RESPONSE_ARRAY_NAME = "contactExchanges";
    static final String JSON_KEY_ATTENDEE_ID = "attendeeId";
    static final String JSON_KEY_VINTAGE_TIMESTAMP = "vintageTimestamp";

    private QMQuickEvent mQMQuickEvent;
    private QMContext mQMContext;
    private LastServerUpdateDAO mLastServerUpdateDAO;
    /**
     * Type key under which the sync timestamp is kept in LastServerUpdateDAO, together with the
     * attendee id.
     */
    private String mLastServerUpdateType;

    /**
     * Field-injected, and call uses it for every request, so it has to be set before any public
     * method runs.
     */
    @Inject
    NetworkManagerInterface networkManager;

    /**
     * Only the context is read up front; the user manager and the DAO are fetched from the quick
     * event each time they are needed.
     */
    public ContactExchangeNetworkHelperImpl(QMQuickEvent qmQuickEvent, LastServerUpdateDAO lastServerUpdateDAO, String lastServerUpdateType) {
        mQMQuickEvent = qmQuickEvent;
        mQMContext = qmQuickEvent.getQMContext();
        mLastServerUpdateDAO = lastServerUpdateDAO;
        mLastServerUpdateType = lastServerUpdateType;
    }

    private QMUserManager getUserManager() {
        return mQMQuickEvent.getQMUserManager();
    }

    /**
     * Returns null when no contact exchange component is registered under its name, and callers
     * then skip local storage.
     */
    private MyContactExchangeDAO getDAO() {
        QMContactExchangeComponent component = (QMContactExchangeComponent) mQMQuickEvent.getQMComponentsByName().get(QMContactExchangeComponent.getComponentName());
        return component == null ? null : component.getMyContactExchangeDAO();
    }

    /**
     * Each request gets a fresh context naming the app and the current attendee, with an empty
     * callback key and caching turned off.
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
     * The params list is always [token, params...], so a sync with a stored timestamp of 42 sends
     * [token, "42"] and an exchange sends [token, code, note].
     */
    private void call(String method, NetworkCompletionCallback completion, Object... params) {
        QPJsonRequestBody requestBody = new QPJsonRequestBody();
        requestBody.method = method;
        requestBody.params = new ArrayList<Object>();
        // The token is read at each call, so a login that happens between calls is picked up.
        requestBody.params.add(getUserManager().getUserAuthenticationToken());
        for (Object param : params) {
            requestBody.params.add(param);
        }
        // The null argument means nothing extra is passed; the reply arrives through completion.
        networkManager.callRPCMethodName(mQMQuickEvent.getRPCUrl(method), getCurrentContext(), requestBody, null, completion);
    }

    @Override
    public void getMyExchangedContacts(final QMCallback<Boolean> callback) {
        // The attendee id is captured before the request, so the new timestamp is written under
        // the same attendee the request was made for.
        final String attendeeId = getUserManager().getUserAttendeeId();
        // The last stored sync point for this attendee and type, sent below as a string parameter.
        long timeStamp = mLastServerUpdateDAO.getLastServerUpdate(attendeeId, mLastServerUpdateType, null);
        call(GET_EXCHANGES_RPC_METHOD_NAME, new NetworkCompletionCallback() {
            @Override
            public void done(String result, NetworkManagerException networkManagerException) {
                // A transport failure reports false with the network exception and skips parsing.
                if (networkManagerException != null) {
                    if (callback != null) {
                        callback.done(false, networkManagerException);
                    }
                    return;
                }
                Exception potentialException = null;
                try {
                    JSONObject response = new JSONObject(result);
                    // A reply without the array counts as success with nothing to store, and the
                    // timestamp stays where it was.
                    if (response.has(JSON_RESPONSE_ARRAY_NAME)) {
                        // The timestamp advances only when every entry saved and the reply carries
                        // a vintage value; otherwise the next sync starts again from the old
                        // point.
                        if (saveExchanges(response.getJSONArray(JSON_RESPONSE_ARRAY_NAME)) && response.has(JSON_KEY_VINTAGE_TIMESTAMP)) {
                            // The value arrives as a string, and a non-numeric one throws
                            // NumberFormatException, which is caught below and reported as a
                            // failure.
                            long vintage = Long.parseLong(response.getString(JSON_KEY_VINTAGE_TIMESTAMP));
                            mLastServerUpdateDAO.setLastServerUpdate(attendeeId, mLastServerUpdateType, null, vintage);
                        }
                    }
                } catch (Exception e) {
                    // Any exception here, including a JSONException thrown out of saveExchanges,
                    // ends as a false result carrying that exception.
                    potentialException = e;
                    QL.with(mQMContext, this).e("Error parsing success response for Contact Exchange ", e);
                }
                if (callback != null) {
                    // Success means only that no exception was thrown, so a partly failed save
                    // still reports true and merely holds the timestamp back.
                    callback.done(potentialException == null, potentialException);
                }
            }
        }, "" + timeStamp);
    }

    /**
     * Returns false when an entry failed, so the timestamp stays and the next sync asks again.
     */
    protected boolean saveExchanges(JSONArray exchanges) throws JSONException {
        // Without the component nothing is saved, and false keeps the timestamp unchanged.
        MyContactExchangeDAO dao = getDAO();
        if (dao == null) {
            return false;
        }
        boolean allSaved = true;
        // An empty array returns true, so the timestamp still advances.
        for (int i = 0; i < exchanges.length(); i++) {
            JSONObject json = exchanges.getJSONObject(i);
            // An entry missing either identifier throws JSONException out of this method and stops
            // the loop, while rows saved before it stay saved.
            QMMyContactExchange exchange = dao.init(json.getString("requesteeIdentifier"), json.getString("requesterIdentifier"));
            try {
                exchange.setWithJSONObject(json);
                exchange.save();
            } catch (UnknownTableColumnException e) {
                // A JSON field with no matching column is announced on the event bus instead of
                // logged, and the loop goes on to the next entry.
                allSaved = false;
                QMEventBus.getInstance().post(new UnknownTableColumnEvent(mQMContext, e.getMessage()));
            } catch (Exception e) {
                allSaved = false;
                QL.with(mQMContext, this).e("Error saving MyContactExchange " + exchange.toString(), e);
            }
            // Invalidated after each entry, whether or not its save succeeded.
            exchange.invalidate();
        }
        return allSaved;
    }

    @Override
    public void exchangeContact(final QMCallback<String> callback, String code, String note) {
        // Sends [token, code, note], with a null note sent as an empty string. The callback gets
        // the other attendee's id, an empty string when the reply lacks it, or null on any
        // failure.
        call(EXCHANGE_RPC_METHOD_NAME, new NetworkCompletionCallback() {
            @Override
            public void done(String result, NetworkManagerException networkManagerException) {
                if (networkManagerException != null) {
                    if (callback != null) {
                        callback.done(null, networkManagerException);
                    }
                    return;
                }
                String attendeeId = "";
                Exception potentialException = null;
                try {
                    // optString turns a missing key into an empty string, so only a reply that is
                    // not valid JSON fails here.
                    attendeeId = new JSONObject(result).optString(JSON_KEY_ATTENDEE_ID, "");
                } catch (JSONException e) {
                    potentialException = e;
                    QL.with(mQMContext, this).e("Error parsing response for contact exchange ", e);
                }
                if (callback != null) {
                    // On a parse error the caller gets null rather than the empty default, which
                    // tells failure apart from a reply without an id.
                    callback.done(potentialException == null ? attendeeId : null, potentialException);
                }
            }
        }, code, note == null ? "" : note);
    }

    @Override
    public void editMyExchangedContactNote(final QMCallback<Boolean> callback, final String contactExchangeLogId, final String note) {
        // The note changes on the server first; the local record is updated only after the server
        // call succeeds.
        call(EDIT_NOTE_RPC_METHOD_NAME, new NetworkCompletionCallback() {
            @Override
            public void done(String result, NetworkManagerException networkManagerException) {
                // A network failure becomes the reported error and also skips the local update.
                Exception potentialException = networkManagerException;
                MyContactExchangeDAO dao = getDAO();
                // Without the DAO the server change is still reported as success.
                if (potentialException == null && dao != null) {
                    QMMyContactExchange exchange = dao.init(contactExchangeLogId);
                    try {
                        // A log id that is not stored locally is left alone and still reports
                        // success.
                        if (exchange.exists()) {
                            exchange.setNote(note);
                            exchange.save();
                        }
                    } catch (Exception e) {
                        potentialException = e;
                        QL.with(mQMContext, this).e("Error saving contact exchange note ", e);
                    }
                    // Invalidated whether or not the save threw.
                    exchange.invalidate();
                }
                if (callback != null) {
                    callback.done(potentialException == null, potentialException);
                }
            }
        }, contactExchangeLogId, note == null ? "" : note);
    }
}
