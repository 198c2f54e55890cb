package com.dralatix.conference.analytics.eventReceiver;

import android.text.TextUtils;

import com.dralatix.conference.analytics.QMAnalyticsHelper;
import com.dralatix.conference.core.user.event.QMUserDidLogOutEvent;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.squareup.otto.Subscribe;

/**
 * Listens on the event bus, while its screen is started, for what ends an analytics session of
 * the screen's event: when the user logs out of that event, the entries recorded so far (under the
 * leaving attendee) are uploaded. Registering twice or unregistering when not registered does
 * nothing.
 */
public class AnalyticsEventReceiver {

    private final QMContext mQMContext;
    private boolean mIsRegistered = false;

    /**
     * qmContext may be null (a screen without event); then no event matches.
     */
    public AnalyticsEventReceiver(QMContext qmContext) {
        mQMContext = qmContext;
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

    @Subscribe
    public void onUserDidLogOut(QMUserDidLogOutEvent event) {
        if (mQMContext == null || TextUtils.isEmpty(event.getAppId()) || !event.getAppId().equals(mQMContext.getAppId())) {
            return;
        }
        QMQuickEvent quickEvent = QMMultiEventManagerImpl.getInstance().getQuickEvent(event.getAppId());
        if (quickEvent != null) {
            QL.with(mQMContext, this).d("User " + event.getAttendeeId() + " logged out: sending analytics");
            QMAnalyticsHelper analyticsHelper = quickEvent.getQMAnalyticsHelper();
            if (analyticsHelper != null) {
                analyticsHelper.sendAnalyticsSession();
            }
        }
    }
}
