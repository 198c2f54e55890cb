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
import com.dralatix.snap.QuickEventDownloadStateManager;
import com.dralatix.snap.SnapMainFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import standin.server.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An event whose "Home" component names a welcome video plays it once, after the log-in, before its main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeVideoTest {

    private EventServer server;

    @Before
    public void startServerWithAWelcomeVideo() throws Exception {
        Path data = Files.createTempDirectory("welcomevideo");
        Path source = new File("stubs/server/data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Path globals = data.resolve("events/event1/globals.xml");
        String text = new String(Files.readAllBytes(globals), StandardCharsets.UTF_8);
        Files.write(globals, text.replace("<field key=\"welcomeVideoUrl\" value=\"\" />",
                "<field key=\"welcomeVideoUrl\" value=\"${base}/files/event1/welcome.mp4\" />").getBytes(StandardCharsets.UTF_8));
        server = EventServer.start(data.toFile(), 0);
        System.setProperty("dralatix.rpcUrl", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        AppHost.closeAll();
        System.clearProperty("dralatix.rpcUrl");
        server.stop();
    }

    @Test
    public void theWelcomeVideoPlaysOnceBeforeTheMainScreen() throws Exception {
        AppHost host = toTheWelcomeVideo();
        // the video plays to its end
        shadowOf(videoView(host.top().getWindow().getDecorView())).getOnCompletionListener().onCompletion(null);
        host.waitUntil("the event's main screen", () -> host.top() instanceof MainEventActivity);
        host.back();
        host.tap("DevConf 2027");
        host.waitUntil("the event's main screen", () -> host.top() instanceof MainEventActivity);
    }

    @Test
    public void backFromTheWelcomeVideoReturnsToTheContainer() throws Exception {
        AppHost host = toTheWelcomeVideo();
        host.back();
        assertTrue(host.describe(), host.top() instanceof SnapMainFragmentActivity);
    }

    private AppHost toTheWelcomeVideo() throws Exception {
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
        host.waitUntil("the welcome video", () -> host.top() instanceof VideoPlayActivity);
        assertEquals(server.getBaseUrl() + "/files/event1/welcome.mp4", host.top().getIntent().getStringExtra(QMBundleKeys.VIDEOS_URI));
        return host;
    }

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
