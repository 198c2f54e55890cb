// Stand-in for the Google Cloud Messaging client library (com.google.android.gcm), which no Maven
// Central package serves and whose service is shut down. Intent actions and extras shared by
// GCMRegistrar, GCMBroadcastReceiver and GCMBaseIntentService, with the values of the library.
package com.google.android.gcm;

public final class GCMConstants {

    public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_SPECIAL_MESSAGE = "message_type";
    public static final String VALUE_DELETED_MESSAGES = "deleted_messages";
    public static final String EXTRA_TOTAL_DELETED = "total_deleted";
    public static final String PERMISSION_GCM_INTENTS = "com.google.android.c2dm.permission.SEND";
    public static final String DEFAULT_INTENT_SERVICE_CLASS_NAME = ".GCMIntentService";

    private GCMConstants() {
    }
}
