package com.dralatix.quickstart.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers one receiver for the five download broadcasts of SnapEventDownloadService on an
 * activity and hands each broadcast to the matching OnDownloadReceiver method.
 */
public class SnapDownloadReceiverHelper {

    private OnDownloadReceiver mOnDownloadReceiver;
    private Context mRegisteredContext;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || mOnDownloadReceiver == null) {
                return;
            }
            if (SnapEventDownloadService.SNAP_DOWNLOAD_STARTED.equals(action)) {
                mOnDownloadReceiver.onDownloadStarted(intent);
            } else if (SnapEventDownloadService.SNAP_DOWNLOAD_PROGRESS.equals(action)) {
                mOnDownloadReceiver.onDownloadProgressChange(intent);
            } else if (SnapEventDownloadService.SNAP_DOWNLOAD_FINISHED.equals(action)) {
                mOnDownloadReceiver.onDownloadFinished(intent);
            } else if (SnapEventDownloadService.SNAP_DOWNLOAD_FAILED.equals(action)) {
                mOnDownloadReceiver.onDownloadFailed(intent);
            } else if (SnapEventDownloadService.SNAP_DOWNLOAD_CANCELED.equals(action)) {
                mOnDownloadReceiver.onDownloadCanceled(intent);
            }
        }
    };

    public SnapDownloadReceiverHelper(OnDownloadReceiver onDownloadReceiver) {
        mOnDownloadReceiver = onDownloadReceiver;
    }

    /**
     * Registering again first drops the earlier registration.
     */
    public <T extends Activity & OnDownloadReceiver> void register(T activity) {
        unregisterReceiver();
        mOnDownloadReceiver = activity;
        IntentFilter filter = new IntentFilter();
        filter.addAction(SnapEventDownloadService.SNAP_DOWNLOAD_STARTED);
        filter.addAction(SnapEventDownloadService.SNAP_DOWNLOAD_PROGRESS);
        filter.addAction(SnapEventDownloadService.SNAP_DOWNLOAD_FINISHED);
        filter.addAction(SnapEventDownloadService.SNAP_DOWNLOAD_FAILED);
        filter.addAction(SnapEventDownloadService.SNAP_DOWNLOAD_CANCELED);
        // The broadcasts come from this app only; from Android 13 a receiver registered in code
        // must say whether other apps may reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mReceiver, filter);
        }
        mRegisteredContext = activity;
    }

    /**
     * Does nothing when not registered.
     */
    public void unregisterReceiver() {
        if (mRegisteredContext != null) {
            mRegisteredContext.unregisterReceiver(mReceiver);
            mRegisteredContext = null;
        }
    }
}
