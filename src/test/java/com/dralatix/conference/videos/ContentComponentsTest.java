package com.dralatix.conference.videos;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralatix.common.VideoPlayActivity;
import com.dralatix.conference.articles.view.details.ArticleDetailsActivity;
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

/** Videos, articles and the web page component: lists and pages from the event's data and configuration. */
@RunWith(RobolectricTestRunner.class)
public class ContentComponentsTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Depth-first search of a view tree that returns the first WebView found, or null when the
     * tree has none.
     */
    public static WebView webView(View view) {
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
    public void videosOpenInTheBrowserOrThePlayer() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Videos");
        assertTrue(host.describe(), host.describe().contains("[Keynote replay, 1:00:00, Workshop recap, 1:35, Videos]"));
        host.tap("Keynote replay");
        // This video opens in a browser through ACTION_VIEW. The next one, a file on the event's
        // server, plays in VideoPlayActivity with that file's URL as its data.
        Intent browser = host.outsideIntents().get(host.outsideIntents().size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.youtube.com/watch?v=devconf2027", browser.getDataString());
        host.tap("Workshop recap");
        assertTrue(host.describe(), host.top() instanceof VideoPlayActivity);
        assertEquals(server.get().getBaseUrl() + "/files/event1/recap.mp4", host.top().getIntent().getDataString());
    }

    @Test
    public void articlesAreListedAndShown() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("News");
        assertTrue(host.describe(), host.describe().contains("[DevConf 2027 program announced, Mar 1, 2027, Workshop seats are limited, Apr 15, 2027, News]"));
        host.tap("DevConf 2027 program announced");
        assertTrue(host.describe(), host.top() instanceof ArticleDetailsActivity);
        assertTrue(host.describe(), host.describe().contains("[DevConf 2027 program announced, Posted on Mar 1, 2027, View document"));
        // The article body is loaded into the web view as data with a base URL rather than fetched
        // from a URL.
        assertTrue(shadowOf(webView(host.top().getWindow().getDecorView())).getLastLoadDataWithBaseURL().data
                .contains("<body><p>Three days of talks and workshops.</p></body>"));
        // View document hands the article's file URL on the server to another app.
        host.tap("View document");
        Intent online = host.outsideIntents().get(host.outsideIntents().size() - 1);
        assertEquals(server.get().getBaseUrl() + "/files/event1/welcome.html", online.getDataString());
        host.back();
        host.tap("Workshop seats are limited");
        assertTrue(host.describe(), host.describe().contains("[Workshop seats are limited, Posted on Apr 15, 2027, Details]"));
    }

    @Test
    public void anArticleDateWithSlashesIsShownAsItsDate() throws Exception {
        // Before the app loads, article ar-2's date is changed to a month/day/year form with
        // slashes; the list must still show Apr 15, 2027.
        server.get().getStore().changeRow(server.get().getStore().getApp("event1"), "en_US", false, "Articles",
                com.google.gson.JsonParser.parseString("{\"articleId\":\"ar-2\",\"pubDate\":\"04/15/2027\"}").getAsJsonObject());
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("News");
        assertTrue(host.describe(), host.describe().contains("Workshop seats are limited, Apr 15, 2027"));
    }

    @Test
    public void theWebPageComponentLoadsItsPage() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        host.tap("Venue Guide");
        WebView web = webView(host.top().getWindow().getDecorView());
        assertEquals(server.get().getBaseUrl() + "/files/event1/guide.html", shadowOf(web).getLastLoadedUrl());
        // Links are passed straight to the page's WebViewClient, as a tap would pass them.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.get().getBaseUrl() + "/files/event1/guide.pdf");
        host.settle();
        // a file link is downloaded and handed to a viewer; the page stays
        Intent viewer = host.outsideIntents().get(host.outsideIntents().size() - 1);
        assertEquals("application/pdf", viewer.getType());
        // The viewer's content URI must yield as many bytes as the file the server serves from
        // disk.
        assertEquals(new java.io.File("stubs/server/data/events/event1/files/guide.pdf").length(),
                org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().openInputStream(viewer.getData()).readAllBytes().length);
        assertEquals(server.get().getBaseUrl() + "/files/event1/guide.html", shadowOf(web).getLastLoadedUrl());
        // A mailto link is handed unchanged to another app.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@devconf.example.com");
        host.settle();
        assertEquals("mailto:info@devconf.example.com", host.outsideIntents().get(host.outsideIntents().size() - 1).getDataString());
    }
}
