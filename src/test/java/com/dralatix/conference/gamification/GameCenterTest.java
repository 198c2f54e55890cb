/*
 * Drives the Game Center screens as Alice (attendee att-1) through AppHost and checks two things:
 * the toasts and leaderboard text the app shows, and the "gamePoints" records the server store
 * holds for att-1. Codes can be typed as a PIN or scanned. The scanner is primed with
 * StandInScanner.install before the scan button is tapped. A quiz result reaches the server only
 * after the result screen appears, so that check waits with waitUntil.
 */
package com.dralatix.conference.gamification;

import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInScanner;
import com.dralatix.host.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Reads att-1's point records as one JSON string and deletes each ,"seq":N,"time":N run with
     * the regex. Assertions can then match a code and activity pair without caring about
     * per-record counters or timestamps.
     */
    private String points() {
        return server.get().getStore().getRecords("gamePoints", 0, Collections.singletonMap("attendeeId", "att-1"))
                .toString().replaceAll(",\"seq\":\\d+,\"time\":\\d+", "");
    }

    @Test
    public void pinCodesEarnPointsThatTheLeaderboardRanks() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Game Center");
        assertTrue(host.describe(), host.describe().contains("Find the codes, Scan the QR codes at the booths or type their PIN: 10 points each."));
        host.tap("QR Zone");
        // Submitting an empty PIN first exercises the missing-information branch before any code
        // is checked.
        host.tap("Submit");
        assertTrue(ShadowToast.showedToast("Missing information"));
        host.type("Enter PIN code", "NOPE");
        host.tap("Submit");
        assertTrue(ShadowToast.showedToast("Invalid code NOPE is not a code of this game."));
        // Typed in lower case, yet the stored record below reads BOOTH42, so the code is matched
        // and saved upper-cased.
        host.type("Enter PIN code", "booth42");
        host.tap("Submit");
        assertTrue(ShadowToast.showedToast("+10 points DeviceLab booth"));
        // Exactly one record shows that the empty and invalid submissions above stored nothing.
        assertEquals(1, server.get().getStore().getRecords("gamePoints", 0, Collections.singletonMap("attendeeId", "att-1")).size());
        assertTrue(points(), points().contains("\"code\":\"BOOTH42\",\"activity\":\"checkCode\""));
        host.tap("Leaderboard");
        // The screen text starts with Alice's own row (rank 2, 10 points) and then lists the full
        // ranking: Bob first with 40, then Alice, then Carla with 0.
        assertTrue(host.describe(), host.describe().contains("2, You, 10, (Search), 1, Bob Chen, 40, 2, Alice Martin, 10, 3, Carla Diaz, 0"));
        host.type("Search", "car");
        host.tap("Search");
        assertTrue(host.describe(), host.describe().contains("car, 3, Carla Diaz, 0, Leaderboard"));
    }

    @Test
    public void aScannedCodeEarnsPoints() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Game Center");
        host.tap("QR Zone");
        StandInScanner.install("KEYNOTE7");
        host.tap("Scan QR code");
        // The scan result arrives asynchronously, so the toast is polled rather than asserted at
        // once.
        host.waitUntil("the points", () -> ShadowToast.showedToast("+10 points Keynote stage"));
        assertTrue(points(), points().contains("\"code\":\"KEYNOTE7\",\"activity\":\"checkCode\""));
    }

    @Test
    public void aGameQuizEarnsItsPointsOnce() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Game Center");
        host.tap("Quizzes");
        host.tap("Game quiz");
        host.tap("What does QR stand for?");
        host.tap("Quick Response");
        host.tap("Submit");
        host.tap("Submit");
        assertTrue(host.describe(), host.describe().contains("You scored, 100%"));
        // The quiz record is written after the result screen, so the check polls until the record
        // with code ss-3 and activity quiz appears.
        host.waitUntil("the points", () -> points().contains("\"code\":\"ss-3\",\"activity\":\"quiz\""));
        host.back();
        host.tap("Leaderboard");
        host.tap("Search");
        assertTrue(host.describe(), host.describe().contains("2, You, 30, (Search), 1, Bob Chen, 40, 2, Alice Martin, 30"));
    }
}
