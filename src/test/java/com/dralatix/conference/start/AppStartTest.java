/*
 * Covers the app's start-up flow: reaching the container screen, the named step list and its
 * backtracking rule, and purging a half-finished event download at the next start. It also covers
 * the archived-app route to the mandatory update screen and going on when the server cannot be
 * reached. Most tests launch AppStartupFlowActivity through AppHost with the StandInServer rule in
 * place. The step test builds the activity directly with Robolectric and calls its methods.
 */
package com.dralatix.conference.start;

import com.dralatix.conference.MandatoryUpdateActivity;
import com.dralatix.core.QMContext;
import com.dralatix.host.AppHost;
import com.dralatix.host.StandInServer;
import com.dralatix.snap.QuickEventDownloadStateManager;
import com.dralatix.snap.QuickEventDownloadStatus;
import com.dralatix.snap.SnapMainFragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startReachesTheContainerScreen() {
        AppHost host = new AppHost();
        host.launch(AppStartupFlowActivity.class);
        assertTrue(host.describe(), host.top() instanceof SnapMainFragmentActivity);
    }

    @Test
    public void stepsAreOrderedFoundByNameAndOnlyBacktracked() {
        AppStartupFlowActivity flow = Robolectric.buildActivity(AppStartupFlowActivity.class).create().get();
        // Steps are looked up by name; an unknown name yields -1.
        int container = flow.getStartupEventPositionByName("goToContainer");
        int login = flow.getStartupEventPositionByName("showQuickEventLogin");
        // purge and the archived check run before the container, the event login after it
        assertTrue(container >= 2);
        assertTrue(login > container);
        assertEquals(-1, flow.getStartupEventPositionByName("noSuchStep"));
        // Moving to a later step is refused with IllegalArgumentException, while moving back to
        // position 0 is accepted.
        try {
            flow.backtrackStartupEventToPosition(login);
            fail("a forward move must be refused");
        } catch (IllegalArgumentException expected) {
        }
        flow.backtrackStartupEventToPosition(0);
    }

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void aDownloadLeftHalfDoneIsPurgedAtTheNextStart() throws Exception {
        // Holding packages keeps the download from finishing, so the in-progress status and the
        // .part file stay behind.
        server.get().holdPackages(true);
        AppHost host = new AppHost();
        host.launch(AppStartupFlowActivity.class);
        host.tap("Find");
        host.tapInRow("DevConf 2027", "Download");
        host.waitUntil("progress", () -> host.describe().contains("Downloading"));
        QuickEventDownloadStateManager state = new QuickEventDownloadStateManager(RuntimeEnvironment.getApplication());
        assertEquals(QuickEventDownloadStatus.inProgress, state.getDownloadStatus(new QMContext("event1")));
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "event1");
        assertTrue(new File(folder, "test.zip.part").exists());
        // the process was killed (its download queue with it): the next start
        com.dralatix.quickstart.service.SnapEventDownloadService.queue.clear();
        // A fresh host runs the start again; it must reset the status to downloadable and delete
        // both the partial file and globals.xml.
        new AppHost().launch(AppStartupFlowActivity.class);
        assertEquals(QuickEventDownloadStatus.downloadable, state.getDownloadStatus(new QMContext("event1")));
        assertFalse(new File(folder, "test.zip.part").exists() || new File(folder, "globals.xml").exists());
    }

    @Test
    public void anArchivedAppGoesToTheMandatoryUpdateScreen() {
        // Marks the container app archived in the server store before the launch reads it.
        server.get().getStore().setStatus(server.get().getStore().getApp("container"), "archived", null, false);
        AppHost host = new AppHost();
        host.launch(AppStartupFlowActivity.class);
        assertTrue(host.describe(), host.top() instanceof MandatoryUpdateActivity);
        assertTrue(host.describe(), host.describe().contains("New version available"));
    }

    @Test
    public void offlineTheStartGoesOnToTheContainer() {
        // Points the RPC URL at an address where the connection is expected to fail. The flow must
        // still reach the container and show the language error.
        System.setProperty("dralatix.rpcUrl", "http://127.0.0.1:1/rpc");
        AppHost host = new AppHost();
        host.launch(AppStartupFlowActivity.class);
        assertTrue(host.describe(), host.top() instanceof SnapMainFragmentActivity);
        assertTrue(host.describe(), host.describe().contains("The language could not be loaded. Please check your connection and try again."));
    }
}
