/*
 * Follows an event from its first launch: download and splash into the login, the main screen's
 * configured components, a server data update with its notice, and switching the event language.
 * It also covers localized text lookup with default fallback and single-event container mode.
 * event1 fetches the loaded QMQuickEvent from the multi-event manager, whose current event is
 * shared, process-wide state. asSingleEventContainer flips a private flag in the container's
 * configuration by reflection and sets it back in a finally block.
 */
package com.dralatix.conference.start;

import android.os.Looper;

import com.dralatix.conference.logon.view.LoginActivity;
import com.dralatix.core.QMContext;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.snap.QuickEventDownloadStateManager;
import com.dralatix.snap.SingleEventFragmentActivity;
import com.google.gson.JsonParser;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An event from its start: splash, main screen, data updates, languages, localized text, single-event mode. */
@RunWith(RobolectricTestRunner.class)
public class EventStartTest {

    @Rule
    public final StandInServer server = new StandInServer();

    private static QMQuickEvent event1() {
        // The callers assume event1 is already loaded, having opened it first.
        return QMMultiEventManagerImpl.getInstance().getQuickEvent("event1");
    }

    @Test
    public void launchingAnInstalledEventShowsItsSplashThenItsLogin() throws Exception {
        AppHost host = new AppHost();
        host.launch(AppStartupFlowActivity.class);
        host.tap("Find");
        host.tapInRow("DevConf 2027", "Download");
        // Polls until the download state manager reports event1 ready to open.
        host.waitUntil("the download", () -> new QuickEventDownloadStateManager(
                RuntimeEnvironment.getApplication()).isReady(new QMContext("event1")));
        host.tap("DevConf 2027");
        assertTrue(host.describe(), host.top() instanceof LoginActivity);
        // the splash loaded the event's configuration and its databases
        assertEquals("event1", QMMultiEventManagerImpl.getInstance().getCurrentQuickEventId());
        assertTrue(event1().getQMComponentsByName().containsKey("Speakers"));
        // L now resolves the event's strings; the default "?" would come back only for a missing
        // key.
        assertEquals("Log in", L.getString(L.BUTTON_LOGIN, "?"));
    }

    @Test
    public void theMainScreenShowsTheConfiguredComponentsAndOpensOne() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        assertTrue(host.top() instanceof MainEventActivity);
        String menu = host.describe();
        assertTrue(menu, menu.contains("Agenda") && menu.contains("Speakers") && menu.contains("Settings"));
        // "Push Messaging" and the login are configured invisible
        assertTrue(menu, !menu.contains("Push Messaging") && !menu.contains("Login"));
        host.tap("Speakers");
        assertTrue(host.describe(), host.describe().contains("Dana Okafor") && host.describe().contains("Eli Novak"));
    }

    @Test
    public void aDataUpdateBringsTheChangedRowsWithANotice() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        // Adds a new active speaker row to the English event data on the server, which the update
        // must bring to the device.
        server.get().getStore().changeRow(server.get().getStore().getApp("event1"), "en_US", false, "Speakers",
                JsonParser.parseString("{\"speakerId\":\"sp-9\",\"firstName\":\"Zed\",\"lastName\":\"Newman\",\"qmActive\":\"1\"}").getAsJsonObject());
        // notices show one after another from a process-wide queue: those queued for screens left
        // meanwhile (never laid out here, so never timed out) are dropped; time passes while waiting
        Crouton.cancelAllCroutons();
        // what the event's scheduler does every interval
        event1().getDataUpdateManager().triggerUpdate();
        // Each poll advances the main looper one second, letting earlier notices time out so the
        // next one can show.
        host.waitUntil("the notice", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return host.describe().contains("Update complete");
        });
        host.tap("Speakers");
        assertTrue(host.describe(), host.describe().contains("Zed Newman"));
    }

    @Test
    public void theEventLanguageSwitchesItsStringsAndData() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Settings");
        host.tap("Language");
        assertTrue(host.describe(), host.describe().contains("English") && host.describe().contains("Français"));
        host.tap("Français");
        // The language switch is asynchronous; waiting for the selected locale to become fr_FR
        // means the French data is in place.
        host.waitUntil("the French data", () -> "fr_FR".equals(event1().getQMEventLocaleManager().getSelectedLocale()));
        assertEquals("Intervenants", L.getString("TITLE_SPEAKERS", "?"));
        // Goes back until the main screen is on top, so its menu and title can be checked in
        // French.
        while (!(host.top() instanceof MainEventActivity)) {
            host.back();
        }
        assertTrue(host.describe(), host.describe().contains("Intervenants") && host.describe().contains("Programme"));
        assertEquals("Accueil", ((MainEventActivity) host.top()).getActionBarTitle());
    }

    @Test
    public void localizedTextFallsBackToTheDefaultWhereAKeyIsMissing() throws Exception {
        Journeys.openDevConfAsAlice();
        assertEquals("Speakers", L.getString("TITLE_SPEAKERS", "default"));
        // ALERT_APP_EXIT_MESSAGE finds no text, so the supplied default comes back.
        assertEquals("default", L.getString(L.ALERT_APP_EXIT_MESSAGE, "default"));
    }

    @Test
    public void aSingleEventContainerDownloadsAndOpensItsEvent() throws Throwable {
        asSingleEventContainer(() -> {
            AppHost host = new AppHost();
            host.launch(AppStartupFlowActivity.class);
            // With the container flag off, the launch opens the single-event screen instead of the
            // container.
            assertTrue(host.describe(), host.top() instanceof SingleEventFragmentActivity);
            host.tap("OK");
            host.waitUntil("the download", () -> new QuickEventDownloadStateManager(
                    RuntimeEnvironment.getApplication()).isReady(new QMContext("event1")));
            assertTrue(host.describe(), host.describe().contains("Success"));
            host.tap("OK");
            assertTrue(host.describe(), host.top() instanceof LoginActivity);
            // Back cancels the event login and leaves the app
            host.back();
            // No activity is left on top after Back.
            assertNull(host.top());
        });
    }

    @Test
    public void aSingleEventContainerExplainsAFailedDownload() throws Throwable {
        asSingleEventContainer(() -> {
            AppHost host = new AppHost();
            host.launch(AppStartupFlowActivity.class);
            // Event1 is made inactive after the launch but before OK, so the install attempt
            // fails.
            server.get().getStore().setStatus(server.get().getStore().getApp("event1"), "inactive", null, false);
            host.tap("OK");
            host.waitUntil("the failure", () -> host.describe().contains("The event could not be installed."));
        });
    }

    /**
     * Runs body with the container configuration saying single event (singleEventAppId="event1").
     */
    private static void asSingleEventContainer(ThrowingRunnable body) throws Throwable {
        // Reads the private mGlobals of the container event, searching up its class chain.
        Object globals = field(QMMultiEventManagerImpl.getInstance().getContainerQuickEvent(), "mGlobals");
        Field enabled = globals.getClass().getDeclaredField("containerEnabled");
        enabled.setAccessible(true);
        // false selects single-event mode; the finally block sets it back to true even when body
        // throws.
        enabled.set(globals, false);
        try {
            body.run();
        } finally {
            enabled.set(globals, true);
        }
    }

    /**
     * Walks from the object's class up through each superclass. It returns the value of the first
     * declared field with that name, made accessible, and throws NoSuchFieldException when no
     * class declares it.
     */
    private static Object field(Object object, String name) throws Exception {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
