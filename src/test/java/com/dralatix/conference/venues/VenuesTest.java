/*
 * Robolectric tests of the venue details screen: its address, its call and website actions, its
 * map, and its layout after the activity is recreated.
 */
package com.dralatix.conference.venues;

import com.dralatix.conference.venues.view.details.VenueDetailsFragmentActivity;
import com.dralatix.conference.venues.view.details.VenueDetailsMapActivity;
import com.dralatix.conference13.R;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VenuesTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void venueDetailsShowItsContactsAndOpenTheMap() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Venues");
        assertTrue(host.describe(), host.describe().contains("Palais des congrès"));
        host.tap("Maison du code");
        assertTrue(host.describe(), host.top() instanceof VenueDetailsFragmentActivity);
        assertTrue(host.describe(), host.describe().contains("Maison du code, 50 Rue Sainte-Catherine, Montréal, QC H2X 1K4"));
        // Call and Website hand intents to other apps; each check reads the newest recorded
        // outside intent.
        host.tap("Call");
        assertEquals("tel:514-555-0199", host.outsideIntents().get(host.outsideIntents().size() - 1).getDataString());
        host.tap("Website");
        assertEquals("https://maison.example.com", host.outsideIntents().get(host.outsideIntents().size() - 1).getDataString());
        // The map button opens the map screen for the same venue.
        host.top().findViewById(R.id.venueMapIB).performClick();
        host.settle();
        assertTrue(host.describe(), host.top() instanceof VenueDetailsMapActivity);
        assertTrue(host.describe(), host.describe().contains("Maison du code"));
    }

    @Test
    public void aRecreatedVenueScreenShowsEachSectionOnce() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Venues");
        host.tap("Maison du code");
        // A second details activity is built from the shown screen's intent so the test controls
        // its lifecycle. After recreate the info container must hold exactly one child, so adding
        // a section again on recreation fails the check.
        org.robolectric.android.controller.ActivityController<VenueDetailsFragmentActivity> venue =
                org.robolectric.Robolectric.buildActivity(VenueDetailsFragmentActivity.class, host.top().getIntent()).setup();
        venue.recreate();
        host.settle();
        assertEquals(1, ((android.view.ViewGroup) venue.get().findViewById(R.id.venueInfoFragment)).getChildCount());
    }
}
