/*
 * Points the GCM broadcast receiver at this package's GCMIntentService, so GCM intents are handled
 * there.
 */
package com.dralatix.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class QMGCMBroadcastReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getName();
    }
}
