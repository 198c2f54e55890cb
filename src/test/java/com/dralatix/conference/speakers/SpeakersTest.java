/*
 * Checks the speakers list and its search. Speakers are ordered by last name, a speaker's details
 * list their sessions, and tapping a session opens its event details. The search matches names by
 * default and companies after the filter is switched.
 */
package com.dralatix.conference.speakers;

import com.dralatix.conference.events.view.details.EventDetailsTabFragmentActivity;
import com.dralatix.conference.speakers.view.details.SpeakerDetailsActivity;
import com.dralatix.conference.speakers.view.search.SpeakerSearchActivity;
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
public class SpeakersTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void speakersAreListedByLastNameAndOpenTheirSessions() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Speakers");
        String list = host.describe();
        // indexOf > 0 also requires the name to be present. Novak before Okafor shows the order
        // follows last names, since Dana would come before Eli by first name.
        assertTrue(list, list.indexOf("Eli Novak") > 0 && list.indexOf("Eli Novak") < list.indexOf("Dana Okafor"));
        host.tap("Dana Okafor");
        assertTrue(host.describe(), host.top() instanceof SpeakerDetailsActivity);
        assertTrue(host.describe(), host.describe().contains("Opening keynote"));
        assertTrue(host.describe(), host.describe().contains("Closing panel"));
        host.tap("Closing panel");
        assertTrue(host.describe(), host.top() instanceof EventDetailsTabFragmentActivity);
        // The event details show the session title followed by its day.
        assertTrue(host.describe(), host.describe().contains("Closing panel, Saturday June 12"));
    }

    @Test
    public void searchFindsSpeakersByNameOrCompany() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Speakers");
        host.menu("Search");
        assertTrue(host.describe(), host.top() instanceof SpeakerSearchActivity);
        // The lower-case fragment "nov" still finds Novak, so the name search matches part of a
        // name regardless of case.
        host.type("Search by name", "nov");
        assertTrue(host.describe(), host.describe().contains("Eli Novak"));
        assertFalse(host.describe(), host.describe().contains("Dana Okafor"));
        host.tap("Filter");
        host.tap("Company");
        // After switching to the Company filter, "acme" finds Okafor and no longer Novak, so only
        // the company is matched.
        host.type("Company", "acme");
        assertTrue(host.describe(), host.describe().contains("Dana Okafor"));
        assertFalse(host.describe(), host.describe().contains("Eli Novak"));
    }
}
