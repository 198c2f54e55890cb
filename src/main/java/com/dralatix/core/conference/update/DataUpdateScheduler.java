package com.dralatix.core.conference.update;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the data update of one event at a fixed interval while started. An interval of 0 minutes
 * (none configured) never runs it.
 */
public class DataUpdateScheduler {

    private final DataUpdateManager mDataUpdateManager;
    private final long mIntervalMillis;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean isStarted = false;

    private final Runnable mScheduledUpdate = new Runnable() {
        @Override
        public void run() {
            synchronized (DataUpdateScheduler.this) {
                if (!isStarted) {
                    return;
                }
                mHandler.postDelayed(this, mIntervalMillis);
            }
            mDataUpdateManager.triggerUpdate();
        }
    };

    public DataUpdateScheduler(DataUpdateManager dataUpdateManager, int intervalMinutes) {
        mDataUpdateManager = dataUpdateManager;
        mIntervalMillis = Math.max(0, intervalMinutes) * 60L * 1000L;
    }

    /**
     * The first update runs one interval after the start; starting again does nothing.
     */
    public synchronized void startScheduler() {
        if (isStarted || mIntervalMillis <= 0) {
            return;
        }
        isStarted = true;
        mHandler.postDelayed(mScheduledUpdate, mIntervalMillis);
    }

    public synchronized void stopScheduler() {
        isStarted = false;
        mHandler.removeCallbacks(mScheduledUpdate);
    }

    public synchronized boolean isStarted() {
        return isStarted;
    }
}
