package com.dralatix.core.tools.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;

import javax.inject.Inject;

/**
 * Posts the app's system notifications: plain messages (pushes) that open the app when tapped,
 * and ongoing progress notifications. Notifications are tagged with the event's app id, so the
 * same id can be used by several events.
 */
public class Notifier implements ProgressNotificationUtility {

    static final String CHANNEL_ID = "dralatix_notifications";

    private final ProgressNotificationUtility mProgressNotification;

    @Inject
    public Notifier() {
        this(new ProgressNotificationClassic());
    }

    public Notifier(ProgressNotificationUtility progressNotification) {
        mProgressNotification = progressNotification;
    }

    /**
     * Shows notification id with title and message; tapping it opens the app's launch screen.
     */
    public void showNotification(Context context, QMContext qmContext, int id, String title, String message) {
        Notification.Builder builder = newBuilder(context, message)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setStyle(new Notification.BigTextStyle().bigText(message));
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(context, id, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        getNotificationManager(context).notify(getNotificationTag(qmContext), id, builder.build());
    }

    @Override
    public void updateProgress(Context context, QMContext qmContext, int id, String message, int progress) {
        mProgressNotification.updateProgress(context, qmContext, id, message, progress);
    }

    @Override
    public void dismissNotification(Context context, QMContext qmContext, int id) {
        mProgressNotification.dismissNotification(context, qmContext, id);
    }

    /**
     * A builder with the app icon, the app name as title and the message as text, on the app's
     * notification channel (created on first use where the platform has channels).
     */
    @SuppressWarnings("deprecation")
    static Notification.Builder newBuilder(Context context, String message) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = getNotificationManager(context);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.AppName), NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.AppName))
                .setContentText(message)
                .setWhen(System.currentTimeMillis());
    }

    static String getNotificationTag(QMContext qmContext) {
        return qmContext != null ? qmContext.getAppId() : null;
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
