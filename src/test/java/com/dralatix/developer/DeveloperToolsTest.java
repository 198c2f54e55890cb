/*
 * Checks that a six-click sequence on the Settings screen's two developer buttons exports the
 * event's databases. The export directory is read from the toast's text, and the en_US
 * ConferenceDB file is expected inside it.
 */
package com.dralatix.developer;

import com.dralatix.conference13.R;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeveloperToolsTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void theHiddenConsoleOfMyProfileExportsTheEventsContents() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Settings");
        // right right left left right left
        int[] keys = {R.id.settingsDevButtonRight, R.id.settingsDevButtonRight, R.id.settingsDevButtonLeft,
                R.id.settingsDevButtonLeft, R.id.settingsDevButtonRight, R.id.settingsDevButtonLeft};
        for (int key : keys) {
            // The clicks go straight to the top activity's views with no settle between them, so
            // the six arrive as one uninterrupted sequence.
            host.top().findViewById(key).performClick();
        }
        host.waitUntil("the export", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Exported to "));
        // The path of the export directory is whatever follows the "Exported to " prefix of the
        // latest toast.
        File export = new File(ShadowToast.getTextOfLatestToast().substring("Exported to ".length()));
        assertTrue(new File(export, "ConferenceDB_en_US.sqlite").exists());
    }
}
