package com.dralatix.quickstart.service;

import android.content.Intent;

/**
 * Receives the broadcasts of SnapEventDownloadService. Every intent carries the app id in the
 * extra "snapAppId"; progress intents also carry the int "SnapAppDownloadProgress" (0-100).
 * Calls arrive on the main thread of the registering activity.
 */
public interface OnDownloadReceiver {
    public abstract void onDownloadStarted(Intent intent);

    public abstract void onDownloadProgressChange(Intent intent);

    public abstract void onDownloadFinished(Intent intent);

    public abstract void onDownloadFailed(Intent intent);

    public abstract void onDownloadCanceled(Intent intent);
}
