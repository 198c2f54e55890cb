/*
 * Drives the app through AppHost from the startup flow to downloading DevConf 2027. The
 * StandInServer rule holds the package transfers, so the download's ongoing progress notification
 * can be caught partway through. Once the transfers are released, the test waits until
 * QuickEventDownloadStateManager reports event1 ready and the notification is gone.
 */
package com.dralatix.core.tools.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dralatix.conference.start.AppStartupFlowActivity;
import com.dralatix.core.QMContext;
import com.dralatix.host.AppHost;
import com.dralatix.host.StandInServer;
import com.dralatix.snap.QuickEventDownloadStateManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void aDownloadShowsItsProgressNotificationUntilItEnds() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost host = new AppHost();
        host.launch(AppStartupFlowActivity.class);
        host.tap("Find");
        // Holding the packages before the tap keeps the download from finishing, so the progress
        // stays strictly between 0 and 100.
        server.get().holdPackages(true);
        host.tapInRow("DevConf 2027", "Download");
        host.waitUntil("the progress notification", () -> shadowOf(manager).size() == 1);
        Notification progress = shadowOf(manager).getAllNotifications().get(0);
        int percent = progress.extras.getInt(Notification.EXTRA_PROGRESS);
        assertTrue("progress " + percent, percent > 0 && percent < 100);
        // FLAG_ONGOING_EVENT marks the notification as ongoing while the download runs.
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        server.get().holdPackages(false);
        host.waitUntil("the download", () -> new QuickEventDownloadStateManager(
                RuntimeEnvironment.getApplication()).isReady(new QMContext("event1")));
        // The notification is removed only after the download is ready, so this waits on top of
        // the readiness check.
        host.waitUntil("the dismissed notification", () -> shadowOf(manager).size() == 0);
        assertEquals(0, shadowOf(manager).size());
    }
}
