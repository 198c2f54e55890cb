package com.dralatix.conference.bannerads.view;

/**
 * Lets the screen that shows the banner follow the rotation and name itself in click analytics.
 */
public interface BannerAdCallback {

    /**
     * Called on the UI thread each time a new ad is shown.
     */
    void onBannerAdChange(String bannerAdId);

    /**
     * The analytics source reported with a banner click, e.g. "HomeView".
     */
    String getOnBannerAdClickAnalyticsEvent();
}
