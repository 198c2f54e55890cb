/*
 * Checks the Like-Minded interest picker and ranking for Alice. Tapping an interest picks it and
 * tapping it again unpicks it, and the server's MyInterests table follows. The Like-Minded list
 * under "Just for Me" ranks other attendees by the share of interests they have in common with
 * her, and a search narrows that list. aliceInterests reads the server copy as a sorted set, so
 * its toString can be compared to a fixed string.
 */
package com.dralatix.conference.likeminded;

import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

import standin.server.EventStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LikeMindedTest {

    @Rule
    public StandInServer server = new StandInServer();

    /** Alice's active interests as the server keeps them. */
    private Set<String> aliceInterests() {
        EventStore store = server.get().getStore();
        JsonObject data = store.getData(store.getApp("event1"), "en_US", -1, "att-1", true);
        Set<String> ids = new TreeSet<>();
        JsonArray rows = data.getAsJsonObject("userTables").has("MyInterests")
                ? data.getAsJsonObject("userTables").getAsJsonArray("MyInterests") : new JsonArray();
        for (JsonElement row : rows) {
            if ("att-1".equals(row.getAsJsonObject().get("attendeeId").getAsString())) {
                ids.add(row.getAsJsonObject().get("interestId").getAsString());
            }
        }
        return ids;
    }

    @Test
    public void pickedInterestsAreSavedAndLikeMindedAttendeesRankedByThem() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Like-Minded");
        assertTrue(host.describe(), host.describe().contains("Topics") && host.describe().contains("Hobbies"));
        host.tap("Topics");
        host.tap("Mobile apps");
        host.tap("Design");
        host.back();
        // The picks are on the server right after leaving the picker.
        assertEquals("[int-design, int-mobile]", aliceInterests().toString());
        host.back();
        host.tap("Just for Me");
        host.tap("Like-Minded");
        String ranked = host.describe();
        // shared / all picks of both: Bob 2 of 2, Carla 1 of 3 (design; mobile, running)
        assertTrue(ranked, ranked.contains("Bob Chen") && ranked.contains("100%") && ranked.contains("Carla Diaz") && ranked.contains("33%"));
        // Bob's 100% share places him above Carla's 33%.
        assertTrue(ranked, ranked.indexOf("Bob Chen") < ranked.indexOf("Carla Diaz"));
        host.type("Search", "carla"); // the search runs half a second after the last key
        // After the search for "carla" only her 33% row remains, so Bob's 100% is gone.
        assertFalse(host.describe(), host.describe().contains("100%"));
        assertTrue(host.describe(), host.describe().contains("33%"));
    }

    @Test
    public void aTappedInterestIsUnpickedAgain() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Like-Minded");
        host.tap("Hobbies");
        host.tap("Running");
        host.tap("Baking");
        // A second tap on Running unpicks it, leaving only Baking.
        host.tap("Running");
        host.back();
        assertEquals("[int-baking]", aliceInterests().toString());
        assertFalse(aliceInterests().contains("int-running"));
    }

    @Test
    public void okOnTheInterestsNoticeSavesNoProfile() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Like-Minded");
        host.tap("Topics");
        host.tap("Mobile apps");
        host.back();
        host.back();
        host.tap("Settings");
        // Opening Settings after picking an interest shows this notice. Confirming it with OK must
        // not save the profile.
        assertTrue(host.describe(), host.describe().contains("Your interests are saved: see who shares them in Like-Minded and Attendees."));
        host.tap("OK");
        assertFalse(ShadowToast.showedToast("Your profile is saved."));
    }
}
