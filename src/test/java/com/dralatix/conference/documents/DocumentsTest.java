/*
 * Robolectric tests of the event's documents: the list grouped by category, search by title,
 * download with progress, hand-off to a PDF viewer, and reopening the downloaded copy while
 * offline. filesServed counts the server's "files" records for one path, which shows how often a
 * file was fetched. Progress is registered on QMEventBus only around the taps that start a
 * download, and it collects every percentage posted.
 */
package com.dralatix.conference.documents;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.download.event.QMOnFileDownloadProgressUpdateEvent;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;
import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    @Rule
    public final StandInServer server = new StandInServer();

    /** Collects the download progress the app posts on its bus. */
    public static class Progress {
        final List<Integer> percentages = new ArrayList<>();

        @Subscribe
        public void onProgress(QMOnFileDownloadProgressUpdateEvent event) {
            percentages.add(event.percentage);
        }
    }

    private int filesServed(String path) {
        // Records are filtered by an exact "path" value, so each fetch of venue-guide.pdf adds one
        // to the count.
        return server.get().getStore().getRecords("files", 0, Collections.singletonMap("path", path)).size();
    }

    @Test
    public void documentsAreListedByCategoryAndSearchedByTitle() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Documents");
        String list = host.describe();
        // The exact run of text fixes both the document titles and the category labels, and their
        // order.
        assertTrue(list, list.contains("[Venue guide, Guides, Code of conduct, Keynote slides, Slides, Closing panel slides, FAQ, General,"));
        // exhibitor documents are not among the event's documents
        assertFalse(list, list.contains("DeviceLab fact sheet"));
        // Search opens from the options menu. "slides" matches both slide titles and not Venue
        // guide.
        host.menu("Search");
        host.type("Search", "slides");
        String found = host.describe();
        assertTrue(found, found.contains("Keynote slides") && found.contains("Closing panel slides"));
        assertFalse(found, found.contains("Venue guide"));
        host.tap("Keynote slides");
        assertTrue(host.describe(), host.describe().startsWith("DocumentDetailsFragmentActivity [Keynote slides, View document"));
    }

    @Test
    public void documentIsDownloadedWithProgressAndOpenedInAViewer() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        Progress progress = new Progress();
        // Registered before the tap that starts the download and unregistered right after it, so
        // only this download's events are collected.
        QMEventBus.getInstance().register(progress);
        host.tap("Documents");
        host.tap("Venue guide");
        host.tap("View document");
        QMEventBus.getInstance().unregister(progress);

        assertEquals(1, filesServed("venue-guide.pdf"));
        // Only reaching 100 is required. The intermediate percentages depend on how the download
        // is split.
        assertTrue(progress.percentages.toString(), progress.percentages.contains(100));
        Intent viewer = host.outsideIntents().get(host.outsideIntents().size() - 1);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // the viewer gets a content Uri of the app's FileProvider (a file:// Uri can't leave the app)
        assertEquals("content", viewer.getData().getScheme());
        // The bytes read through the content resolver must equal the file in the server's data
        // folder. This shows the Uri resolves to the whole downloaded file.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/events/event1/files/venue-guide.pdf").toPath()),
                RuntimeEnvironment.getApplication().getContentResolver().openInputStream(viewer.getData()).readAllBytes());
        // the button is back to "View document" once the download is over
        assertTrue(host.describe(), host.describe().contains("View document"));
    }

    @Test
    public void offlineTheDownloadedCopyIsOpenedAndAFailedDownloadIsReported() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Documents");
        host.tap("Venue guide");
        host.tap("View document");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.tap("View document");
        // There is still a single fetch, yet a second viewer intent with the same Uri. The stored
        // copy was reopened without a download.
        assertEquals(1, filesServed("venue-guide.pdf"));
        assertEquals(2, host.outsideIntents().size());
        assertEquals(host.outsideIntents().get(0).getData(), host.outsideIntents().get(1).getData());

        // a document whose file the server does not have: the code's connection message, no viewer
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // The connection is restored first, so the failure that follows comes from the missing
        // file and not from being offline.
        host.back();
        host.tap("Closing panel slides");
        host.tap("View document");
        assertEquals("Could not connect. Please try again.", ShadowToast.getTextOfLatestToast());
        // The count of outside intents is still two, so no viewer was started for the failed
        // document.
        assertEquals(2, host.outsideIntents().size());
    }
}
