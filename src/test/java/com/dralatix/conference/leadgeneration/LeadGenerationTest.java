/*
 * Checks lead collection for Alice. A PIN or scanned code adds an attendee as a lead, and a note
 * on the lead is saved to the server. The same attendee cannot be added twice, whatever the case
 * of the PIN. An attendee without lead access, such as Bob, is shown a refusal dialog. serverLeads
 * reads Alice's MyLeadGenerations user table from the server store, so each test checks the app's
 * screen and the server's copy together.
 */
package com.dralatix.conference.leadgeneration;

import com.dralatix.conference.leadgeneration.view.details.LeadGenerationNotesActivity;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInScanner;
import com.dralatix.host.StandInServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.server.EventStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LeadGenerationTest {

    @Rule
    public StandInServer server = new StandInServer();

    /** Alice's leads on the server: lead attendee id to note. */
    private Map<String, String> serverLeads() {
        EventStore store = server.get().getStore();
        JsonObject tables = store.getData(store.getApp("event1"), "en_US", 0, "att-1", true).getAsJsonObject("userTables");
        Map<String, String> leads = new HashMap<>();
        for (JsonElement row : tables.has("MyLeadGenerations") ? tables.getAsJsonArray("MyLeadGenerations") : new JsonArray()) {
            leads.put(row.getAsJsonObject().get("requesteeAttendeeId").getAsString(), row.getAsJsonObject().get("note").getAsString());
        }
        return leads;
    }

    @Test
    public void aLeadByPinIsListedAndItsNoteSavedToTheServer() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Leads");
        assertTrue(host.describe(), host.describe().contains("No leads yet"));
        host.type("Enter PIN code", "C3333");
        host.tap("Submit");
        // The latest toast must be the exact success message for Carla, whose PIN is C3333.
        assertEquals("Carla Diaz added to your leads.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.describe(), host.describe().contains("Carla Diaz"));
        host.tapInRow("Carla Diaz", "Notes");
        assertTrue(host.describe(), host.top() instanceof LeadGenerationNotesActivity);
        host.type("Notes", "Wants a demo in June");
        host.menu("Save");
        assertEquals("Wants a demo in June", serverLeads().get("att-3"));
        // Saving a note must not also trigger the profile-saved toast.
        assertFalse(ShadowToast.showedToast("Your profile is saved."));
    }

    @Test
    public void aLeadByQrCode() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Leads");
        // The scanner is primed with Bob's code before the scan is tapped, so the scan returns
        // B2222.
        StandInScanner.install("B2222");
        host.tap("Scan QR code");
        assertTrue(host.describe(), host.describe().contains("Bob Chen"));
        assertTrue(serverLeads().containsKey("att-2"));
    }

    @Test
    public void aRepeatedLeadIsRefused() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Leads");
        host.type("Enter PIN code", "C3333");
        host.tap("Submit");
        // The same PIN in lower case counts as the same attendee: the app refuses it, and the
        // server still holds a single lead.
        host.type("Enter PIN code", "c3333");
        host.tap("Submit");
        assertEquals("Carla Diaz is already one of your leads.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, serverLeads().size());
    }

    @Test
    public void anAttendeeNotAllowedToGenerateLeadsIsKeptOut() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Settings");
        host.tap("Log out");
        host.type("Email", "bob@example.com");
        host.type("Password", "bob-pass");
        host.tap("Log in");
        host.tap("Leads");
        // After logging out and in as Bob, opening Leads shows the access dialog instead of the
        // list.
        assertTrue(host.describe(), host.describe().contains("+ dialog [Leads, You do not have access to Leads."));
    }
}
