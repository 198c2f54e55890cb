/*
 * Robolectric tests of the agenda: day tabs, search by session title, session details with
 * calendar and Q&A hand-offs, and an event whose menu falls back to default titles. Each test
 * reaches Agenda from a journey's main screen. Screens are checked by the type of host.top() and
 * by the describe() text.
 */
package com.dralatix.conference.events;

import android.content.Intent;
import android.provider.CalendarContract;

import com.dralatix.conference.events.view.EventsViewPagerActivity;
import com.dralatix.conference.events.view.details.EventDetailsTabFragmentActivity;
import com.dralatix.conference.events.view.search.EventSearchActivity;
import com.dralatix.conference.sessionqa.view.details.SessionQADetailsActivity;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void scheduleHasADayTabEachWithThatDaysSessions() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Agenda");
        assertTrue(host.describe(), host.top() instanceof EventsViewPagerActivity);
        // The day tab labels come first, followed by the first Thursday session with its time
        // range and room.
        assertTrue(host.describe(), host.describe().contains("Thu, Jun 10, Fri, Jun 11, Sat, Jun 12, Opening keynote, 9:00 AM - 10:00 AM, Hall A"));
        // Tapping a tab label switches the pager to that day, so Friday's workshop becomes
        // visible.
        host.tap("Fri, Jun 11");
        assertTrue(host.describe(), host.describe().contains("Offline-first workshop, 1:30 PM - 4:00 PM, Room 204"));
    }

    @Test
    public void searchFindsSessionsByTitle() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Agenda");
        host.menu("Search");
        assertTrue(host.describe(), host.top() instanceof EventSearchActivity);
        // "panel" matches only the closing panel's title, and the keynote drops out of the
        // results.
        host.type("Search", "panel");
        assertTrue(host.describe(), host.describe().contains("Closing panel"));
        assertFalse(host.describe(), host.describe().contains("Opening keynote"));
        host.tap("Closing panel");
        assertTrue(host.describe(), host.top() instanceof EventDetailsTabFragmentActivity);
    }

    @Test
    public void detailsShowTheSessionAndSendItToTheCalendar() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Agenda");
        host.tap("Opening keynote");
        // The details header joins the title, the long date, the time range, the room with the
        // venue name, and the tab labels.
        assertTrue(host.describe(), host.describe().contains("Opening keynote, Thursday June 10, 9:00 AM - 10:00 AM, Hall A - Palais des congrès, Details, Speakers"));
        assertTrue(host.describe(), host.describe().contains("Dana Okafor, CTO, Acme Apps"));
        host.menu("Add to calendar");
        // The calendar intent is the last one recorded as leaving the app.
        Intent calendar = host.outsideIntents().get(host.outsideIntents().size() - 1);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Opening keynote", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Hall A", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // Begin and end times are passed in milliseconds. 3600000 ms is one hour, which matches
        // the 9:00 to 10:00 slot.
        assertEquals(3600000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                - calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        host.menu("Ask a question");
        assertTrue(host.describe(), host.top() instanceof SessionQADetailsActivity);
        // The Q&A screen gets the session's title through the "activity_title" extra.
        assertEquals("Opening keynote", host.top().getIntent().getStringExtra("activity_title"));
    }

    @Test
    public void anEventWithoutMenuStringsShowsTheDefaultTitles() throws Exception {
        // This journey opens Partner Summit. Its menu items are still found under the default
        // titles "Add to calendar" and "Add to My Schedule".
        AppHost host = Journeys.openPartnerSummit();
        host.tap("Agenda");
        host.tap("Partner briefing");
        host.menu("Add to calendar");
        assertEquals("Partner briefing", host.outsideIntents().get(host.outsideIntents().size() - 1)
                .getStringExtra(CalendarContract.Events.TITLE));
        host.menu("Add to My Schedule");
        // Without a login, adding to My Schedule opens a "Login required" dialog. describe() lists
        // open dialogs after "+ dialog".
        assertTrue(host.describe(), host.describe().contains("+ dialog [Login required"));
    }
}
