package com.dralatix.conference.bannerads.view;

/**
 * Rotates the event's banner ads in an image view.
 */
public interface BannerAdController {

    /**
     * True when at least one banner ad can be shown.
     */
    boolean hasBannersToLoad();

    /**
     * Starts (or restarts) the rotation, resuming after the last ad shown.
     */
    void startRotate();

    /**
     * Stops the rotation; call it when the hosting screen goes away.
     */
    void stopRotate();
}
