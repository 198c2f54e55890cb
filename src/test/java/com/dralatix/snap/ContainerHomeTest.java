/*
 * Tests drive the container's home screen through AppHost by tapping, typing and long-tapping
 * visible text, then check up to four things: the text of the visible screen, the download status
 * that QuickEventDownloadStateManager keeps for an event id, files under the app's files folder,
 * and records in the server's store. Server-side setup, such as holding packages or changing an
 * app's status or strings, is placed just before the step it must affect. Each test gets a fresh
 * server from the rule, and the rule's after() closes every host, so no screen carries over
 * between tests. waitUntil covers work that finishes after the tap returns.
 */
package com.dralatix.snap;

import com.dralatix.conference.start.AppStartupFlowActivity;
import com.dralatix.core.QMContext;
import com.dralatix.host.AppHost;
import com.dralatix.host.StandInScanner;
import com.dralatix.host.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The container's home screen (SnapMainFragmentActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContainerHomeTest {

    /**
     * before() sets the server's URLs as system properties, so the app has to be launched inside
     * the test, after the rule has run, never from a field initializer.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * JUnit 4 builds a new test instance for each test, so this reader is made once per test; it
     * reads status by event id through a QMContext.
     */
    private final QuickEventDownloadStateManager state = new QuickEventDownloadStateManager(RuntimeEnvironment.getApplication());

    /**
     * Only launches the startup activity; each test then navigates from there.
     */
    private AppHost start() {
        AppHost host = new AppHost();
        host.launch(AppStartupFlowActivity.class);
        return host;
    }

    /**
     * Counts rows in the store's "downloads" records whose appId matches, so a rejected password
     * can be shown to leave 0 rows and a good one exactly 1.
     */
    private int downloads(String appId) {
        return server.get().getStore().getRecords("downloads", 0, Collections.singletonMap("appId", appId)).size();
    }

    /**
     * An event's files sit in a folder named by its id under getFilesDir(); the tests look for
     * globals.xml or the en_US database there.
     */
    private static File eventFolder(String appId) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), appId);
    }

    @Test
    public void findListsTheCatalogueFilteredByName() {
        AppHost host = start();
        host.tap("Find");
        assertTrue(host.describe(), host.describe().contains("Partner Summit 2027") && host.describe().contains("DevConf 2027"));
        host.type("Search events", "summit");
        assertTrue(host.describe(), host.describe().contains("Partner Summit 2027"));
        assertFalse(host.describe(), host.describe().contains("DevConf 2027"));
    }

    @Test
    public void downloadShowsProgressUntilInstalled() throws Exception {
        // Holding packages keeps the download unfinished, so "Downloading" stays visible and the
        // status can be read as inProgress; releasing them lets it complete.
        server.get().holdPackages(true);
        AppHost host = start();
        host.tap("Find");
        host.tapInRow("DevConf 2027", "Download");
        host.waitUntil("progress", () -> host.describe().contains("Downloading"));
        assertEquals(QuickEventDownloadStatus.inProgress, state.getDownloadStatus(new QMContext("event1")));
        server.get().holdPackages(false);
        host.waitUntil("the download", () -> state.isReady(new QMContext("event1")));
        // Being ready does not mean the row has been redrawn yet, so the missing progress text is
        // awaited on its own.
        host.waitUntil("the row without progress", () -> !host.describe().contains("Downloading"));
        assertTrue(new File(eventFolder("event1"), "ConferenceDB_en_US.sqlite").isFile());
    }

    @Test
    public void aPackageTheServerNoLongerHasFailsTheDownload() throws Exception {
        AppHost host = start();
        host.tap("Find");
        // The event is made inactive after Find has listed it but before the tap, so the row still
        // offers Download while the server no longer serves its package.
        server.get().getStore().setStatus(server.get().getStore().getApp("event1"), "inactive", null, false);
        host.tapInRow("DevConf 2027", "Download");
        host.waitUntil("the failure", () -> host.describe().contains("The event could not be installed."));
        assertEquals(QuickEventDownloadStatus.failed, state.getDownloadStatus(new QMContext("event1")));
        assertFalse(new File(eventFolder("event1"), "globals.xml").exists());
    }

    @Test
    public void aDownloadInProgressCanBeCancelled() throws Exception {
        server.get().holdPackages(true);
        AppHost host = start();
        host.tap("Find");
        host.tapInRow("DevConf 2027", "Download");
        host.waitUntil("progress", () -> host.describe().contains("Downloading"));
        // The long tap lands on the progress text and opens a dialog; confirming with OK while
        // packages are still held cancels the download before any package arrives.
        host.longTap("Downloading");
        assertTrue(host.describe(), host.describe().contains("Download in progress"));
        host.tap("OK");
        server.get().holdPackages(false);
        // Packages are released only after OK, and settle lets pending work run, so the download
        // must end up back at downloadable rather than failed or ready.
        host.settle();
        assertEquals(QuickEventDownloadStatus.downloadable, state.getDownloadStatus(new QMContext("event1")));
        assertFalse(host.describe(), host.describe().contains("Downloading"));
        assertFalse(new File(eventFolder("event1"), "globals.xml").exists());
    }

    @Test
    public void aLockedEventRefusesAWrongPasswordAndOpensWithTheRightOne() throws Exception {
        AppHost host = start();
        host.tap("Find");
        host.tapInRow("Partner Summit 2027", "Download");
        assertTrue(host.describe(), host.describe().contains("Password required, Please enter the password for this event."));
        host.type("Password", "guess");
        // The wrong password shows a toast and adds no download record, which the count of 0 below
        // shows.
        host.tap("Add event");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads("event2"));
        host.type("Password", "summit2026");
        host.tap("Add event");
        host.waitUntil("the download", () -> state.isReady(new QMContext("event2")));
        assertEquals(1, downloads("event2"));
    }

    @Test
    public void anEventIsAddedByItsKeyAndAnUnknownKeyIsRefused() {
        AppHost host = start();
        host.tap("Event key");
        host.type("Event ID", "nosuchkey");
        host.tap("OK");
        assertTrue(host.describe(), host.describe().contains("Invalid event ID"));
        host.back();
        host.tap("Event key");
        // The key is typed with spaces around it and is still accepted, opening the same event
        // dialog that a catalogue entry opens.
        host.type("Event ID", " summit ");
        host.tap("OK");
        assertTrue(host.describe(), host.describe().contains("+ dialog") && host.describe().contains("Partner Summit 2027")
                && host.describe().contains("Lyon, France"));
    }

    @Test
    public void aScannedCodeShowsTheEventInfoWhichDownloadsIt() throws Exception {
        // The scanner is installed before launch; the scanned text is the server's base URL
        // followed by /event/event1, and the app turns it into that event's info dialog.
        StandInScanner.install(server.get().getBaseUrl() + "/event/event1");
        AppHost host = start();
        host.tap("Scan a code");
        assertTrue(host.describe(), host.describe().contains("+ dialog") && host.describe().contains("DevConf 2027")
                && host.describe().contains("Montréal, QC"));
        host.tap("Download");
        host.waitUntil("the download", () -> state.isReady(new QMContext("event1")));
        assertEquals(1, downloads("event1"));
        assertTrue(new File(eventFolder("event1"), "globals.xml").isFile());
    }

    @Test
    public void anInstalledEventIsDeleted() throws Exception {
        AppHost host = start();
        host.tap("Find");
        host.tapInRow("DevConf 2027", "Download");
        host.waitUntil("the download", () -> state.isReady(new QMContext("event1")));
        host.longTap("DevConf 2027");
        assertTrue(host.describe(), host.describe().contains("Delete this event from your device?"));
        host.tap("Delete"); // the button (the dialog's title reads "Delete" too)
        assertEquals(QuickEventDownloadStatus.downloadable, state.getDownloadStatus(new QMContext("event1")));
        assertFalse(new File(eventFolder("event1"), "globals.xml").exists());
        host.tap("Find");
        assertFalse(host.describe(), host.describe().contains("Event key, Find, Scan a code, DevConf 2027"));
    }

    @Test
    public void theContainerLanguageSwitchesItsStrings() {
        AppHost host = start();
        host.tap("Language");
        assertTrue(host.describe(), host.describe().contains("Français"));
        host.tap("Français");
        assertTrue(host.describe(), host.describe().contains("Rechercher"));
        // The chosen language is read back from the container event's locale manager, in the fr_FR
        // form.
        assertEquals("fr_FR", com.dralatix.quickstart.configuration.QMMultiEventManagerImpl.getInstance()
                .getContainerQuickEvent().getQMEventLocaleManager().getSelectedLocale());
    }

    @Test
    public void refreshBringsTheContainersChangedStrings() throws Exception {
        AppHost host = start();
        // The container's en_US UIStrings row is changed after launch, so the first load still has
        // the old text and only the refresh can bring in "Look up".
        server.get().getStore().changeRow(server.get().getStore().getApp("container"), "en_US", false, "UIStrings",
                com.google.gson.JsonParser.parseString("{\"key\":\"BUTTON_FIND\",\"value\":\"Look up\"}").getAsJsonObject());
        host.tap("Checking for updates");
        // The "?" fallback can never equal "Look up", so the wait ends only once the new string
        // has arrived.
        host.waitUntil("the update", () -> "Look up".equals(com.dralatix.quickstart.localization.L.getString(
                com.dralatix.quickstart.localization.L.BUTTON_FIND, "?")));
    }

    @Test
    public void anOptionalUpgradeIsNoticedAtStart() {
        // The optional-upgrade status is set before launch because the notice is checked during
        // startup.
        server.get().getStore().setStatus(server.get().getStore().getApp("container"), null, "optional", false);
        AppHost host = start();
        assertTrue(host.describe(), host.describe().contains("+ dialog")
                && host.describe().contains("New version available, A new version of the app is available. Please install the latest version."));
    }
}
