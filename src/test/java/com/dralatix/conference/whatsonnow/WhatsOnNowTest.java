package com.dralatix.conference.whatsonnow;

import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.utility.DateTimeExtensions;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WhatsOnNowTest {

    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * Writes an active Events row for event1 dated today, with start and end offset from now in
     * minutes; for example -30 and 30 give a session that began half an hour ago and ends in half
     * an hour.
     */
    private void addSession(String id, String title, long startOffsetMinutes, long endOffsetMinutes) {
        long now = System.currentTimeMillis();
        JsonObject row = new JsonObject();
        row.addProperty("eventId", id);
        row.addProperty("title", title);
        row.addProperty("location", "Hall B");
        row.addProperty("eventDate", DateTimeExtensions.formatTime(new Date(now), "yyyy-MM-dd"));
        // Minutes become milliseconds through the factor 60000.
        row.addProperty("startTime", DateTimeExtensions.formatTime(new Date(now + startOffsetMinutes * 60000), "HH:mm:ss"));
        row.addProperty("endTime", DateTimeExtensions.formatTime(new Date(now + endOffsetMinutes * 60000), "HH:mm:ss"));
        row.addProperty("qmActive", "1");
        server.get().getStore().changeRow(server.get().getStore().getApp("event1"), null, false, "Events", row);
    }

    @Test
    public void showsTheSessionsRunningWithinTheNextTwoHours() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        // sessions of today, in the app's time zone, delivered by a data update
        addSession("ev-now", "Lightning talks", -30, 30);
        // Evening social starts in three hours, past the two-hour window, and Opening keynote is
        // dated Jun 10, 2027, so neither may appear.
        addSession("ev-later", "Evening social", 180, 200);
        ((QMActionBarFragmentActivity) host.top()).getQMQuickEvent().getDataUpdateManager().triggerUpdate();
        // Settling lets the triggered data update deliver the new rows before the screen is
        // opened.
        host.settle();
        host.tap("What's On Now");
        assertTrue(host.describe(), host.describe().contains("Lightning talks"));
        assertFalse(host.describe(), host.describe().contains("Evening social"));
        assertFalse(host.describe(), host.describe().contains("Opening keynote"));
    }
}
