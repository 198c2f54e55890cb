/*
 * Checks logging in and out, the login placeholder, and password retrieval against the server.
 * Login outcomes are confirmed through the server's "logins" records and the user manager's
 * logged-in flag. downloadAndOpen drives the startup flow: it finds an event, downloads it (with a
 * password if the event needs one), waits for the download, then opens it. The forgotten-password
 * case calls the logon component directly and waits on a latch for two callbacks.
 */
package com.dralatix.conference.logon;

import com.dralatix.conference.logon.view.LoginActivity;
import com.dralatix.conference.start.AppStartupFlowActivity;
import com.dralatix.conference.start.MainEventActivity;
import com.dralatix.core.QMContext;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.snap.QuickEventDownloadStateManager;
import com.dralatix.snap.SnapMainFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Logging in to an event, out of it, the forgotten password and the login-required placeholder. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * Counts the server's login records for the attendee, so a refused login must leave the count
     * unchanged.
     */
    private int logins(String attendeeId) {
        return server.get().getStore().getRecords("logins", 0, Collections.singletonMap("attendeeId", attendeeId)).size();
    }

    /**
     * With a null password the password dialog is skipped, which suits events that need none. The
     * first wait polls until the download state manager reports the event ready. The second waits
     * until the container screen has been replaced by the event's own screen.
     */
    private AppHost downloadAndOpen(String name, String appId, String password) throws Exception {
        AppHost host = new AppHost();
        host.launch(AppStartupFlowActivity.class);
        host.tap("Find");
        host.tapInRow(name, "Download");
        if (password != null) {
            host.type("Password", password);
            host.tap("Add event");
        }
        host.waitUntil("the download", () -> new QuickEventDownloadStateManager(
                RuntimeEnvironment.getApplication()).isReady(new QMContext(appId)));
        host.tap(name);
        host.waitUntil("the event's splash", () -> !(host.top() instanceof SnapMainFragmentActivity));
        return host;
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
        AppHost host = downloadAndOpen("DevConf 2027", "event1", null);
        host.type("Email", "alice@example.com");
        host.type("Password", "nope");
        host.tap("Log in");
        assertTrue(host.describe(), host.describe().contains("The email or password is not correct."));
        // A wrong password writes no login record on the server.
        assertEquals(0, logins("att-1"));
        host.tap("OK");
        assertTrue(host.top() instanceof LoginActivity);
        host.type("Password", "alice-pass");
        host.tap("Log in");
        assertTrue(host.describe(), host.top() instanceof MainEventActivity);
        assertEquals(1, logins("att-1"));
        assertTrue(QMMultiEventManagerImpl.getInstance().getQuickEvent("event1").getQMUserManager().getUserLoggedIn());
    }

    @Test
    public void logoutReturnsToTheLoginStepWhoseCancelReachesTheContainer() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Settings");
        host.tap("Log out");
        assertTrue(host.describe(), host.top() instanceof LoginActivity);
        assertFalse(QMMultiEventManagerImpl.getInstance().getQuickEvent("event1").getQMUserManager().getUserLoggedIn());
        // Cancel on the login step returns to SnapMainFragmentActivity, the screen listing the
        // downloaded events.
        host.tap("Cancel");
        assertTrue(host.describe(), host.top() instanceof SnapMainFragmentActivity);
    }

    @Test
    public void aComponentNeedingLoginShowsThePlaceholderWhichLogsIn() throws Exception {
        // Partner Summit needs the password summit2026 before it can be added.
        AppHost host = downloadAndOpen("Partner Summit 2027", "event2", "summit2026");
        host.tap("Attendees");
        assertTrue(host.describe(), host.describe().contains("Login is required to access Attendees."));
        host.tap("Login");
        assertTrue(host.describe(), host.top() instanceof LoginActivity);
        host.type("Email", "carla@example.com");
        host.type("Password", "carla-pass");
        host.tap("Log in");
        assertFalse(host.describe(), host.describe().contains("Login is required"));
        assertTrue(host.describe(), host.describe().contains("Attendees"));
    }

    @Test
    public void aForgottenPasswordIsSentOnlyToAKnownAddress() throws Exception {
        Journeys.openDevConfAsAlice();
        QMQuickEvent event = QMMultiEventManagerImpl.getInstance().getQuickEvent("event1");
        QMLogonComponent logon = event.getQMUserManager().getLogOnComponent();
        // Each slot stays null until its callback runs, so a missing answer shows up as null
        // rather than FALSE. The latch counts down from 2, one for each request.
        final Boolean[] sent = new Boolean[2];
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(2);
        logon.retrievePassword(callback(sent, 0, done), "alice@example.com", null);
        logon.retrievePassword(callback(sent, 1, done), "nobody@example.com", null);
        // Both callbacks must arrive within 20 seconds or the await returns false and the test
        // fails.
        assertTrue(done.await(20, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(Boolean.TRUE, sent[0]);
        assertEquals(Boolean.FALSE, sent[1]);
        assertEquals(1, server.get().getStore().getRecords("mails", 0, Collections.singletonMap("to", "alice@example.com")).size());
        assertEquals(0, server.get().getStore().getRecords("mails", 0, Collections.singletonMap("to", "nobody@example.com")).size());
    }

    /**
     * The callback stores its result in its own slot and counts the latch down; the exception
     * argument is not read.
     */
    private static QMCallback<Boolean> callback(final Boolean[] sent, final int index, final java.util.concurrent.CountDownLatch done) {
        return new QMCallback<Boolean>() {
            @Override
            public void done(Boolean result, Exception e) {
                sent[index] = result;
                done.countDown();
            }
        };
    }
}
