/*
 * Robolectric tests that start from the DevConf main screen through AppHost and check the
 * Community screen's entries and the Tell a Friend share. Each test builds a new host, and the
 * StandInServer rule serves the app's requests. Results are read from the host.describe() text and
 * from the intents the host records as leaving the app.
 */
package com.dralatix.conference.community;

import android.content.Intent;

import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void communityListsItsComponentsAndOpensThem() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Community");
        String list = host.describe();
        // Both entries must be in the one describe() text taken after the tap. The same text is
        // the failure message, so a miss shows what was listed.
        assertTrue(list, list.contains("Attendee Directory") && list.contains("Invite a Friend"));
        host.tap("Attendee Directory");
        assertTrue(host.describe(), host.describe().contains("Design and Product"));
    }

    @Test
    public void tellAFriendOpensTheMailComposerWithTheEventsText() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Tell a Friend");
        List<Intent> outside = host.outsideIntents();
        // The chooser is the last recorded outside intent, because the tap just sent it.
        Intent chooser = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent is wrapped in the chooser under EXTRA_INTENT, so its action and
        // extras are read from there.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Join me at DevConf 2027", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("DevConf 2027 runs June 10-12"));
        // After sending, the activity finishes and the main screen is on top again.
        assertTrue("the activity closes: " + host.describe(), host.describe().startsWith("MainEventActivity"));
    }
}
