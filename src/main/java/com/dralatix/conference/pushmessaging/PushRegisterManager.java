package com.dralatix.conference.pushmessaging;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.pushmessaging.event.GcmRegisteredEvent;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.squareup.otto.Subscribe;

/**
 * Keeps a screen's event registered for push messages: on every start of the screen, and again
 * once the device has received its push registration id (GcmRegisteredEvent), the logged-in user
 * of the event is registered through the event's Push Messaging component. Events without that
 * component, and users not logged in, are not registered. Registering on the bus twice or
 * unregistering when not registered does nothing.
 */
public class PushRegisterManager {

    private final QMActionBarFragmentActivity mActivity;
    private final QMQuickEvent mQMQuickEvent;
    private final QMPushMessagingComponent mPushMessagingComponent;
    private boolean mIsRegistered = false;

    /**
     * pushMessagingComponent is null when the event has no Push Messaging component.
     */
    public PushRegisterManager(QMActionBarFragmentActivity activity, QMQuickEvent qmQuickEvent, QMPushMessagingComponent pushMessagingComponent) {
        mActivity = activity;
        mQMQuickEvent = qmQuickEvent;
        mPushMessagingComponent = pushMessagingComponent;
    }

    public synchronized void registerToListenForEvents() {
        if (!mIsRegistered) {
            QMEventBus.getInstance().register(this);
            mIsRegistered = true;
        }
    }

    public synchronized void unregisterToListenForEvents() {
        if (mIsRegistered) {
            QMEventBus.getInstance().unregister(this);
            mIsRegistered = false;
        }
    }

    public void register() {
        if (mPushMessagingComponent == null || mQMQuickEvent == null) {
            return;
        }
        QMUserManager userManager = mQMQuickEvent.getQMUserManager();
        if (userManager == null || !userManager.getUserLoggedIn()) {
            return;
        }
        try {
            mPushMessagingComponent.registerForPush(mActivity.getApplicationContext(), userManager.getUserAuthenticationToken());
        } catch (RuntimeException e) {
            // Devices or builds without push support (checkDevice / checkManifest) keep working
            // without push messages.
            QL.with(mQMQuickEvent.getQMContext(), this).key("[Push]").e("Could not register for push messages", e);
        }
    }

    @Subscribe
    public void onGcmRegistered(GcmRegisteredEvent event) {
        register();
    }
}
