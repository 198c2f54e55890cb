package com.dralatix.conference.bannerads;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dralatix.conference13.R;
import com.dralatix.host.AppHost;
import com.dralatix.host.Journeys;
import com.dralatix.host.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {

    @Rule
    public final StandInServer server = new StandInServer();

    private static String tapBanner(AppHost host) {
        host.tap("Banner ad");
        List<Intent> outside = host.outsideIntents();
        return outside.get(outside.size() - 1).getDataString();
    }

    @Test
    public void mainScreenRotatesTheAdsAndATapOpensTheShownOne() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        host.settle();
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.bannerAdImageView).getVisibility());
        // the link without a scheme gets "http://"
        assertEquals("http://acme-cloud.example.com", tapBanner(host));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        host.settle();
        assertEquals("https://byteworks.example.com", tapBanner(host));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        host.settle();
        assertEquals("http://acme-cloud.example.com", tapBanner(host));
    }
}
