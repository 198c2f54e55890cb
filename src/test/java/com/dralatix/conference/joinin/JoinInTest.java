/*
 * Checks the "Join In" menu item on event details. For an event with a live poll it opens
 * QMJoinInWebActivity. That activity first loads the login page with the attendee id and then,
 * once that page finishes, the poll page. An event without a live poll offers no such item.
 * Robolectric loads no real pages, so the page-finished callback is fired by hand.
 */
package com.dralatix.conference.joinin;

import android.webkit.WebView;

import com.dralatix.conference.joinin.view.QMJoinInWebActivity;
import com.dralatix.conference.videos.ContentComponentsTest;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JoinInTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void anEventWithALivePollOpensIt() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Agenda");
        host.tap("Opening keynote");
        host.menu("Join In");
        assertTrue(host.describe(), host.top() instanceof QMJoinInWebActivity);
        // Reuses the WebView search helper from ContentComponentsTest to find the web view inside
        // the activity's window.
        WebView web = ContentComponentsTest.webView(host.top().getWindow().getDecorView());
        assertEquals(server.get().getBaseUrl() + "/files/event1/joinin/login.html?attendeeId=att-1", shadowOf(web).getLastLoadedUrl());
        // the login page has loaded: the poll follows
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(server.get().getBaseUrl() + "/files/event1/joinin/poll.html?poll=poll-1", shadowOf(web).getLastLoadedUrl());
        host.back();
        host.back();
        host.tap("Sat, Jun 12");
        host.tap("Closing panel");
        // fail() also throws AssertionError, but its message lacks "(Join In)". So the check on
        // the message tells a missing menu item apart from one that was wrongly present.
        try {
            host.menu("Join In");
            fail("an event without a live poll offers none");
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("(Join In)"));
        }
    }
}
