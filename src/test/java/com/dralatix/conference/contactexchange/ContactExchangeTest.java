/*
 * Robolectric tests of contact exchange by PIN and by scanned QR code, checked both through the
 * app's toasts and through what the server's EventStore holds. serverExchanges reads an attendee's
 * user tables straight from the store, so a test can see whether an exchange reached the server
 * for either side. The first three tests start from the DevConf journey. The last one downloads a
 * second event from the startup flow, logs in there, and checks that an exchange in that event
 * leaves no server rows.
 */
package com.dralatix.conference.contactexchange;

import com.dralatix.conference.start.AppStartupFlowActivity;
import com.dralatix.core.QMContext;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInScanner;
import com.dralatix.host.StandInServer;
import com.dralatix.snap.QuickEventDownloadStateManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.EventStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactExchangeTest {

    @Rule
    public StandInServer server = new StandInServer();

    /** "requester>requestee" of every contact exchange the server holds for the attendee. */
    private List<String> serverExchanges(String appId, String attendeeId) {
        EventStore store = server.get().getStore();
        // Every call passes the same "en_US", 0 and true arguments and keeps only the userTables
        // object of the result.
        JsonObject tables = store.getData(store.getApp(appId), "en_US", 0, attendeeId, true).getAsJsonObject("userTables");
        List<String> exchanges = new ArrayList<>();
        // An attendee without a MyContactExchanges table loops over an empty array, so the method
        // returns an empty list and a count of 0 can be asserted.
        for (JsonElement row : tables.has("MyContactExchanges") ? tables.getAsJsonArray("MyContactExchanges") : new JsonArray()) {
            // Each row is written as requester>requestee. For example, att-1 exchanging with att-2
            // gives "att-1>att-2".
            exchanges.add(row.getAsJsonObject().get("attendeeId").getAsString() + ">" + row.getAsJsonObject().get("requesteeAttendeeId").getAsString());
        }
        return exchanges;
    }

    @Test
    @Config(qualifiers = "h800dp") // a screen tall enough to show both contacts
    public void exchangingByPinListsTheContactOnBothSides() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Contact Exchange");
        assertTrue(host.describe(), host.describe().contains("Your PIN: A1111"));
        assertTrue(host.describe(), host.describe().contains("Carla Diaz"));
        // The PIN is typed in lowercase while the app shows its own PIN as A1111. The toast shows
        // "b2222" still matches Bob Chen.
        host.type("Enter PIN code", "b2222");
        host.tap("Submit");
        assertEquals("You exchanged contacts with Bob Chen.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.describe(), host.describe().contains("Bob Chen"));
        assertTrue(host.describe(), host.describe().contains("Carla Diaz"));
        // The exchange is stored once for each side: att-1 gets att-1>att-2 and att-2 gets
        // att-2>att-1.
        assertTrue(serverExchanges("event1", "att-1").contains("att-1>att-2"));
        assertTrue(serverExchanges("event1", "att-2").contains("att-2>att-1"));
    }

    @Test
    public void exchangingByQrCode() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Contact Exchange");
        // The scanner must be installed before the tap, so that the scan returns "B2222" and the
        // app treats it like a typed PIN.
        StandInScanner.install("B2222");
        host.tap("Scan QR code");
        assertEquals("You exchanged contacts with Bob Chen.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.describe(), host.describe().contains("Bob Chen"));
    }

    @Test
    public void aWrongOwnRepeatedOrEmptyPinIsRefused() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Contact Exchange");
        // The four refusals come in order: an unknown code, the user's own code (entered in
        // lowercase), a code already exchanged (Carla Diaz, listed before any exchange), and an
        // empty field. Each one has its own toast.
        host.type("Enter PIN code", "Z9999");
        host.tap("Submit");
        assertEquals("The code is not valid.", ShadowToast.getTextOfLatestToast());
        host.type("Enter PIN code", "a1111");
        host.tap("Submit");
        assertEquals("That is your own code.", ShadowToast.getTextOfLatestToast());
        host.type("Enter PIN code", "C3333");
        host.tap("Submit");
        assertEquals("You have already exchanged contacts with Carla Diaz.", ShadowToast.getTextOfLatestToast());
        host.type("Enter PIN code", "");
        host.tap("Submit");
        assertEquals("Please enter a code.", ShadowToast.getTextOfLatestToast());
        // The refused PINs added no rows. The single row is the exchange att-1 already had.
        assertEquals(1, serverExchanges("event1", "att-1").size());
    }

    @Test
    public void withoutServerSyncTheExchangeStaysOnTheDevice() throws Exception {
        // A bare host launched on the startup activity is used here instead of a journey, because
        // event2 must first be found, unlocked with its password and downloaded.
        AppHost host = new AppHost();
        host.launch(AppStartupFlowActivity.class);
        host.tap("Find");
        host.tapInRow("Partner Summit 2027", "Download");
        host.type("Password", "summit2026");
        host.tap("Add event");
        // The test blocks until the download state manager reports event2 ready. Tapping the event
        // before then would open it without its data.
        host.waitUntil("the download", () -> new QuickEventDownloadStateManager(
                RuntimeEnvironment.getApplication()).isReady(new QMContext("event2")));
        host.tap("Partner Summit 2027");
        host.tap("Contact Exchange");
        // The Contact Exchange screen offers Login. After logging in, Contact Exchange is tapped
        // again to reach the PIN screen as Carla.
        host.tap("Login");
        host.type("Email", "carla@example.com");
        host.type("Password", "carla-pass");
        host.tap("Log in");
        host.tap("Contact Exchange");
        assertTrue(host.describe(), host.describe().contains("Your PIN: P1"));
        host.type("Enter PIN code", "P9");
        host.tap("Submit");
        assertEquals("The code is not valid.", ShadowToast.getTextOfLatestToast());
        host.type("Enter PIN code", "P2");
        host.tap("Submit");
        assertEquals("You exchanged contacts with Hugo Bernard.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.describe(), host.describe().contains("Hugo Bernard"));
        // Hugo Bernard is listed on the device, yet the server holds no exchange rows for p-1 in
        // event2.
        assertEquals(0, serverExchanges("event2", "p-1").size());
    }
}
