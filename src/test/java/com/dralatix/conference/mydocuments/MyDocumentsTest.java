/*
 * Robolectric tests drive the app through AppHost taps and menu picks to add, list, export, remove
 * and re-add documents in the personal document list. Each step is checked twice: on the rendered
 * screen through describe(), and in the per-event UserInfoDB.sqlite through the favourites
 * helpers, which read the MyFavorites table directly. Because those helpers join each row's
 * qmActive flag in insertion order, a test can see that a removal sets a row to 0 instead of
 * deleting it, and that a later add appends a new row.
 */
package com.dralatix.conference.mydocuments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dralatix.conference.logon.view.LoginActivity;
import com.dralatix.conference.start.AppStartupFlowActivity;
import com.dralatix.core.QMContext;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;
import com.dralatix.snap.QuickEventDownloadStateManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyDocumentsTest {

    /**
     * A JUnit rule field, so it wraps each test method; the export check builds its expected file
     * URL from this server's base URL.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    /** Alice's MyFavorites rows of the document on the device, as "qmActive" values in row order. */
    private static String favourites(String documentId) {
        // Fixes the event directory "event1" and attendee "att-1" that the default journey tests
        // use.
        return favourites("event1", "att-1", documentId);
    }

    private static String favourites(String appId, String attendeeId, String documentId) {
        // Opens the event's database read-only from the app's files directory, in a folder named
        // after the app id; opening fails if that file does not exist.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                appId + "/UserInfoDB.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder states = new StringBuilder();
        // ORDER BY _id keeps insertion order, so the joined flags read as a history: add, remove,
        // add gives "01" when the removal sets the first row to 0 and the re-add inserts a second
        // row with 1.
        try (Cursor c = db.rawQuery("SELECT qmActive FROM MyFavorites WHERE objectType = ? AND objectId = ? AND attendeeId = ? ORDER BY _id",
                new String[]{"Documents", documentId, attendeeId})) {
            while (c.moveToNext()) {
                states.append(c.getString(0));
            }
        } finally {
            // Closed in finally so the handle is released even when the query throws.
            db.close();
        }
        // Returns "" when the attendee has no row for the document.
        return states.toString();
    }

    /**
     * Opens the document from the list, adds it through the options menu, confirms, then backs out
     * of the details so the next call starts on the list again.
     */
    private static void addToMyDocuments(AppHost host, String title) {
        host.tap(title);
        host.menu("Add to My Documents");
        host.tap("OK");
        host.back();
    }

    @Test
    public void myDocumentsAreListedRemovedAndExportedByEmail() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Documents");
        addToMyDocuments(host, "Venue guide");
        addToMyDocuments(host, "FAQ");
        // Leaves the Documents list before opening My Documents.
        host.back();
        host.tap("My Documents");
        // The expected run requires both titles, each followed by its category, before the screen
        // title.
        assertTrue(host.describe(), host.describe().contains("[Venue guide, Guides, FAQ, General, My Documents"));

        host.menu("Export");
        // Takes the most recently recorded outside intent, which is the one the Export pick
        // produced.
        Intent mail = host.outsideIntents().get(host.outsideIntents().size() - 1);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("My Documents from DevConf", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must carry each document's title and its file URL built from the server's base
        // URL, along with the description text.
        assertTrue(body, body.contains("Title: Venue guide\nURL: " + server.get().getBaseUrl() + "/files/event1/venue-guide.pdf")
                && body.contains("Rooms, floors and Wi-Fi of the venue.") && body.contains("FAQ"));

        host.longTap("FAQ");
        host.tap("Remove");
        assertTrue(host.describe(), host.describe().contains("[Venue guide, Guides, My Documents"));
        assertFalse(host.describe(), host.describe().contains("FAQ"));
        // The removed document keeps its single row, now with qmActive 0.
        assertEquals("0", favourites("doc-faq"));

        host.tap("Venue guide");
        // Tapping a remaining entry still opens that document's details screen.
        assertTrue(host.describe(), host.describe().startsWith("DocumentDetailsFragmentActivity [Venue guide"));
    }

    @Test
    public void aRemovedDocumentCanBeAddedAgain() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Documents");
        host.tap("Code of conduct");
        host.menu("Add to My Documents");
        host.tap("OK");
        assertEquals("1", favourites("doc-conduct"));
        host.menu("Remove from My Documents");
        host.tap("OK");
        assertEquals("0", favourites("doc-conduct"));
        host.menu("Add to My Documents");
        host.tap("OK");
        // The second add appends a new active row instead of reviving the old one, which gives
        // "01" in row order.
        assertEquals("01", favourites("doc-conduct"));
        host.back();
        host.back();
        host.tap("My Documents");
        assertTrue(host.describe(), host.describe().contains("[Code of conduct, Guides, My Documents"));
    }

    @Test
    public void myDocumentsNeedingLoginAskToLogInFirst() throws Exception {
        // Skips the default journey: the app starts from the startup flow, and a second,
        // password-protected event is downloaded.
        AppHost host = new AppHost();
        host.launch(AppStartupFlowActivity.class);
        host.tap("Find");
        host.tapInRow("Partner Summit 2027", "Download");
        host.type("Password", "summit2026");
        host.tap("Add event");
        // Blocks until the download state manager reports event2 ready, before the test taps into
        // it.
        host.waitUntil("the download", () -> new QuickEventDownloadStateManager(
                RuntimeEnvironment.getApplication()).isReady(new QMContext("event2")));
        host.tap("Partner Summit 2027");
        host.tap("Documents");
        host.tap("Partner handbook");
        host.menu("Add to My Documents");
        // No user is logged in for this event, so adding first asks for a login in a dialog.
        assertTrue(host.describe(), host.describe().contains("+ dialog [My Documents, Please log in to see this."));
        host.tap("Yes");
        assertTrue(host.describe(), host.top() instanceof LoginActivity);
        host.type("Email", "carla@example.com");
        host.type("Password", "carla-pass");
        host.tap("Log in");
        // After the login the app is back on the same document's details, where the add then goes
        // through.
        assertTrue(host.describe(), host.describe().startsWith("DocumentDetailsFragmentActivity [Partner handbook"));
        host.menu("Add to My Documents");
        host.tap("OK");
        // The row is written to event2's own database under the new user's attendee id.
        assertEquals("1", favourites("event2", "p-1", "doc-handbook"));
    }
}
