/*
 * Tests the Speak Out wall: the seeded posts, refresh, refusal of an empty post, posting,
 * reporting a post through its popup menu, and wiping stored posts when the database is swapped.
 * Screen checks compare the tail of describe() with SEEDS, the two seeded posts in display order.
 * Server checks read the store's speakOuts and flags collections, and speakOutRows counts the
 * local SpeakOuts table.
 */
package com.dralatix.conference.speakouts;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseManagerImpl;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpeakOutsTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Each post shows name, date, company and text, and the string ends with the screen title and
     * the closing bracket. endsWith on "[" + SEEDS therefore requires these two posts to be the
     * last items on the screen.
     */
    private static final String SEEDS = "Carla Diaz, Jun 10, Studio Nord, Who is going to the design workshop?, Bob Chen, Jun 10, Northwind, Great keynote this morning!, Speak Out]";

    @Test
    public void speakOutsAreListedRefreshedAndPosted() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Speak Out");
        assertTrue(host.describe(), host.describe().endsWith("[" + SEEDS));
        host.menu("Refresh");
        // Refresh must neither duplicate nor reorder the posts.
        assertTrue(host.describe(), host.describe().endsWith("[" + SEEDS));
        host.menu("Submit");
        host.menu("Send");
        // showedToast looks at any toast shown so far, not only the latest; the store must still
        // hold no posts.
        assertTrue(ShadowToast.showedToast("Please write something before posting."));
        assertEquals(0, server.get().getStore().getRecords("speakOuts", 0, Collections.<String, String>emptyMap()).size());
        host.type("What's on your mind?", "See you at the party");
        host.menu("Send");
        // The new post comes first, placed before both seeds, with the poster's company.
        assertTrue(host.describe(), host.describe().contains("[Alice Martin, "));
        assertTrue(host.describe(), host.describe().endsWith("Acme Apps, See you at the party, " + SEEDS));
        assertEquals("att-1", server.get().getStore().getRecords("speakOuts", 0, Collections.<String, String>emptyMap())
                .get(0).getAsJsonObject().get("attendeeId").getAsString());
    }

    @Test
    public void aSpeakOutIsReported() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Speak Out");
        // findViewById returns the first matching view, so this menu belongs to the top post,
        // which the flag below shows is so-seed-2.
        host.top().findViewById(com.dralatix.conference13.R.id.menuImageView).performClick();
        host.settle();
        // Robolectric keeps the most recent popup window, and its list is found by walking the
        // content view.
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.AdapterView<?> items = findList(popup.getContentView());
        // Clicks the first menu item through the adapter view, passing no view, which brings up
        // the report confirmation.
        items.performItemClick(null, 0, items.getItemIdAtPosition(0));
        host.settle();
        assertTrue(host.describe(), host.describe().contains("Report this content as inappropriate?"));
        host.tap("OK");
        // The regex cuts everything from the seq field onward, so only the leading fields of the
        // first flag are compared.
        assertEquals("[{\"appId\":\"event1\",\"attendeeId\":\"att-1\",\"type\":\"SpeakOuts\",\"id\":\"so-seed-2\"",
                server.get().getStore().getRecords("flags", 0, Collections.<String, String>emptyMap()).toString().replaceAll(",\"seq.*", ""));
    }

    /**
     * Depth-first search that returns the first AdapterView in the view tree, or null when the
     * tree holds none.
     */
    private static android.widget.AdapterView<?> findList(android.view.View view) {
        if (view instanceof android.widget.AdapterView) {
            return (android.widget.AdapterView<?>) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.AdapterView<?> found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A new database (e.g. after a language switch) drops the speak outs kept and their fetch time. */
    @Test
    public void speakOutsAreWipedOnADatabaseSwap() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Speak Out");
        assertEquals(2, speakOutRows());
        // Swaps in a new database for the same event and locale.
        QMDatabaseManagerImpl.getInstance(RuntimeEnvironment.getApplication()).swapDatabase(new QMDBContext("event1", "en_US"));
        // Lets the main looper run whatever reacts to the swap before counting.
        host.settle();
        assertEquals(0, speakOutRows());
    }

    /**
     * Counts rows in the local SpeakOuts table of event1/en_US and closes the cursor before
     * returning.
     */
    private static int speakOutRows() {
        Cursor cursor = new QMDatabaseQuery(QMDatabaseManagerImpl.getInstance(RuntimeEnvironment.getApplication()),
                new QMDBContext("event1", "en_US"), "UserInfoDB").setSelect("speakoutId").setFrom("SpeakOuts").execute();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
