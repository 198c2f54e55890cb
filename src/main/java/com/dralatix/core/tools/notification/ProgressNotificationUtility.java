package com.dralatix.core.tools.notification;

import android.content.Context;

import com.dralatix.core.QMContext;

/**
 * Shows an ongoing notification with a progress bar (a data update, an upload) and removes it.
 */
public interface ProgressNotificationUtility {

    /**
     * Shows or updates notification id with the message and progress (0-100).
     */
    void updateProgress(Context context, QMContext qmContext, int id, String message, int progress);

    void dismissNotification(Context context, QMContext qmContext, int id);
}
