/*
 * Checks the sponsors list grouped under type headers and a sponsor's details with contact and
 * address. Tapping the website must leave the app as a browser intent. Search finds a sponsor by
 * name, and its details show no placeholder text for the contact data it lacks.
 */
package com.dralatix.conference.sponsors;

import android.content.Intent;

import com.dralatix.conference.sponsors.view.details.SponsorDetailsActivity;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SponsorsTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void sponsorsAreGroupedByTypeAndShowTheirDetails() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Sponsors");
        // The exact bracketed sequence fixes both the grouping and the order of sponsor names and
        // type headers as describe() renders them.
        assertTrue(host.describe(), host.describe().contains("[Acme Cloud, Gold, Byteworks, Silver, Pixel Print, Sponsors]"));

        host.tap("Acme Cloud");
        String details = host.describe();
        assertTrue(details, host.top() instanceof SponsorDetailsActivity);
        assertTrue(details, details.contains("Gina Lopez") && details.contains("Partner manager") && details.contains("1 Main St"));
        host.tap("Website");
        // The last intent sent outside the app is the one the Website tap produced.
        List<Intent> outside = host.outsideIntents();
        Intent browser = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://acme-cloud.example.com", browser.getDataString());
    }

    @Test
    public void searchFindsBySponsorNameAndShowsNoMissingContact() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Sponsors");
        host.menu("Search");
        host.type("Search", "pix");
        assertTrue(host.describe(), host.describe().contains("Pixel Print") && !host.describe().contains("Acme Cloud"));
        host.tap("Pixel Print");
        // no contact and no address: nothing like "null" is shown for them
        assertFalse(host.describe(), host.describe().contains("null"));
    }
}
