/*
 * Checks that turning the screen off sends the open event's analytics records, each tagged with
 * the session that was current, and then starts a new session id. It also checks that a second
 * screen-off with no screen-on between sends nothing. Records are read back from the test server's
 * analytics store, filtered by app id.
 */
package com.dralatix.conference.analytics;

import android.content.Intent;

import com.dralatix.host.AppHost;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsSessionTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void screenOffSendsAndEndsTheEventsSessionOnce() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Speakers");
        // The helper belongs to the quick event of the activity on top once the speakers screen is
        // open.
        QMAnalyticsHelper analytics = ((QMActionBarFragmentActivity) host.top()).getQMQuickEvent().getQMAnalyticsHelper();
        String sessionId = analytics.getSessionId();
        // Counting first lets the loop below check only the records this screen-off sent.
        int before = records("event1").size();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // waitUntil settles and polls until the store grows, failing after its timeout.
        host.waitUntil("the event's analytics", () -> records("event1").size() > before);
        JsonArray sent = records("event1");
        for (int i = before; i < sent.size(); i++) {
            assertEquals(sessionId, sent.get(i).getAsJsonObject().get("sessionId").getAsString());
        }
        assertNotEquals(sessionId, analytics.getSessionId());
        // This total is the baseline that the second screen-off must leave unchanged.
        int event1Count = sent.size();
        // a second screen-off without a screen-on sends nothing more
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // settle runs until the app's background work ends, so an unchanged count means nothing
        // was sent, not that a send is still pending.
        host.settle();
        assertEquals(event1Count, records("event1").size());
    }

    private JsonArray records(String appId) {
        // Reads the server store's analytics records whose appId field equals the given id.
        return server.get().getStore().getRecords("analytics", 0, Collections.singletonMap("appId", appId));
    }
}
