/*
 * Covers session Q&A: the list of sessions open for questions, sending a question from a session's
 * details screen, refusing a blank question, and searching that list by title. questions reads the
 * server store's questions collection with an empty filter map. The assertions therefore check
 * what was actually posted, not what the screen claims.
 */
package com.dralatix.conference.sessionqa;

import com.dralatix.conference.sessionqa.view.details.SessionQADetailsActivity;
import com.dralatix.conference.sessionqa.view.search.SessionQASearchActivity;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionQATest {

    @Rule
    public final StandInServer server = new StandInServer();

    private JsonArray questions() {
        // The empty map passes no filter, so question records from every session are returned.
        return server.get().getStore().getRecords("questions", 0, Collections.<String, String>emptyMap());
    }

    @Test
    public void aQuestionIsSentToTheServerForItsSession() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Session Q&A");
        String list = host.describe();
        assertTrue(list, list.contains("Opening keynote") && list.contains("Closing panel"));
        // The workshop must not appear, so the Q&A list holds only some of the sessions.
        assertFalse(list, list.contains("Offline-first workshop"));
        host.tap("Closing panel");
        assertTrue(host.describe(), host.top() instanceof SessionQADetailsActivity);
        host.type("Please submit a question.", "Will the slides be shared?");
        // Sending is a menu action, not a button on the screen.
        host.menu("Send");
        assertEquals("Question sent", ShadowToast.getTextOfLatestToast());
        assertEquals(1, questions().size());
        // The stored question is tied to the tapped session (ev-3), the signed-in attendee att-1
        // and the typed text, kept under comments.
        assertEquals("ev-3", questions().get(0).getAsJsonObject().get("eventId").getAsString());
        assertEquals("att-1", questions().get(0).getAsJsonObject().get("attendeeId").getAsString());
        assertEquals("Will the slides be shared?", questions().get(0).getAsJsonObject().get("comments").getAsString());
    }

    @Test
    public void anEmptyQuestionIsRefused() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Session Q&A");
        host.tap("Opening keynote");
        // Only spaces: the question counts as empty, the refusal appears on screen rather than as
        // a toast, and nothing reaches the server.
        host.type("Please submit a question.", "   ");
        host.menu("Send");
        assertTrue(host.describe(), host.describe().contains("No question, Please type your question first."));
        assertEquals(0, questions().size());
    }

    @Test
    public void searchFindsQuestionSessionsByTitle() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Session Q&A");
        host.menu("Search");
        assertTrue(host.describe(), host.top() instanceof SessionQASearchActivity);
        // "keynote" must match one title and exclude the other, so the search filters by title
        // rather than listing everything.
        host.type("Search", "keynote");
        assertTrue(host.describe(), host.describe().contains("Opening keynote"));
        assertFalse(host.describe(), host.describe().contains("Closing panel"));
    }
}
