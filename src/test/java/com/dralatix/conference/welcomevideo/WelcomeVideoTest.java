package com.dralatix.conference.welcomevideo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.dralatix.common.QMBundleKeys;

import com.dralatix.common.VideoPlayActivity;
import com.dralatix.conference.logon.view.LoginActivity;
import com.dralatix.conference.start.AppStartupFlowActivity;
import com.dralatix.conference.start.MainEventActivity;
import com.dralatix.core.QMContext;
import com.dralatix.host.AppHost;
import com.dralatix.host.StandInServer;
import com.dralatix.snap.QuickEventDownloadStateManager;
import com.dralatix.snap.SnapMainFragmentActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An event whose "Home" component names a welcome video plays it once, after the log-in, before its main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeVideoTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void giveTheEventAWelcomeVideo() throws Exception {
        // "${base}" stands for the server's base URL, as the URL check in toTheWelcomeVideo shows.
        AppHost.admin("/admin/field", "{\"appId\":\"event1\",\"key\":\"welcomeVideoUrl\",\"value\":\"${base}/files/event1/welcome.mp4\"}");
    }

    @Test
    public void theWelcomeVideoPlaysOnceBeforeTheMainScreen() throws Exception {
        AppHost host = toTheWelcomeVideo();
        // the video plays to its end
        shadowOf(videoView(host.top().getWindow().getDecorView())).getOnCompletionListener().onCompletion(null);
        // After the video completes, the main screen follows. Going back and reopening the event
        // leads straight to it again, without the video.
        host.waitUntil("the event's main screen", () -> host.top() instanceof MainEventActivity);
        host.back();
        host.tap("DevConf 2027");
        host.waitUntil("the event's main screen", () -> host.top() instanceof MainEventActivity);
    }

    @Test
    public void backFromTheWelcomeVideoReturnsToTheContainer() throws Exception {
        AppHost host = toTheWelcomeVideo();
        // Back from the video leaves the event for the event container instead of going on to the
        // main screen.
        host.back();
        assertTrue(host.describe(), host.top() instanceof SnapMainFragmentActivity);
    }

    private AppHost toTheWelcomeVideo() throws Exception {
        AppHost host = new AppHost();
        host.launch(AppStartupFlowActivity.class);
        host.tap("Find");
        host.tapInRow("DevConf 2027", "Download");
        // The event must be fully downloaded before it can be opened.
        host.waitUntil("the download", () -> new QuickEventDownloadStateManager(
                RuntimeEnvironment.getApplication()).isReady(new QMContext("event1")));
        host.tap("DevConf 2027");
        host.waitUntil("the login", () -> host.top() instanceof LoginActivity);
        host.type("Email", "alice@example.com");
        host.type("Password", "alice-pass");
        host.tap("Log in");
        host.waitUntil("the welcome video", () -> host.top() instanceof VideoPlayActivity);
        // The player gets the configured URL through the VIDEOS_URI extra.
        assertEquals(server.get().getBaseUrl() + "/files/event1/welcome.mp4", host.top().getIntent().getStringExtra(QMBundleKeys.VIDEOS_URI));
        return host;
    }

    /**
     * Same depth-first search as for a WebView, returning the first VideoView found or null.
     */
    private static VideoView videoView(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoView found = videoView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
