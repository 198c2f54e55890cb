// Stand-in for the Google Cloud Messaging client library class
// com.google.android.gcm.GCMBroadcastReceiver, which no Maven Central package serves. As in the
// library, it hands every GCM intent (REGISTRATION, RECEIVE) to the app's GCM intent service,
// whose class name subclasses may give (push.QMGCMBroadcastReceiver does).
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String className = getGCMIntentServiceClassName(context);
        GCMBaseIntentService.runIntentInService(context, intent, className);
    }

    /**
     * The library's default: "<package>.GCMIntentService".
     */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + GCMConstants.DEFAULT_INTENT_SERVICE_CLASS_NAME;
    }
}
