// Stand-in for the event platform's backend: the RPC methods of one feature area.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * My Schedule, session Q&A, session check-in and quick meetings. The schedule entries, check-ins,
 * meetings and invitations are the app's user rows (MySchedules, MySessionCheckIns, Meetings,
 * AttendeeMeetingLinks), so data updates carry them too; questions go to the "questions" record.
 * params[0] is always the token; every method but submitPost needs a logged-in attendee.
 */
final class ScheduleMethods {

    private ScheduleMethods() {
    }

    static void register(RpcMethods methods, EventStore store) {
        methods.register("getMySchedule", call -> changedSince(store, call, "MySchedules", "mySchedules"));
        methods.register("addToMySchedule", call -> addToMySchedule(store, call));
        methods.register("deleteFromMySchedule", call -> deleteFromMySchedule(store, call));
        methods.register("submitPost", call -> submitPost(store, call));
        methods.register("getCheckedInEvents", call -> changedSince(store, call, "MySessionCheckIns", "checkins"));
        methods.register("sessionCheckIn", call -> sessionCheckIn(store, call));
        methods.register("getMeetings", call -> getMeetings(store, call));
        methods.register("createMeeting", call -> createMeeting(store, call));
        methods.register("editMeeting", call -> editMeeting(store, call));
        methods.register("respondToMeeting", call -> respondToMeeting(store, call));
        methods.register("ownerHasReadMeetingResponse", call -> ownerHasReadMeetingResponse(store, call));
    }

    private static String attendee(RpcMethods.Call call) throws RpcMethods.RpcException {
        if (call.attendeeId() == null) {
            throw new RpcMethods.RpcException("ALERT_LOGIN_REQUIRED_MESSAGE");
        }
        return call.attendeeId();
    }

    /** The user rows of a table whose column has the value (any value when column is null). */
    private static List<EventStore.Row> userRows(EventStore store, EventStore.App app, String table, String column, String value) {
        List<EventStore.Row> rows = new ArrayList<EventStore.Row>();
        synchronized (store) {
            for (EventStore.Row row : app.userRows) {
                if (row.table.equals(table) && (column == null || value.equals(EventStore.str(row.values, column, "")))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** The content row of the app's first locale whose column has the value, or null. */
    private static JsonObject contentRow(EventStore store, EventStore.App app, String table, String column, String value) {
        synchronized (store) {
            List<EventStore.Row> rows = app.rowsByLocale.get(app.getDefaultLocale());
            for (EventStore.Row row : rows == null ? new ArrayList<EventStore.Row>() : rows) {
                if (row.table.equals(table) && value.equalsIgnoreCase(EventStore.str(row.values, column, ""))
                        && !"0".equals(EventStore.str(row.values, "qmActive", "1"))) {
                    return row.values.deepCopy();
                }
            }
        }
        return null;
    }

    /** prefix + a number no row of the table has as its id yet. */
    private static String newId(EventStore store, EventStore.App app, String prefix, String table) {
        String idColumn = Character.toLowerCase(table.charAt(0)) + table.substring(1, table.length() - 1) + "Id";
        int number = userRows(store, app, table, null, null).size() + 1;
        while (!userRows(store, app, table, idColumn, prefix + number).isEmpty()) {
            number++;
        }
        return prefix + number;
    }

    private static JsonObject save(EventStore store, EventStore.App app, String table, JsonObject row) {
        store.changeRow(app, null, true, table, row);
        return row;
    }

    private static JsonObject result(String key, JsonElement value) {
        JsonObject result = new JsonObject();
        result.add(key, value);
        return result;
    }

    /** [token, "since"] → {key: [the attendee's rows of the table changed after since], vintageTimestamp}. */
    private static JsonElement changedSince(EventStore store, RpcMethods.Call call, String table, String key) throws RpcMethods.RpcException {
        String me = attendee(call);
        long since = call.number(1);
        long newest = since;
        JsonArray rows = new JsonArray();
        for (EventStore.Row row : userRows(store, call.app(), table, "attendeeId", me)) {
            if (row.timestamp > since) {
                JsonObject copy = row.values.deepCopy();
                if (copy.has("mySessionCheckInId")) {
                    // the app reads a check-in's id under this name
                    copy.addProperty("sessionCheckInId", EventStore.str(copy, "mySessionCheckInId", ""));
                }
                rows.add(copy);
            }
            newest = Math.max(newest, row.timestamp);
        }
        JsonObject result = result(key, rows);
        result.addProperty("vintageTimestamp", "" + newest);
        return result;
    }

    // ---- My Schedule ----

    /** [token, eventId] → {mySchedule}: a new entry, or the attendee's earlier one made active again. */
    private static JsonElement addToMySchedule(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        String me = attendee(call);
        JsonObject event = contentRow(store, call.app(), "Events", "eventId", call.string(1));
        if (event == null) {
            throw new RpcMethods.RpcException("No event " + call.string(1));
        }
        JsonObject entry = null;
        for (EventStore.Row row : userRows(store, call.app(), "MySchedules", "attendeeId", me)) {
            if (call.string(1).equals(EventStore.str(row.values, "objectId", "")) && "Events".equals(EventStore.str(row.values, "objectType", ""))) {
                entry = row.values.deepCopy();
            }
        }
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("myScheduleId", newId(store, call.app(), "ms-", "MySchedules"));
            entry.addProperty("objectId", call.string(1));
            entry.addProperty("objectType", "Events");
            entry.addProperty("attendeeId", me);
        }
        entry.addProperty("date", EventStore.str(event, "eventDate", ""));
        entry.addProperty("userAdded", "1");
        entry.addProperty("qmActive", "1");
        return result("mySchedule", save(store, call.app(), "MySchedules", entry));
    }

    /** [token, myScheduleId]: the attendee's entry becomes inactive; entries the organiser added stay. */
    private static JsonElement deleteFromMySchedule(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        String me = attendee(call);
        for (EventStore.Row row : userRows(store, call.app(), "MySchedules", "myScheduleId", call.string(1))) {
            if (me.equals(EventStore.str(row.values, "attendeeId", ""))) {
                if ("0".equals(EventStore.str(row.values, "userAdded", "1"))) {
                    throw new RpcMethods.RpcException("ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE");
                }
                JsonObject entry = row.values.deepCopy();
                entry.addProperty("qmActive", "0");
                return result("mySchedule", save(store, call.app(), "MySchedules", entry));
            }
        }
        throw new RpcMethods.RpcException("No schedule entry " + call.string(1));
    }

    // ---- session Q&A and check-in ----

    /** [token, comments, eventId]: a question for the session, kept in the "questions" record. */
    private static JsonElement submitPost(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        if (call.string(1).trim().isEmpty()) {
            throw new RpcMethods.RpcException("ALERT_QA_EMPTY_MESSAGE");
        }
        if (!call.string(2).isEmpty() && contentRow(store, call.app(), "Events", "eventId", call.string(2)) == null) {
            throw new RpcMethods.RpcException("No event " + call.string(2));
        }
        JsonObject question = new JsonObject();
        question.addProperty("appId", call.app().getAppId());
        question.addProperty("attendeeId", call.attendeeId() == null ? "" : call.attendeeId());
        question.addProperty("eventId", call.string(2));
        question.addProperty("comments", call.string(1));
        return store.record("questions", question);
    }

    /** [token, code] → {eventId} of the session whose check-in code it is (ignoring case). */
    private static JsonElement sessionCheckIn(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        String me = attendee(call);
        String code = call.string(1).trim();
        JsonObject event = code.isEmpty() ? null : contentRow(store, call.app(), "Events", "checkInCode", code);
        if (event == null) {
            throw new RpcMethods.RpcException("No event found that corresponds to the checkin code");
        }
        String eventId = EventStore.str(event, "eventId", "");
        for (EventStore.Row row : userRows(store, call.app(), "MySessionCheckIns", "attendeeId", me)) {
            if (eventId.equals(EventStore.str(row.values, "eventId", "")) && "1".equals(EventStore.str(row.values, "qmActive", "1"))) {
                throw new RpcMethods.RpcException("You have already checked in");
            }
        }
        JsonObject checkIn = new JsonObject();
        checkIn.addProperty("mySessionCheckInId", newId(store, call.app(), "sci-", "MySessionCheckIns"));
        checkIn.addProperty("eventId", eventId);
        checkIn.addProperty("attendeeId", me);
        checkIn.addProperty("qmActive", "1");
        save(store, call.app(), "MySessionCheckIns", checkIn);
        JsonObject result = new JsonObject();
        result.addProperty("eventId", eventId);
        return result;
    }

    // ---- quick meetings ----

    private static JsonObject meeting(EventStore store, EventStore.App app, String meetingId) throws RpcMethods.RpcException {
        List<EventStore.Row> rows = userRows(store, app, "Meetings", "meetingId", meetingId);
        if (rows.isEmpty()) {
            throw new RpcMethods.RpcException("No meeting " + meetingId);
        }
        return rows.get(0).values.deepCopy();
    }

    private static JsonObject link(EventStore store, EventStore.App app, String meetingId, String attendeeId) throws RpcMethods.RpcException {
        for (EventStore.Row row : userRows(store, app, "AttendeeMeetingLinks", "meetingId", meetingId)) {
            if (attendeeId.equals(EventStore.str(row.values, "attendeeId", ""))) {
                return row.values.deepCopy();
            }
        }
        throw new RpcMethods.RpcException("No invitation of " + attendeeId + " to " + meetingId);
    }

    /**
     * [token, "since"] → {meetings, attendeeMeetingLinks, vintageTimestamp}: the meetings the
     * attendee owns or is invited to and their invitations, those changed after since.
     */
    private static JsonElement getMeetings(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        String me = attendee(call);
        long since = call.number(1);
        long newest = since;
        JsonArray meetings = new JsonArray();
        JsonArray links = new JsonArray();
        for (EventStore.Row meeting : userRows(store, call.app(), "Meetings", null, null)) {
            String meetingId = EventStore.str(meeting.values, "meetingId", "");
            List<EventStore.Row> meetingLinks = userRows(store, call.app(), "AttendeeMeetingLinks", "meetingId", meetingId);
            boolean owner = me.equals(EventStore.str(meeting.values, "attendeeId", ""));
            boolean invited = false;
            for (EventStore.Row link : meetingLinks) {
                invited |= me.equals(EventStore.str(link.values, "attendeeId", ""));
            }
            if (!owner && !invited) {
                continue;
            }
            if (meeting.timestamp > since) {
                meetings.add(meeting.values.deepCopy());
            }
            newest = Math.max(newest, meeting.timestamp);
            for (EventStore.Row link : meetingLinks) {
                if (link.timestamp > since) {
                    links.add(link.values.deepCopy());
                }
                newest = Math.max(newest, link.timestamp);
            }
        }
        JsonObject result = result("meetings", meetings);
        result.add("attendeeMeetingLinks", links);
        result.addProperty("vintageTimestamp", "" + newest);
        return result;
    }

    /**
     * [token, title, description, location, meetingDate, startSec, endSec, status, meetingType,
     * ownerId, [inviteeIds]] → {meeting, attendeeMeetingLinks}: the meeting and a pending
     * invitation for each invitee.
     */
    private static JsonElement createMeeting(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        String me = attendee(call);
        JsonArray invitees = call.params.size() > 10 && call.params.get(10).isJsonArray() ? call.params.get(10).getAsJsonArray() : new JsonArray();
        if (call.string(1).trim().isEmpty() || invitees.size() == 0) {
            throw new RpcMethods.RpcException("A meeting needs a title and invitees");
        }
        if (call.number(6) <= call.number(5)) {
            throw new RpcMethods.RpcException("A meeting must end after it starts");
        }
        JsonObject meeting = new JsonObject();
        meeting.addProperty("meetingId", newId(store, call.app(), "mt-", "Meetings"));
        String[] columns = {"title", "description", "location", "meetingDate"};
        for (int i = 0; i < columns.length; i++) {
            meeting.addProperty(columns[i], call.string(i + 1));
        }
        meeting.addProperty("startTime", call.number(5));
        meeting.addProperty("endTime", call.number(6));
        meeting.addProperty("attendeeId", me);
        meeting.addProperty("status", call.string(7).isEmpty() ? "Activated" : call.string(7));
        meeting.addProperty("meetingType", call.string(8));
        meeting.addProperty("qmActive", "1");
        save(store, call.app(), "Meetings", meeting);
        JsonArray links = new JsonArray();
        for (JsonElement invitee : invitees) {
            JsonObject link = new JsonObject();
            link.addProperty("attendeeMeetingLinkId", newId(store, call.app(), "aml-", "AttendeeMeetingLinks"));
            link.addProperty("meetingId", EventStore.str(meeting, "meetingId", ""));
            link.addProperty("attendeeId", invitee.getAsString());
            link.addProperty("status", "Pending");
            link.addProperty("response", "");
            link.addProperty("ownerHasViewedResponse", "0");
            link.addProperty("qmActive", "1");
            links.add(save(store, call.app(), "AttendeeMeetingLinks", link));
        }
        JsonObject result = result("meeting", meeting);
        result.add("attendeeMeetingLinks", links);
        return result;
    }

    /**
     * [token, meetingId, status, attendeeId] → {meeting, attendeeMeetingLinks}: the owner changes
     * the meeting's status; cancelling turns accepted invitations into CancelPending.
     */
    private static JsonElement editMeeting(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        String me = attendee(call);
        JsonObject meeting = meeting(store, call.app(), call.string(1));
        if (!me.equals(EventStore.str(meeting, "attendeeId", ""))) {
            throw new RpcMethods.RpcException("Only the owner can change the meeting");
        }
        meeting.addProperty("status", call.string(2));
        save(store, call.app(), "Meetings", meeting);
        JsonArray links = new JsonArray();
        if ("Cancelled".equals(call.string(2))) {
            for (EventStore.Row row : userRows(store, call.app(), "AttendeeMeetingLinks", "meetingId", call.string(1))) {
                if ("Accepted".equals(EventStore.str(row.values, "status", ""))) {
                    JsonObject link = row.values.deepCopy();
                    link.addProperty("status", "CancelPending");
                    links.add(save(store, call.app(), "AttendeeMeetingLinks", link));
                }
            }
        }
        JsonObject result = result("meeting", meeting);
        result.add("attendeeMeetingLinks", links);
        return result;
    }

    /** [token, meetingId, Accepted|Declined, response] → {attendeeMeetingLink}: the invitee's answer. */
    private static JsonElement respondToMeeting(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        String me = attendee(call);
        if (!"Accepted".equals(call.string(2)) && !"Declined".equals(call.string(2))) {
            throw new RpcMethods.RpcException("Unknown answer " + call.string(2));
        }
        if (!"Activated".equals(EventStore.str(meeting(store, call.app(), call.string(1)), "status", ""))) {
            throw new RpcMethods.RpcException("The meeting was cancelled");
        }
        JsonObject link = link(store, call.app(), call.string(1), me);
        link.addProperty("status", call.string(2));
        link.addProperty("response", call.string(3));
        link.addProperty("ownerHasViewedResponse", "0");
        return result("attendeeMeetingLink", save(store, call.app(), "AttendeeMeetingLinks", link));
    }

    /** [token, meetingId, inviteeId, "1"]: the owner has seen the invitee's answer. */
    private static JsonElement ownerHasReadMeetingResponse(EventStore store, RpcMethods.Call call) throws RpcMethods.RpcException {
        String me = attendee(call);
        if (!me.equals(EventStore.str(meeting(store, call.app(), call.string(1)), "attendeeId", ""))) {
            throw new RpcMethods.RpcException("Only the owner reads the answers");
        }
        JsonObject link = link(store, call.app(), call.string(1), call.string(2));
        link.addProperty("ownerHasViewedResponse", call.string(3));
        return result("attendeeMeetingLink", save(store, call.app(), "AttendeeMeetingLinks", link));
    }
}
