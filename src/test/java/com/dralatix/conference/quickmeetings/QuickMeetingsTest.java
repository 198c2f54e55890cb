/*
 * Robolectric tests drive quick meetings. An invitee accepts or declines an invitation, and an
 * organiser creates a meeting with another attendee, sees that attendee's answer after a sync, and
 * cancels the meeting. serverRow reads what the server holds for a given attendee, so each outcome
 * is checked on the server as well as on screen. One test also edits a server row to play the
 * other attendee's answer.
 */
package com.dralatix.conference.quickmeetings;

import com.dralatix.conference.quickmeetings.view.details.MeetingResponseActivity;
import com.dralatix.conference.start.MainEventActivity;
import com.dralatix.conference.quickmeetings.view.details.NewQuickMeetingActivity;
import com.dralatix.conference.quickmeetings.view.details.QuickMeetingDetailsActivity;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.EventStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuickMeetingsTest {

    @Rule
    public final StandInServer server = new StandInServer();

    /** The server's row of a user table with the column value, as the attendee's data update carries it; null when none. */
    private JsonObject serverRow(String attendeeId, String table, String column, String value) {
        EventStore store = server.get().getStore();
        // The data update is built per attendee, so the same meeting can be checked from the
        // inviter's side and from the invitee's.
        JsonObject tables = store.getData(store.getApp("event1"), "en_US", 0, attendeeId, true).getAsJsonObject("userTables");
        if (tables.has(table)) {
            for (JsonElement row : tables.getAsJsonArray(table)) {
                // Returns the first row whose column equals the value, or null once every row has
                // been scanned.
                if (value.equals(row.getAsJsonObject().get(column).getAsString())) {
                    return row.getAsJsonObject();
                }
            }
        }
        return null;
    }

    @Test
    public void anInviteeDeclinesWithAMessage() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Meetings");
        host.tap("Invitations");
        host.tap("Coffee chat");
        assertTrue(host.describe(), host.top() instanceof MeetingResponseActivity);
        assertTrue(host.describe(), host.describe().contains("Bob Chen"));
        // The first Decline opens the message prompt; the second, inside that prompt, sends the
        // answer.
        host.tap("Decline");
        host.type("Enter a message (optional)", "I give a talk then");
        host.tap("Decline");
        // The invitee's link row to the meeting carries both the status and the message.
        JsonObject link = serverRow("att-1", "AttendeeMeetingLinks", "meetingId", "mt-1");
        assertEquals("Declined", link.get("status").getAsString());
        assertEquals("I give a talk then", link.get("response").getAsString());
    }

    @Test
    public void anInviteeAccepts() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Meetings");
        host.tap("Invitations");
        host.tap("Coffee chat");
        host.tap("Accept");
        // Accepting updates the link without asking for a message.
        assertEquals("Accepted", serverRow("att-1", "AttendeeMeetingLinks", "meetingId", "mt-1").get("status").getAsString());
        // an accepted meeting joins the schedule tab
        host.tap("My Schedule");
        assertTrue(host.describe(), host.describe().contains("Coffee chat"));
    }

    @Test
    public void aNewMeetingReachesTheServerAndItsOwnerCancelsIt() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Attendees");
        host.tap("All");
        host.tap("Bob Chen");
        host.tap("Invite to a meeting");
        assertTrue(host.describe(), host.top() instanceof NewQuickMeetingActivity);
        // The invite form opens already filled in with the chosen attendee.
        assertTrue(host.describe(), host.describe().contains("Bob Chen, "));
        host.type("Title", "Design review");
        host.type("Location", "Room 12");
        host.menu("Send");
        assertTrue(host.describe(), host.describe().contains("Your invitation has been sent."));
        // The new meeting's id is not known in advance, so it is read from the server row found by
        // title.
        JsonObject meeting = serverRow("att-1", "Meetings", "title", "Design review");
        assertEquals("Room 12", meeting.get("location").getAsString());
        String meetingId = meeting.get("meetingId").getAsString();
        // The invited attendee's link row starts as Pending.
        assertEquals("Pending", serverRow("att-2", "AttendeeMeetingLinks", "meetingId", meetingId).get("status").getAsString());
        host.tap("OK");
        // Bob accepts on his device; the meetings sync brings his answer to Alice
        JsonObject answer = serverRow("att-2", "AttendeeMeetingLinks", "meetingId", meetingId);
        // Changes the fetched row and writes it back through changeRow, outside the app, as the
        // invitee's device would.
        answer.addProperty("status", "Accepted");
        answer.addProperty("response", "See you there");
        server.get().getStore().changeRow(server.get().getStore().getApp("event1"), null, true, "AttendeeMeetingLinks", answer);
        // Backs out until the main screen, however many screens the flow has opened.
        while (!(host.top() instanceof MainEventActivity)) {
            host.back();
        }
        host.tap("Meetings");
        host.tap("Design review");
        assertTrue(host.describe(), host.top() instanceof QuickMeetingDetailsActivity);
        // After the sync, the details show the invitee with the new status and message.
        assertTrue(host.describe(), host.describe().contains("Bob Chen, Accepted, See you there"));
        host.tap("Cancel meeting");
        host.tap("Yes");
        // Cancelling updates the meeting row's status; the row is still found afterwards.
        assertEquals("Cancelled", serverRow("att-1", "Meetings", "meetingId", meetingId).get("status").getAsString());
    }
}
