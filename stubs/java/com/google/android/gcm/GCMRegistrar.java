// Stand-in for the Google Cloud Messaging client library class com.google.android.gcm.GCMRegistrar,
// which no Maven Central package serves and whose service is shut down. It carries the calls of
// conference.pushmessaging.service.QMGoogleCloudMessagingImpl (checkDevice, checkManifest,
// getRegistrationId, register). register() hands out a registration id itself (no Google server)
// and delivers it, as the GCM servers would, through a REGISTRATION intent to the app's GCM
// receivers, whose service stores it and calls onRegistered.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {

    private static final String TAG = "GCMRegistrar";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * The library refuses devices older than Froyo; every other device of the stand-in can
     * receive messages.
     */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    /**
     * As the library does: the manifest must declare at least one receiver guarded by the
     * com.google.android.c2dm.permission.SEND permission, else IllegalStateException.
     */
    public static void checkManifest(Context context) {
        if (getReceiverClassNames(context).isEmpty()) {
            throw new IllegalStateException("No receiver allowed to receive " + GCMConstants.PERMISSION_GCM_INTENTS);
        }
    }

    /**
     * The stored registration id, or "" when the device is not registered.
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * Starts an asynchronous registration. The id arrives later, on the main thread, as a
     * REGISTRATION intent at the app's GCM receivers.
     */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        final Context appContext = context.getApplicationContext();
        final String registrationId = "standin-" + UUID.randomUUID().toString();
        final Intent intent = new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setPackage(appContext.getPackageName());
        intent.addCategory(appContext.getPackageName());
        intent.putExtra(GCMConstants.EXTRA_REGISTRATION_ID, registrationId);
        final List<String> receivers = getReceiverClassNames(appContext);
        Log.v(TAG, "Registering app " + appContext.getPackageName() + " of senders " + senderIds[0]);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String receiverClassName : receivers) {
                    deliver(appContext, receiverClassName, intent);
                }
            }
        });
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).apply();
    }

    static void clearRegistrationId(Context context) {
        setRegistrationId(context, "");
    }

    private static void deliver(Context context, String receiverClassName, Intent intent) {
        try {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receiverClassName).newInstance();
            receiver.onReceive(context, new Intent(intent));
        } catch (Exception e) {
            Log.e(TAG, "Could not deliver the registration to " + receiverClassName, e);
        }
    }

    private static List<String> getReceiverClassNames(Context context) {
        List<String> names = new ArrayList<String>();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            if (packageInfo.receivers != null) {
                for (ActivityInfo receiver : packageInfo.receivers) {
                    if (GCMConstants.PERMISSION_GCM_INTENTS.equals(receiver.permission)) {
                        names.add(receiver.name);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get receivers for package " + context.getPackageName());
        }
        return names;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
