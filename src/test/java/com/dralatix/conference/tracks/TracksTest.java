/*
 * Robolectric test that a track opens a schedule limited to its own sessions, that search from
 * there stays within the track, and that Full Schedule still lists all three days.
 */
package com.dralatix.conference.tracks;

import com.dralatix.conference.events.view.EventsViewPagerActivity;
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
public class TracksTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void aTrackOpensTheScheduleOfItsSessionsOnly() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Tracks");
        assertTrue(host.describe(), host.describe().contains("Full Schedule, Main track, Workshops"));
        host.tap("Workshops");
        assertTrue(host.describe(), host.top() instanceof EventsViewPagerActivity);
        assertTrue(host.describe(), host.describe().contains("Fri, Jun 11, Offline-first workshop"));
        assertFalse(host.describe(), host.describe().contains("Thu, Jun 10"));
        // the search from a track's schedule stays within the track
        host.menu("Search");
        // "o" matches both "Offline-first workshop" and "Opening keynote", so the keynote's
        // absence shows the search is limited to the track.
        host.type("Search", "o");
        assertTrue(host.describe(), host.describe().contains("Offline-first workshop"));
        assertFalse(host.describe(), host.describe().contains("Opening keynote"));
        // Two backs close the search and the track's schedule before Full Schedule is opened.
        host.back();
        host.back();
        host.tap("Full Schedule");
        assertTrue(host.describe(), host.describe().contains("Thu, Jun 10, Fri, Jun 11, Sat, Jun 12"));
    }
}
