package com.dralatix.conference.activityfeed.adapter;

/**
 * Told by a QMSwipeRefreshLayout when a pull-to-refresh starts and when it ends, so the list
 * that owns the layout can mirror the refresh state (spinner on or off).
 */
public interface QMSwipeRefreshListener {

    /**
     * A refresh has started; the listener shows its refreshing state.
     */
    void onActivitySwipeRefreshing();

    /**
     * The refresh has ended or was cancelled; the listener hides its refreshing state.
     */
    void onActivitySwipeReset();
}
