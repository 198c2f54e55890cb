// Stand-in for the Google Cloud Messaging client library class
// com.google.android.gcm.GCMBaseIntentService, which no Maven Central package serves. It is the
// IntentService the GCM receiver starts: REGISTRATION intents store the registration id (see
// GCMRegistrar) and call onRegistered / onUnregistered / onError, RECEIVE intents call onMessage
// or onDeletedMessages. As in the library, every callback gets the application context.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {

    private static final String TAG = "GCMBaseIntentService";
    private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    private static int sCounter = 0;

    private final String[] mSenderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super(getName(senderIds));
        mSenderIds = senderIds;
    }

    private static String getName(String[] senderIds) {
        StringBuilder builder = new StringBuilder("GCMIntentService-");
        if (senderIds != null) {
            for (int i = 0; i < senderIds.length; i++) {
                if (i > 0) {
                    builder.append(',');
                }
                builder.append(senderIds[i]);
            }
        }
        builder.append('-').append(++sCounter);
        return builder.toString();
    }

    protected String[] getSenderIds(Context context) {
        if (mSenderIds == null) {
            throw new IllegalStateException("sender id not set on constructor");
        }
        return mSenderIds;
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Unlike the library, this stub ignores every action other than REGISTRATION and RECEIVE,
        // including the library's own retry intent.
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            handleRegistration(context, intent);
        } else if (GCMConstants.INTENT_FROM_GCM_MESSAGE.equals(action)) {
            String messageType = intent.getStringExtra(GCMConstants.EXTRA_SPECIAL_MESSAGE);
            if (GCMConstants.VALUE_DELETED_MESSAGES.equals(messageType)) {
                String total = intent.getStringExtra(GCMConstants.EXTRA_TOTAL_DELETED);
                int deleted = 0;
                try {
                    deleted = total == null ? 0 : Integer.parseInt(total);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "GCM returned invalid number of deleted messages: " + total);
                }
                onDeletedMessages(context, deleted);
            } else {
                onMessage(context, intent);
            }
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra(GCMConstants.EXTRA_REGISTRATION_ID);
        String error = intent.getStringExtra(GCMConstants.EXTRA_ERROR);
        String unregistered = intent.getStringExtra(GCMConstants.EXTRA_UNREGISTERED);
        if (registrationId != null) {
            GCMRegistrar.setRegistrationId(context, registrationId);
            onRegistered(context, registrationId);
        } else if (unregistered != null) {
            GCMRegistrar.clearRegistrationId(context);
            onUnregistered(context, unregistered);
        } else if (error != null) {
            if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
                // The library schedules a retried registration with backoff when
                // onRecoverableError returns true; this stub ignores the result, so a
                // SERVICE_NOT_AVAILABLE error is never retried.
                onRecoverableError(context, error);
            } else {
                onError(context, error);
            }
        }
    }

    /**
     * Starts the named GCM intent service with the given intent (the library also takes a wake
     * lock here, which the stand-in does without).
     */
    static void runIntentInService(Context context, Intent intent, String className) {
        intent.setClassName(context, className);
        context.startService(intent);
    }
}
