package com.dralatix.qmactivity;

import android.app.Activity;

import com.dralatix.core.QMContext;
import com.dralatix.core.conference.update.eventReceiver.QMEventBusReceiverBase;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.events.QMInvalidStateEvent;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.ActivityUtility;
import com.squareup.otto.Subscribe;

/**
 * Reacts to an invalid local state of the screen's event (for example a server column that the
 * local schema lacks): the local data is out of date, so a data update of the event is started.
 * Its progress and result are shown by the data-update notifier of the activity. Events of other
 * quick events are ignored, and one update is requested per registration at most.
 */
public class QMInvalidStateEventListenerImpl extends QMEventBusReceiverBase {

    private final QMContext mQMContext;
    private final Activity mActivity;
    private boolean mUpdateRequested = false;

    public QMInvalidStateEventListenerImpl(QMContext qmContext, Activity activity) {
        this.mQMContext = qmContext;
        this.mActivity = activity;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onInvalidState(final QMInvalidStateEvent event) {
        if (event == null || mQMContext == null || !mQMContext.equals(event.getQMContext())) {
            return;
        }
        QL.with(mQMContext, this).w("Invalid state: " + event.getMessage());

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUpdateRequested || mActivity.isFinishing()) {
                    return;
                }
                QMQuickEvent qmQuickEvent = null;
                if (mActivity instanceof QMInterface) {
                    qmQuickEvent = ((QMInterface) mActivity).getQMQuickEvent();
                }
                if (qmQuickEvent != null) {
                    mUpdateRequested = true;
                    ActivityUtility.showDebugMessage(mActivity, "Invalid state: " + event.getMessage());
                    qmQuickEvent.getDataUpdateManager().triggerUpdate();
                }
            }
        });
    }

    @Override
    public void registerToListenForEvents() {
        mUpdateRequested = false;
        QMEventBus.getInstance().register(this);
    }

    @Override
    public void unregisterToListenForEvents() {
        QMEventBus.getInstance().unregister(this);
    }
}
