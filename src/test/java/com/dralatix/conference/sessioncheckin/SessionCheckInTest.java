/*
 * Checks session check-in by PIN and by scanned QR code against the StandInServer, reading results
 * both on screen and from the server. checkedIn pulls the MySessionCheckIns rows of attendee att-1
 * in event1 from the server store, so each test compares the screen with what the server recorded.
 * Before any test acts, the workshop (ev-2) is already checked in. That is why counts go from 1 to
 * 2, and why a code for that session is refused as repeated.
 */
package com.dralatix.conference.sessioncheckin;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseManagerImpl;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInScanner;
import com.dralatix.host.StandInServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.EventStore;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionCheckInTest {

    @Rule
    public final StandInServer server = new StandInServer();

    /** The sessions Alice is checked in to, on the server. */
    private List<String> checkedIn() {
        EventStore store = server.get().getStore();
        JsonObject tables = store.getData(store.getApp("event1"), "en_US", 0, "att-1", true).getAsJsonObject("userTables");
        List<String> eventIds = new ArrayList<>();
        // A missing table is replaced by an empty JsonArray, so the result is an empty list rather
        // than an exception.
        for (JsonElement row : tables.has("MySessionCheckIns") ? tables.getAsJsonArray("MySessionCheckIns") : new com.google.gson.JsonArray()) {
            eventIds.add(row.getAsJsonObject().get("eventId").getAsString());
        }
        return eventIds;
    }

    @Test
    public void checkingInByPinAddsTheSessionToTheAttendedList() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Session Check-In");
        // the attended list comes from the server
        assertTrue(host.describe(), host.describe().contains("Offline-first workshop"));
        assertFalse(host.describe(), host.describe().contains("Opening keynote"));
        // The PIN is typed as key1 here, and the QR test scans KEY1; both must lead to ev-1.
        host.type("Enter PIN code", "key1");
        host.tap("Submit");
        // The check-in finishes asynchronously, so the test polls the screen instead of asserting
        // right away.
        host.waitUntil("the new check-in in the list", () -> host.describe().contains("Opening keynote"));
        assertEquals("Checked in to Opening keynote", ShadowToast.getTextOfLatestToast());
        // The seeded workshop check-in plus the new keynote one.
        assertEquals(2, checkedIn().size());
        assertTrue(checkedIn().contains("ev-1"));
    }

    @Test
    public void checkingInByQrCode() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Session Check-In");
        // The scanner is installed before the tap, so the scan returns KEY1.
        StandInScanner.install("KEY1");
        host.tap("Scan QR code");
        host.waitUntil("the new check-in in the list", () -> host.describe().contains("Opening keynote"));
        assertTrue(checkedIn().contains("ev-1"));
    }

    @Test
    public void aWrongOrRepeatedPinIsRefused() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Session Check-In");
        // Three refusals follow, in order: an unknown code, a code for the session already
        // attended, and an empty code. None may add a row, so the server count stays at the seeded
        // 1.
        host.type("Enter PIN code", "NOPE");
        host.tap("Submit");
        assertEquals("The code is not valid.", ShadowToast.getTextOfLatestToast());
        host.type("Enter PIN code", "WS2");
        host.tap("Submit");
        assertEquals("You have already checked in to this session.", ShadowToast.getTextOfLatestToast());
        host.type("Enter PIN code", "");
        host.tap("Submit");
        assertEquals("Please enter a code.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, checkedIn().size());
    }

    @Test
    public void aCheckInUndoneAndRedoneOnTheServerStaysOneRow() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Session Check-In");
        // First marks the seeded row sci-1 inactive ("0") on the server, then active again ("1").
        // After each change, leaving and reopening the screen reloads the list, and the workshop
        // must show only when the row is active.
        for (String active : new String[]{"0", "1"}) {
            AppHost.admin("/admin/change", "{\"appId\":\"event1\",\"userTable\":true,\"table\":\"MySessionCheckIns\","
                    + "\"row\":{\"mySessionCheckInId\":\"sci-1\",\"qmActive\":\"" + active + "\"}}");
            host.back();
            host.tap("Session Check-In");
            assertEquals(host.describe(), "1".equals(active), host.describe().contains("Offline-first workshop"));
        }
        // the sync brings the inactive row back to life instead of adding a second one
        Cursor rows = new QMDatabaseQuery(QMDatabaseManagerImpl.getInstance(RuntimeEnvironment.getApplication()),
                new QMDBContext("event1", "en_US"), "UserInfoDB")
                .setSelect("qmActive").setFrom("MySessionCheckIns").setWhereClause("eventId", "ev-2").execute();
        assertEquals(1, rows.getCount());
        rows.close();
    }
}
