package com.dralatix.conference.announcements;

import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Alice (Acme Apps, Developer) sees the general announcement, the one for her company and the
     * one for developers OR designers; not the one for Northwind, nor one scheduled for 2030.
     */
    @Test
    public void announcementsAreFilteredForTheAttendeeAndByTheirTime() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Announcements");
        assertEquals("AnnouncementsFragmentActivity [Developers and designers meetup, Jan 3, Meet at the lounge., "
                + "Acme team dinner, Jan 2, Dinner for the Acme Apps team at 7 PM., "
                + "Welcome to DevConf, Jan 1, Badges are at the front desk., Announcements]", host.describe());
    }
}
