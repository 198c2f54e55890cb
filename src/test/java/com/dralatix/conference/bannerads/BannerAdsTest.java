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

    /**
     * Waits on the clock until the next ad shows (its click listener is replaced), then taps it. A
     * step's settle may move the clock by up to a second, so fixed waits can skip an ad.
     */
    private static String tapNextAd(AppHost host) {
        View banner = host.top().findViewById(R.id.bannerAdImageView);
        View.OnClickListener shown = shadowOf(banner).getOnClickListener();
        for (int i = 0; i < 30 && shadowOf(banner).getOnClickListener() == shown; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return tapBanner(host);
    }

    @Test
    public void mainScreenRotatesTheAdsAndATapOpensTheShownOne() throws Exception {
        AppHost host = Journeys.openDevConfAsAlice();
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.bannerAdImageView).getVisibility());
        // the link without a scheme gets "http://"
        assertEquals("http://acme-cloud.example.com", tapBanner(host));
        assertEquals("https://byteworks.example.com", tapNextAd(host));
        assertEquals("http://acme-cloud.example.com", tapNextAd(host));
    }
}
