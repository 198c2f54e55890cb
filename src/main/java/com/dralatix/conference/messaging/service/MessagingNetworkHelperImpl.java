/*
 * Keeps the local message table in step with the messaging server. getMessages reads the sync
 * timestamp stored for the current attendee under the "Messaging" update type and sends it to the
 * server. It stores the returned inbox and sent messages through saveMessages, and moves the
 * timestamp forward only when every message was saved. sendMessage posts a message and stores the
 * server's sent copies the same way. Both build their request through createRequestBody and
 * getCurrentContext and report through an optional QMCallback; networkManager is injected into the
 * field, so it must be set before either call.
 */
package com.dralatix.conference.messaging.service;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.messaging.QMMessagingComponent;
import com.dralatix.conference.messaging.dao.MessageDAO;
import com.dralatix.conference.messaging.model.QMMessage;
import com.dralatix.core.QMContext;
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
import org.json.JSONObject;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Messaging over the event RPC server (params[0] is the authentication token):
 * getMessages [token, "lastTimestamp"] returns {"inbox": [message...], "sent": [message...], "vintageTimestamp": "n"};
 * sendMessage [token, [recipientAttendeeId...], subject, body] returns {"sent": [message...]} (the
 * sender's copies). A message is {messageId, senderId, senderName, recipientId, recipientName,
 * subject, body, sentTime (Unix seconds), isRead, isMassMessage, qmActive}.
 */
public class MessagingNetworkHelperImpl implements MessagingNetworkHelper {

    /**
     * The RPC method names are also passed to getRPCUrl to build each call's URL.
     */
    static final String GET_MESSAGES_RPC_METHOD_NAME = "getMessages";
    static final String SEND_MESSAGE_RPC_METHOD_NAME = "sendMessage";
    static final String JSON_KEY_INBOX = "inbox";
    static final String JSON_KEY_SENT = "sent";
    static final String JSON_KEY_VINTAGE_TIMESTAMP = "vintageTimestamp";
    /**
     * LastServerUpdates type of the message sync.
     */
    static final String LAST_SERVER_UPDATE_TYPE = "Messaging";

    private QMQuickEvent mQMQuickEvent;
    private QMContext mQMContext;
    private MessageDAO mMessageDAO;

    @Inject
    NetworkManagerInterface networkManager;

    public MessagingNetworkHelperImpl(QMQuickEvent qmQuickEvent, MessageDAO messageDAO) {
        mQMQuickEvent = qmQuickEvent;
        mQMContext = qmQuickEvent.getQMContext();
        mMessageDAO = messageDAO;
    }

    private QMUserManager getUserManager() {
        return mQMQuickEvent.getQMUserManager();
    }

    /**
     * cacheRequired is false for getMessages and true for sendMessage, the request the interface
     * describes as queued while offline; the app id and attendee id are read afresh on each call.
     */
    private NetworkContext getCurrentContext(boolean cacheRequired) {
        NetworkContext currentContext = new NetworkContext();
        currentContext.setAppId(mQMQuickEvent.getAppId());
        currentContext.attendeeId = getUserManager().getUserAttendeeId();
        currentContext.callbackKey = "";
        currentContext.cacheRequired = cacheRequired;
        return currentContext;
    }

    /**
     * The authentication token always goes first, then params in order: e.g.
     * createRequestBody("sendMessage", ids, "Hi", "See you") gives params [token, ids, "Hi", "See
     * you"].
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

    @Override
    public void getMessages(final QMCallback<Integer> callback) {
        final String attendeeId = getUserManager().getUserAttendeeId();
        // The stored timestamp is sent as text, e.g. 1500 becomes "1500"; it is rewritten only in
        // the success path below, keyed by the same attendee id captured here.
        long timeStamp = mQMQuickEvent.getLastServerUpdateDAO().getLastServerUpdate(attendeeId, LAST_SERVER_UPDATE_TYPE, null);
        networkManager.callRPCMethodName(mQMQuickEvent.getRPCUrl(GET_MESSAGES_RPC_METHOD_NAME), getCurrentContext(false),
                createRequestBody(GET_MESSAGES_RPC_METHOD_NAME, "" + timeStamp), null,
                new NetworkCompletionCallback() {
                    @Override
                    public void done(String result, NetworkManagerException networkManagerException) {
                        // On a network error nothing is parsed or stored, the timestamp stays, and
                        // the callback gets 0 with the exception.
                        if (networkManagerException != null) {
                            if (callback != null) {
                                callback.done(0, networkManagerException);
                            }
                            return;
                        }
                        int newUnread = 0;
                        Exception potentialException = null;
                        try {
                            JSONObject response = new JSONObject(result);
                            // Inbox is saved before sent, each with its own folder name; only the
                            // inbox's new unread count is reported.
                            int[] inboxResult = saveMessages(response.optJSONArray(JSON_KEY_INBOX), QMMessagingComponent.QMFolderType.QMInboxFolderType.name());
                            int[] sentResult = saveMessages(response.optJSONArray(JSON_KEY_SENT), QMMessagingComponent.QMFolderType.QMSentFolderType.name());
                            newUnread = inboxResult[1];
                            // If any message in either folder failed to save, the timestamp stays
                            // so the next sync asks for the same range again; e.g. an inbox result
                            // of {1, 2} keeps the old timestamp even though 2 new unread messages
                            // are reported.
                            boolean allSaved = inboxResult[0] == 0 && sentResult[0] == 0;
                            if (allSaved && response.has(JSON_KEY_VINTAGE_TIMESTAMP)) {
                                // A non-numeric vintageTimestamp throws here after newUnread was
                                // already set, so the callback receives the count together with
                                // the exception; a response that is not JSON leaves the count at
                                // 0.
                                long vintage = Long.parseLong(response.getString(JSON_KEY_VINTAGE_TIMESTAMP));
                                mQMQuickEvent.getLastServerUpdateDAO().setLastServerUpdate(attendeeId, LAST_SERVER_UPDATE_TYPE, null, vintage);
                            }
                        } catch (Exception e) {
                            potentialException = e;
                            QL.with(mQMContext, this).e("Error parsing messages ", e);
                        }
                        // The callback may be null; the count and any error are then dropped.
                        if (callback != null) {
                            callback.done(newUnread, potentialException);
                        }
                    }
                });
    }

    /**
     * Stores the messages of one folder; a message already stored for the same recipient keeps its
     * read mark. Returns {number of failed saves, number of new unread messages}.
     */
    protected int[] saveMessages(JSONArray messages, String folderName) throws Exception {
        // json.getString for the message id sits outside the per-message try, so a message without
        // messageId throws out of the method and skips the messages after it; other failures are
        // counted per message and the loop continues.
        int failed = 0;
        int newUnread = 0;
        if (messages == null) {
            return new int[] {0, 0};
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject json = messages.getJSONObject(i);
            // A null result means no stored row matched this id and folder, which is what makes
            // the message new.
            QMMessage message = mMessageDAO.init(json.getString(QMMessage.MessageId), folderName);
            boolean isNew = message == null;
            // A stored read mark survives only when the incoming recipientId equals the stored
            // one; e.g. a message stored as read for recipient "a" stays read when an update for
            // "a" carries isRead "0", while the same update for recipient "b" takes the server's
            // value.
            boolean wasRead = !isNew && message.getIsRead() && json.optString(QMMessage.RecipientId, "").equals(message.getReceipientId());
            try {
                if (isNew) {
                    message = mMessageDAO.init(json, folderName);
                } else {
                    // setWithJSONObject overwrites isRead with the server value and does not set
                    // the folder, so both are restored after it.
                    message.setWithJSONObject(json);
                    message.setFolderType(folderName);
                    if (wasRead) {
                        message.setIsRead(true);
                    }
                }
                message.save();
                // Only newly inserted, unread, active messages count; updates to stored messages
                // never do. E.g. three new messages, one with isRead "1" and one with qmActive
                // "0", give 1.
                if (isNew && !message.getIsRead() && message.isActive()) {
                    newUnread++;
                }
            } catch (UnknownTableColumnException e) {
                failed++;
                // Unknown columns are posted on the event bus as well as counted, so this failure
                // also blocks the timestamp update in getMessages.
                QMEventBus.getInstance().post(new UnknownTableColumnEvent(mQMContext, e.getMessage()));
            } catch (Exception e) {
                failed++;
                QL.with(mQMContext, this).e("Error saving message " + json.optString(QMMessage.MessageId), e);
            }
            // The message is invalidated after each iteration whether or not the save succeeded.
            if (message != null) {
                message.invalidate();
            }
        }
        return new int[] {failed, newUnread};
    }

    @Override
    public void sendMessage(final QMCallback<Boolean> callback, ArrayList<String> attendeeIds, String subject, String body) {
        // attendeeIds goes in as a single list param, not as one param per id.
        networkManager.callRPCMethodName(mQMQuickEvent.getRPCUrl(SEND_MESSAGE_RPC_METHOD_NAME), getCurrentContext(true),
                createRequestBody(SEND_MESSAGE_RPC_METHOD_NAME, attendeeIds, subject, body), null,
                new NetworkCompletionCallback() {
                    @Override
                    public void done(String result, NetworkManagerException networkManagerException) {
                        Exception potentialException = networkManagerException;
                        if (potentialException == null) {
                            try {
                                JSONObject response = new JSONObject(result);
                                // The failed-save count from saveMessages is ignored here and does
                                // not change what the callback reports.
                                saveMessages(response.optJSONArray(JSON_KEY_SENT), QMMessagingComponent.QMFolderType.QMSentFolderType.name());
                            } catch (Exception e) {
                                // The message went out; only the local sent copy is missing until
                                // the next sync.
                                QL.with(mQMContext, this).e("Error storing the sent message ", e);
                            }
                        }
                        if (callback != null) {
                            // Success is true exactly when the network call returned no exception;
                            // otherwise the callback gets false with that exception, such as the
                            // one the interface describes for a message queued offline.
                            callback.done(potentialException == null, potentialException);
                        }
                    }
                });
    }
}
