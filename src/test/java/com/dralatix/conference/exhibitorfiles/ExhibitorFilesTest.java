/*
 * Robolectric tests of unlocking an exhibitor's PIN-locked documents. On DevConf, logged in, a
 * wrong PIN is refused and a right one is recorded by the server under the attendee. On Partner
 * Summit, without a login, the PIN is checked on the device: empty and wrong PINs get their toasts
 * and nothing is written to the server's exhibitorFiles records.
 */
package com.dralatix.conference.exhibitorfiles;

import com.dralatix.conference.documents.view.details.DocumentDetailsFragmentActivity;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;

import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorFilesTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void loggedInUnlockIsCheckedAndStoredByTheServer() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Exhibitors");
        host.tap("DeviceLab");
        host.type("Enter PIN code", "9999");
        host.tap("Submit");
        assertEquals("The code is not valid.", ShadowToast.getTextOfLatestToast());
        // After a wrong PIN the locked document stays hidden.
        assertFalse(host.describe(), host.describe().contains("DeviceLab price list"));

        host.type("Enter PIN code", "4321");
        host.tap("Submit");
        assertEquals("Documents unlocked.", ShadowToast.getTextOfLatestToast());
        String details = host.describe();
        // Once unlocked, the document is listed and the "(Enter PIN code)" prompt is gone.
        assertTrue(details, details.contains("DeviceLab price list") && !details.contains("(Enter PIN code)"));
        Map<String, String> filter = new HashMap<>();
        filter.put("attendeeId", "att-1");
        // Exactly one unlock row exists for att-1, and it names exdoc-2, the document that was
        // just unlocked.
        JsonArray unlocks = server.get().getStore().getRecords("exhibitorFiles", 0, filter);
        assertEquals(1, unlocks.size());
        assertEquals("exdoc-2", unlocks.get(0).getAsJsonObject().get("documentId").getAsString());

        // The unlocked document opens the shared document details screen.
        host.tap("DeviceLab price list");
        assertTrue(host.describe(), host.top() instanceof DocumentDetailsFragmentActivity);
    }

    @Test
    public void loggedOutUnlockIsCheckedLocallyAndRefusesEmptyAndWrongPins() throws Exception {
        AppHost host = Journeys.openPartnerSummit();
        host.tap("Exhibitors");
        // Partner Summit's exhibitors are grouped by category, so "All" is tapped before the
        // exhibitor can be found.
        host.tap("All");
        host.tap("PayDesk");
        // Submit is tapped with nothing typed, which triggers the empty-code toast.
        host.tap("Submit");
        assertEquals("Please enter a code.", ShadowToast.getTextOfLatestToast());
        host.type("Enter PIN code", "1111");
        host.tap("Submit");
        assertEquals("The code is not valid.", ShadowToast.getTextOfLatestToast());
        assertFalse(host.describe(), host.describe().contains("PayDesk partner terms"));

        host.type("Enter PIN code", "2468");
        host.tap("Submit");
        assertEquals("Documents unlocked.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.describe(), host.describe().contains("PayDesk partner terms"));
        // An empty filter counts every exhibitorFiles row, so zero means no unlock reached the
        // server.
        assertEquals(0, server.get().getStore().getRecords("exhibitorFiles", 0, new HashMap<String, String>()).size());
    }
}
