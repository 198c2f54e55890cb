// Stand-in for the event platform's backend: the RPC methods of one feature area (messaging,
// contact exchange, lead generation).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Messages are kept in the store's "messages" record, one entry a recipient's copy (appId,
 * messageId, senderId, senderName, recipientId, recipientName, subject, body, sentTime in Unix
 * seconds, isMassMessage "1" = to every attendee, qmActive); an event's sample messages are the
 * "messages" array of events/&lt;appId&gt;/userdata/messaging.json. Contact exchanges and leads are
 * the user rows MyContactExchanges / MyLeadGenerations (attendeeId = the requester), so they also
 * reach the requester's device with the data updates.
 */
final class MessagingMethods {

    static final String ADMIN_SENDER_ID = "Admin";

    private MessagingMethods() {
    }

    static void register(RpcMethods methods, EventStore store) {
        for (EventStore.App app : store.getApps()) {
            File file = new File(app.dir, "userdata/messaging.json");
            JsonElement messages = file.isFile() ? JsonParser.parseString(EventStore.read(file)).getAsJsonObject().get("messages") : null;
            if (messages != null) {
                for (JsonElement message : messages.getAsJsonArray()) {
                    JsonObject entry = message.getAsJsonObject().deepCopy();
                    entry.addProperty("appId", app.getAppId());
                    store.record("messages", entry);
                }
            }
        }
        methods.register("getMessages", call -> getMessages(store, call));
        methods.register("sendMessage", call -> sendMessage(store, call));
        methods.register("getExchangedContacts", call -> getLogs(store, call, CONTACTS));
        methods.register("exchangeContact", call -> exchange(store, call, CONTACTS));
        methods.register("editExchangedContactNote", call -> editNote(store, call, CONTACTS));
        methods.register("getLeadGenerations", call -> getLogs(store, call, LEADS));
        methods.register("generateLead", call -> exchange(store, call, LEADS));
        methods.register("editLeadNote", call -> editNote(store, call, LEADS));
    }

    private static String me(RpcMethods.Call call) throws RpcMethods.RpcException {
        if (call.attendeeId() == null) {
            throw new RpcMethods.RpcException("Please log in first.");
        }
        return call.attendeeId();
    }

    // ---- messages ----

    /** [token, "since"] → {inbox, sent, vintageTimestamp}: the copies sent at or after since. */
    private static JsonElement getMessages(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        String me = me(call);
        long since = call.number(1);
        long now = System.currentTimeMillis() / 1000;
        JsonArray inbox = new JsonArray();
        JsonArray sent = new JsonArray();
        for (JsonElement element : store.getRecords("messages", 0, Collections.singletonMap("appId", call.app().getAppId()))) {
            JsonObject message = element.getAsJsonObject();
            if (message.get("sentTime").getAsLong() < since) {
                continue;
            }
            for (String field : new String[]{"appId", "seq", "time"}) {
                message.remove(field);
            }
            if ("1".equals(EventStore.str(message, "isMassMessage", "0")) && EventStore.str(message, "recipientId", "").isEmpty()) {
                // a message to every attendee: each one's copy is addressed to that attendee
                message.addProperty("recipientId", me);
                message.addProperty("recipientName", fullName(store.findAttendee(call.app(), me)));
            }
            if (me.equals(EventStore.str(message, "recipientId", "")) || "1".equals(EventStore.str(message, "isMassMessage", "0"))) {
                inbox.add(message);
            }
            if (me.equals(EventStore.str(message, "senderId", ""))) {
                sent.add(message);
            }
        }
        JsonObject result = new JsonObject();
        result.add("inbox", inbox);
        result.add("sent", sent);
        result.addProperty("vintageTimestamp", String.valueOf(now));
        return result;
    }

    /**
     * [token, [recipientIds], subject, body] → {sent: [the sender's copies]}; each recipient gets
     * a copy in the inbox. No or an unknown recipient, or an empty subject, is refused (errors are
     * the app's string names, which the composer shows).
     */
    private static JsonElement sendMessage(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        String me = me(call);
        EventStore.App app = call.app();
        JsonArray recipients = call.params.size() > 1 && call.params.get(1).isJsonArray() ? call.params.get(1).getAsJsonArray() : new JsonArray();
        if (recipients.size() == 0) {
            throw new RpcMethods.RpcException("ALERT_MSG_MISSING_ATTENDEE_MESSAGE");
        }
        if (call.string(2).trim().isEmpty()) {
            throw new RpcMethods.RpcException("ALERT_EMPTY_MESSAGE");
        }
        for (JsonElement recipientId : recipients) {
            if (store.findAttendee(app, recipientId.getAsString()) == null) {
                throw new RpcMethods.RpcException("ALERT_MSG_MISSING_ATTENDEE_MESSAGE");
            }
        }
        JsonObject sender = store.findAttendee(app, me);
        JsonArray sent = new JsonArray();
        for (JsonElement recipientId : recipients) {
            JsonObject recipient = store.findAttendee(app, recipientId.getAsString());
            JsonObject message = new JsonObject();
            message.addProperty("appId", app.getAppId());
            message.addProperty("messageId", "msg-" + app.getAppId() + "-" + (store.getRecords("messages", 0, Collections.<String, String>emptyMap()).size() + 1));
            message.addProperty("senderId", me);
            message.addProperty("senderName", fullName(sender));
            message.addProperty("recipientId", recipientId.getAsString());
            message.addProperty("recipientName", fullName(recipient));
            message.addProperty("subject", call.string(2));
            message.addProperty("body", call.string(3));
            message.addProperty("sentTime", String.valueOf(System.currentTimeMillis() / 1000));
            message.addProperty("isMassMessage", "0");
            message.addProperty("qmActive", "1");
            JsonObject copy = store.record("messages", message).deepCopy();
            for (String field : new String[]{"appId", "seq", "time"}) {
                copy.remove(field);
            }
            sent.add(copy);
        }
        JsonObject result = new JsonObject();
        result.add("sent", sent);
        return result;
    }

    private static String fullName(JsonObject attendee) {
        return attendee == null ? "" : (EventStore.str(attendee, "firstName", "") + " " + EventStore.str(attendee, "lastName", "")).trim();
    }

    // ---- contact exchange and lead generation ----

    /** The user table of one kind of exchange and the keys of its web-service form. */
    private static final class Kind {
        final String table;
        final String idColumn;
        final String logIdKey;
        final String listKey;
        final boolean mutual;
        final String duplicateError;

        Kind(String table, String idColumn, String logIdKey, String listKey, boolean mutual, String duplicateError) {
            this.table = table;
            this.idColumn = idColumn;
            this.logIdKey = logIdKey;
            this.listKey = listKey;
            this.mutual = mutual;
            this.duplicateError = duplicateError;
        }
    }

    private static final Kind CONTACTS = new Kind("MyContactExchanges", "myContactExchangeId", "contactExchangeLogId",
            "contactExchanges", true, "You have already exchanged contacts with %s.");
    private static final Kind LEADS = new Kind("MyLeadGenerations", "myLeadGenerationId", "leadGenerationLogId",
            "leadGenerations", false, "%s is already one of your leads.");

    /** [token, "since"] → {listKey: [log], vintageTimestamp}: the caller's rows changed after since. */
    private static JsonElement getLogs(EventStore store, RpcMethods.Call call, Kind kind) throws RpcMethods.RpcException {
        String me = me(call);
        EventStore.App app = call.app();
        long since = call.number(1);
        long vintage = since;
        JsonArray logs = new JsonArray();
        synchronized (store) {
            for (EventStore.Row row : app.userRows) {
                if (kind.table.equals(row.table) && me.equals(EventStore.str(row.values, "attendeeId", ""))) {
                    vintage = Math.max(vintage, row.timestamp);
                    if (row.timestamp > since) {
                        logs.add(toLog(row.values, kind));
                    }
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add(kind.listKey, logs);
        result.addProperty("vintageTimestamp", String.valueOf(vintage));
        return result;
    }

    private static JsonObject toLog(JsonObject row, Kind kind) {
        JsonObject log = new JsonObject();
        log.addProperty(kind.logIdKey, EventStore.str(row, kind.idColumn, ""));
        log.addProperty("requesteeIdentifier", EventStore.str(row, "requesteeAttendeeId", ""));
        log.addProperty("requesterIdentifier", EventStore.str(row, "attendeeId", ""));
        log.addProperty("note", EventStore.str(row, "note", ""));
        log.addProperty("qmActive", EventStore.str(row, "qmActive", "1"));
        return log;
    }

    private static JsonObject findLog(EventStore store, EventStore.App app, Kind kind, String column, String value, String requester) {
        synchronized (store) {
            for (EventStore.Row row : app.userRows) {
                if (kind.table.equals(row.table) && value.equals(EventStore.str(row.values, column, ""))
                        && (requester == null || requester.equals(EventStore.str(row.values, "attendeeId", "")))
                        && "1".equals(EventStore.str(row.values, "qmActive", "1"))) {
                    return row.values.deepCopy();
                }
            }
        }
        return null;
    }

    /**
     * [token, code, note] → {attendeeId}: the attendee whose PIN (Attendees.pinId, case ignored)
     * is the code. Refused: an unknown code, the caller's own code, an attendee already exchanged
     * with; a lead only for a caller allowed to generate leads (allowLeadGeneration). The app shows
     * the error text as it is.
     */
    private static JsonElement exchange(EventStore store, RpcMethods.Call call, Kind kind) throws RpcMethods.RpcException {
        String me = me(call);
        EventStore.App app = call.app();
        String code = call.string(1).trim();
        JsonObject caller = store.findAttendee(app, me);
        if (kind == LEADS && caller != null && "0".equals(EventStore.str(caller, "allowLeadGeneration", "1"))) {
            throw new RpcMethods.RpcException("You are not allowed to generate leads.");
        }
        JsonObject other = null;
        synchronized (store) {
            for (List<EventStore.Row> rows : app.rowsByLocale.values()) {
                for (EventStore.Row row : rows) {
                    if (other == null && "Attendees".equals(row.table) && !code.isEmpty()
                            && code.equalsIgnoreCase(EventStore.str(row.values, "pinId", ""))) {
                        other = row.values;
                    }
                }
            }
        }
        if (other == null) {
            throw new RpcMethods.RpcException("The code is not valid.");
        }
        String otherId = EventStore.str(other, "attendeeId", "");
        if (otherId.equals(me)) {
            throw new RpcMethods.RpcException("That is your own code.");
        }
        if (findLog(store, app, kind, "requesteeAttendeeId", otherId, me) != null) {
            throw new RpcMethods.RpcException(String.format(kind.duplicateError, fullName(other)));
        }
        addLog(store, app, kind, me, otherId, call.string(2));
        if (kind.mutual && findLog(store, app, kind, "requesteeAttendeeId", me, otherId) == null) {
            addLog(store, app, kind, otherId, me, "");
        }
        JsonObject result = new JsonObject();
        result.addProperty("attendeeId", otherId);
        return result;
    }

    private static void addLog(EventStore store, EventStore.App app, Kind kind, String requester, String requestee, String note) {
        JsonObject row = new JsonObject();
        row.addProperty(kind.idColumn, requestee + requester);
        row.addProperty("requesteeAttendeeId", requestee);
        row.addProperty("attendeeId", requester);
        row.addProperty("note", note);
        row.addProperty("qmActive", "1");
        store.changeRow(app, null, true, kind.table, row);
    }

    /** [token, logId, note]: changes the note of one of the caller's logs. */
    private static JsonElement editNote(EventStore store, RpcMethods.Call call, Kind kind) throws RpcMethods.RpcException {
        String me = me(call);
        EventStore.App app = call.app();
        JsonObject row = findLog(store, app, kind, kind.idColumn, call.string(1), me);
        if (row == null) {
            throw new RpcMethods.RpcException("No such entry.");
        }
        row.addProperty("note", call.string(2));
        store.changeRow(app, null, true, kind.table, row);
        return new JsonObject();
    }
}
