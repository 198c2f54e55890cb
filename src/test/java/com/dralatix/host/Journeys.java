package com.dralatix.host;

import com.dralatix.conference.logon.view.LoginActivity;
import com.dralatix.conference.start.AppStartupFlowActivity;
import com.dralatix.conference.start.MainEventActivity;
import com.dralatix.core.QMContext;
import com.dralatix.snap.QuickEventDownloadStateManager;

import org.robolectric.RuntimeEnvironment;

/** Ways through the app that many tests take, as a user takes them. */
public final class Journeys {

    private Journeys() {
    }

    /**
     * From the start: finds "DevConf 2027" (event1) in the catalogue, downloads it, opens it and
     * logs in as Alice (event-level login), which ends on the event's main screen.
     */
    public static AppHost openDevConfAsAlice() throws Exception {
        AppHost host = new AppHost();
        host.launch(AppStartupFlowActivity.class);
        host.tap("Find");
        host.tapInRow("DevConf 2027", "Download");
        host.waitUntil("the download", () -> new QuickEventDownloadStateManager(
                RuntimeEnvironment.getApplication()).isReady(new QMContext("event1")));
        host.tap("DevConf 2027");
        host.waitUntil("the login", () -> host.top() instanceof LoginActivity);
        host.type("Email", "alice@example.com");
        host.type("Password", "alice-pass");
        host.tap("Log in");
        host.waitUntil("the event's main screen", () -> host.top() instanceof MainEventActivity);
        return host;
    }

    /**
     * From the start: finds "Partner Summit 2027" (event2), downloads it with its password and
     * opens it without logging in, which ends on the event's main screen (a drawer).
     */
    public static AppHost openPartnerSummit() throws Exception {
        AppHost host = new AppHost();
        host.launch(AppStartupFlowActivity.class);
        host.tap("Find");
        host.tapInRow("Partner Summit 2027", "Download");
        host.type("Password", "summit2026");
        host.tap("Add event");
        host.waitUntil("the download", () -> new QuickEventDownloadStateManager(
                RuntimeEnvironment.getApplication()).isReady(new QMContext("event2")));
        host.tap("Partner Summit 2027");
        return host;
    }
}
