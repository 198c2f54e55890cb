package com.dralatix.core.tools.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dralatix.core.QMContext;

/**
 * Progress notifications in the platform's standard style: app icon, app name as title, the
 * message, and a determinate progress bar. The notification is ongoing and silent, and is
 * replaced in place on every update.
 */
public class ProgressNotificationClassic implements ProgressNotificationUtility {

    @Override
    public void updateProgress(Context context, QMContext qmContext, int id, String message, int progress) {
        int percentage = Math.max(0, Math.min(100, progress));
        Notification.Builder builder = Notifier.newBuilder(context, message)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, percentage, false);
        getNotificationManager(context).notify(Notifier.getNotificationTag(qmContext), id, builder.build());
    }

    @Override
    public void dismissNotification(Context context, QMContext qmContext, int id) {
        getNotificationManager(context).cancel(Notifier.getNotificationTag(qmContext), id);
    }

    private NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
