package com.dralatix.conference.infobooths;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralatix.conference.infobooths.view.details.InfoBoothDetailsActivity;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoBoothsTest {

    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * Depth-first search: returns the view itself if it is a WebView, otherwise the first WebView
     * found among a ViewGroup's children in child order. It returns null when the tree has none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void boothShowsItsPageFromTheServerOrItsOwnContent() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Info Booths");
        assertTrue(host.describe(), host.describe().contains("Registration desk, Cloakroom"));

        host.tap("Registration desk");
        assertTrue(host.describe(), host.top() instanceof InfoBoothDetailsActivity);
        WebView page = webView(host.top().getWindow().getDecorView());
        // The loaded URL must be the server base URL followed by /files/event1/infobooth.html, so
        // this booth's page comes from the server.
        assertEquals(server.get().getBaseUrl() + "/files/event1/infobooth.html", shadowOf(page).getLastLoadedUrl());

        host.back();
        host.tap("Cloakroom");
        page = webView(host.top().getWindow().getDecorView());
        // This booth was loaded through loadDataWithBaseURL, so its text is checked in the data
        // passed to that call rather than in a URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Cloakroom next to Hall A"));
    }
}
