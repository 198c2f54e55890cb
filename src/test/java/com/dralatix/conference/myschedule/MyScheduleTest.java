/*
 * Robolectric tests check the personal session schedule against the server: a row written into the
 * server's store appears once the list is opened, adds and removes made from session details reach
 * the server, and a session the organiser added can't be removed from the list. serverEntry reads
 * the attendee's schedule rows from the server's event store, so the assertions check what was
 * synced as well as what is on screen.
 */
package com.dralatix.conference.myschedule;

import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.EventStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyScheduleTest {

    @Rule
    public final StandInServer server = new StandInServer();

    /** Alice's MySchedules row of the event on the server ("" when none, else its qmActive). */
    private String serverEntry(String eventId) {
        // Builds the data update the store holds for the attendee, then scans its userTables.
        EventStore store = server.get().getStore();
        JsonObject data = store.getData(store.getApp("event1"), "en_US", 0, "att-1", true);
        String state = "";
        // If the table is absent there are no schedule rows, and the result stays "".
        if (data.getAsJsonObject("userTables").has("MySchedules")) {
            for (com.google.gson.JsonElement row : data.getAsJsonObject("userTables").getAsJsonArray("MySchedules")) {
                // There is no break, so when several rows share the session id the last one's
                // qmActive wins.
                if (eventId.equals(row.getAsJsonObject().get("objectId").getAsString())) {
                    state = row.getAsJsonObject().get("qmActive").getAsString();
                }
            }
        }
        return state;
    }

    @Test
    public void mySessionsAreListedAndSyncedFromTheServer() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        // the organiser adds a session to Alice's schedule on the server; the sync brings it
        JsonObject row = new JsonObject();
        row.addProperty("myScheduleId", "ms-pushed");
        row.addProperty("objectId", "ev-2");
        row.addProperty("objectType", "Events");
        row.addProperty("attendeeId", "att-1");
        row.addProperty("date", "2027-06-11");
        row.addProperty("userAdded", "0");
        row.addProperty("qmActive", "1");
        // Writes the row straight into the server's store, outside the app, so only a sync can
        // bring it to the device.
        server.get().getStore().changeRow(server.get().getStore().getApp("event1"), null, true, "MySchedules", row);
        // opening the list syncs it with the server
        host.tap("My Schedule");
        String list = host.describe();
        // All three sessions must be listed, including the one written on the server.
        assertTrue(list, list.contains("Opening keynote") && list.contains("Offline-first workshop") && list.contains("Closing panel"));
    }

    @Test
    public void theLoginBringsMyScheduleToTheSessionDetails() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Agenda");
        host.tap("Opening keynote");
        // The keynote is already on this attendee's schedule, so the menu offers Remove at once;
        // the test only checks the question and does not confirm it.
        host.menu("Remove from My Schedule");
        assertTrue(host.describe(), host.describe().contains("Remove this item from My Schedule?"));
    }

    @Test
    public void addAndRemoveFromEventDetailsAreSentToTheServer() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Agenda");
        host.tap("Fri, Jun 11");
        host.tap("Offline-first workshop");
        host.menu("Add to My Schedule");
        assertTrue(host.describe(), host.describe().contains("Add this item to My Schedule?"));
        host.tap("Yes");
        // The confirmed add makes the server row active.
        assertEquals("1", serverEntry("ev-2"));
        host.menu("Remove from My Schedule");
        assertTrue(host.describe(), host.describe().contains("Remove this item from My Schedule?"));
        host.tap("Yes");
        // The removal sets the same server row to 0; "" would mean the row had disappeared.
        assertEquals("0", serverEntry("ev-2"));
        host.back();
        host.back();
        host.tap("My Schedule");
        // The inactive session is left out of the list.
        assertFalse(host.describe(), host.describe().contains("Offline-first workshop"));
    }

    @Test
    public void aSessionIsRemovedFromTheListButNotOneTheOrganiserAdded() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("My Schedule");
        host.longTap("Closing panel");
        host.tap("Remove");
        // The removal is refused with a toast, and the server row stays active.
        assertEquals("The organiser added this session: it can't be removed.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", serverEntry("ev-3"));
        host.longTap("Opening keynote");
        host.tap("Remove");
        // A session the user added is removed: its server row goes to 0 and it leaves the list,
        // while the refused session stays.
        assertEquals("0", serverEntry("ev-1"));
        assertFalse(host.describe(), host.describe().contains("Opening keynote"));
        assertTrue(host.describe(), host.describe().contains("Closing panel"));
    }
}
