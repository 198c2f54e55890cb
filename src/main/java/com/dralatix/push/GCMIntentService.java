/*
 * Handles GCM callbacks for registration and for incoming push messages. The two injected fields
 * are filled lazily by injectFields, which onRegistered and onMessage call first. onRegistered
 * stores the registration id and then posts GcmRegisteredEvent on the event bus. onMessage reads
 * the appId and message extras and logs them. It shows a notification only when appId matches the
 * current quick event id or the container app id.
 */
package com.dralatix.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;
import com.dralatix.application.QMApplication;
import com.dralatix.conference.pushmessaging.event.GcmRegisteredEvent;
import com.dralatix.conference.pushmessaging.service.QMGoogleCloudMessagingImpl;
import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.tools.notification.Notifier;
import com.dralatix.quickstart.configuration.QMMultiEventManager;

import javax.inject.Inject;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Passed to the notifier as the notification id for every displayed push.
     */
    private static final int NOTIFICATION_ID = 55;

    @Inject
    QMMultiEventManager multiEventManager;

    @Inject
    Notifier mNotifier;

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    public void onError(Context context, String errorId) {

    }

    @Override
    protected void onRegistered(Context context, String regId) {
        injectFields(context);

        // The id is saved before the event is posted, so it is already stored when the event goes
        // out.
        QMGoogleCloudMessagingImpl.setRegistrationId(context, regId);
        QMEventBus.getInstance().post(new GcmRegisteredEvent());
    }

    @Override
    protected void onUnregistered(Context context, String regId) {

    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        injectFields(context);
        String clientId = intent.getExtras().getString("appId");
        QMContext qmContext = new QMContext(clientId);
        String message = intent.getExtras().getString("message");

        QL.with(qmContext, this).key("[Push]").i("Push for appId " + clientId + ", Message is " + message);

        // TextUtils.isEmpty drops null or empty appIds before any comparison. For example, appId
        // abc with current quick event abc is shown, while appId xyz that matches neither returns
        // before the notifier is reached.
        boolean multiQuickevent = !TextUtils.isEmpty(clientId) && clientId.equals(multiEventManager.getCurrentQuickEventId());
        boolean multi = !TextUtils.isEmpty(clientId) && clientId.equals(multiEventManager.getContainerAppId());
        boolean other = multiQuickevent;
        if(!multi && !other){// only display the notification for the container app or the current quick event
            return;
        }
        String appName = context.getString(R.string.AppName);
        QL.with(qmContext, this).d("***DISPLAYING PUSH MESSAGE");
        mNotifier.showNotification(context, qmContext, NOTIFICATION_ID, appName, message);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {

    }

    /**
     * Injects only when a field is still null, so later callbacks on the same instance skip it.
     * The context passed in must be the QMApplication, or the cast throws ClassCastException.
     */
    private void injectFields(Context context) {
        if (multiEventManager == null || mNotifier == null) {
            QMApplication qmApplication = (QMApplication) context;
            qmApplication.inject(this);
        }
    }

}
