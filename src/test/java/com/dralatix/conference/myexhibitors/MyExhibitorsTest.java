/*
 * Robolectric tests add exhibitors to the personal exhibitor list from their details screens. They
 * then check the list, the email export, removal by long press and adding again, all through
 * AppHost UI steps on the default signed-in journey.
 */
package com.dralatix.conference.myexhibitors;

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
public class MyExhibitorsTest {

    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * Leaves the app on the screen where it started: the two backs undo the two taps into the list
     * and the details.
     */
    private static void addFromDetails(AppHost host, String company) {
        host.tap("Exhibitors");
        host.tap(company);
        host.menu("Add to My Exhibitors");
        host.tap("Yes");
        host.back();
        host.back();
    }

    @Test
    public void addedExhibitorIsListedExportedRemovedAndAddedAgain() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        addFromDetails(host, "DeviceLab");
        host.tap("My Exhibitors");
        assertTrue(host.describe(), host.describe().contains("DeviceLab, Booth number: 101"));

        host.menu("Export");
        List<Intent> outside = host.outsideIntents();
        // The last recorded outside intent is the one that Export produced.
        Intent mail = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("DeviceLab") && body.contains("https://devicelab.example.com"));

        host.longTap("DeviceLab");
        host.tap("Remove");
        // Once its only entry is removed, the list shows its empty text.
        assertTrue(host.describe(), host.describe().contains("My Exhibitors is empty"));

        // Backs out of the list so addFromDetails starts again from the same screen as before.
        host.back();
        addFromDetails(host, "DeviceLab");
        host.tap("My Exhibitors");
        assertTrue(host.describe(), host.describe().contains("DeviceLab, Booth number: 101"));
    }

    @Test
    public void detailsMenuTogglesBetweenAddAndRemove() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Exhibitors");
        host.tap("CloudNest");
        host.menu("Add to My Exhibitors");
        // Answering No leaves the exhibitor unadded, so the menu still offers Add.
        host.tap("No");
        host.menu("Add to My Exhibitors");
        host.tap("Yes");
        // After Yes the same menu entry turns into Remove; the toggles end with the exhibitor
        // added.
        host.menu("Remove from My Exhibitors");
        host.tap("Yes");
        host.menu("Add to My Exhibitors");
        host.tap("Yes");
        host.back();
        host.back();
        host.tap("My Exhibitors");
        assertTrue(host.describe(), host.describe().contains("CloudNest"));
    }
}
