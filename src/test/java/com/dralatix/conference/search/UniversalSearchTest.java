/*
 * Drives the universal search screen end to end under Robolectric, with the StandInServer rule
 * supplying the event data. The search key opens the screen, and each filter (Agenda, Speakers,
 * Attendees, Exhibitors, Sponsors) is searched in turn. Each hit is tapped to check the details
 * screen it opens, and Back returns to search before the next filter. Screen checks go through
 * assertShows, which reads AppHost.describe.
 */
package com.dralatix.conference.search;

import android.view.KeyEvent;

import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UniversalSearchTest {

    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * Fails with the whole screen description as its message. start is checked only as a prefix:
     * the callers pass the top screen's class name, sometimes followed by the first item. Each of
     * texts is checked only as a substring, anywhere on the screen.
     */
    private static void assertShows(AppHost host, String start, String... texts) {
        String screen = host.describe();
        assertTrue(screen, screen.startsWith(start));
        for (String text : texts) {
            assertTrue(text + " on " + screen, screen.contains(text));
        }
    }

    /** Picks a filter of the search screen and searches it for the text. */
    private static void search(AppHost host, String filter, String text) {
        host.tap("Filter");
        host.tap(filter);
        // The search field is addressed by the filter's name, as with "Agenda" in the test below.
        host.type(filter, text);
    }

    @Test
    public void theSearchKeySearchesEachFeatureAndOpensTheHit() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.key(KeyEvent.KEYCODE_SEARCH);
        assertShows(host, "UniversalSearchActivity", "(Agenda)", "Filter");
        host.type("Agenda", "keynote");
        assertShows(host, "UniversalSearchActivity [Opening keynote");
        host.tap("Opening keynote");
        assertShows(host, "EventDetailsTabFragmentActivity [Opening keynote");
        host.back();

        // the query stays when the filter changes: no speaker is called "keynote"
        host.tap("Filter");
        host.tap("Speakers");
        // "keynote" is still the query here, so the Speakers filter shows no results until a new
        // text is typed.
        assertShows(host, "UniversalSearchActivity", "No results");
        host.type("Speakers", "Dana");
        host.tap("Dana Okafor");
        assertShows(host, "SpeakerDetailsActivity", "Dana Okafor");
        host.back();

        search(host, "Attendees", "Chen");
        host.tap("Bob Chen");
        assertShows(host, "AttendeeDetails", "Bob Chen");
        host.back();

        search(host, "Exhibitors", "Cloud");
        // DeviceLab must not match "Cloud", so its absence shows the exhibitor list is narrowed by
        // the query.
        assertFalse(host.describe(), host.describe().contains("DeviceLab"));
        host.tap("CloudNest");
        assertShows(host, "ExhibitorDetailsFragmentActivity [CloudNest");
        host.back();

        search(host, "Sponsors", "Byte");
        host.tap("Byteworks");
        assertShows(host, "SponsorDetailsActivity", "Byteworks");
    }
}
