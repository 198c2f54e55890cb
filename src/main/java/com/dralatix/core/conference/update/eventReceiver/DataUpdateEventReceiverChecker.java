/*
 * Three end events (completed, nothing new, failed) are re-declared with @Subscribe, and each
 * hands its database context to checkArchived. checkArchived acts only for this receiver's own
 * event and locale. It reads the status the event's data update manager recorded at its last
 * check. If that status is archived, it posts the screen switch to the UI thread and then
 * unregisters, so the switch is queued at most once per registration. The receiver reacts only
 * after registerToListenForEvents has been called.
 */
package com.dralatix.core.conference.update.eventReceiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.MandatoryUpdateActivity;
import com.dralatix.core.conference.update.DataUpdateCheckVersionStatusType;
import com.dralatix.core.conference.update.events.OnDataUpdateCompleteEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateFailedEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateNotFoundEvent;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.squareup.otto.Subscribe;

/**
 * When a data update of this receiver's event ends and the server called the app archived, the
 * screen is replaced by the mandatory update screen of the container app.
 */
public class DataUpdateEventReceiverChecker extends DataUpdateEventBusReceiverBase {

    private final Activity mActivity;

    public DataUpdateEventReceiverChecker(Activity activity, QMDBContext dbContext) {
        super(dbContext);
        mActivity = activity;
    }

    @Override
    @Subscribe
    public void onDataUpdateCompleteEvent(OnDataUpdateCompleteEvent event) {
        super.onDataUpdateCompleteEvent(event);
        checkArchived(event.qmContext);
    }

    @Override
    @Subscribe
    public void onDataUpdateNotFoundEvent(OnDataUpdateNotFoundEvent event) {
        super.onDataUpdateNotFoundEvent(event);
        checkArchived(event.qmContext);
    }

    @Override
    @Subscribe
    public void onDataUpdateFailedEvent(OnDataUpdateFailedEvent event) {
        super.onDataUpdateFailedEvent(event);
        checkArchived(event.qmContext);
    }

    private void checkArchived(QMDBContext updatedContext) {
        // equals on the context filters out updates of other events or locales. An activity that
        // already is the mandatory update screen is skipped, so it never replaces itself.
        if (!getDBContext().equals(updatedContext) || mActivity instanceof MandatoryUpdateActivity) {
            return;
        }
        final QMMultiEventManager multiEventManager = QMMultiEventManagerImpl.getInstance();
        QMQuickEvent quickEvent = multiEventManager.getQuickEvent(updatedContext.getAppId());
        // A null quick event (no event loaded for that app id) is left alone. Any status other
        // than archived, including unknown after a failed check, is also left alone.
        if (quickEvent == null
                || quickEvent.getDataUpdateManager().getLastVersionStatus() != DataUpdateCheckVersionStatusType.archived) {
            return;
        }
        // runOnUiThread runs the block at once when already on the UI thread, and otherwise queues
        // it there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity may have started finishing between posting and running, so no
                // screen is opened then.
                if (mActivity.isFinishing()) {
                    return;
                }
                Intent archivedScreenIntent = new Intent(mActivity, MandatoryUpdateActivity.class);
                Bundle bundle = new Bundle();
                // The extra carries the container app's id, not the id of the archived event.
                bundle.putString("snapEventAppId", multiEventManager.getContainerAppId());
                archivedScreenIntent.putExtras(bundle);
                archivedScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(archivedScreenIntent);
                // Finishing takes the archived event's screen off the back stack behind the new
                // screen.
                mActivity.finish();
            }
        });
        // This runs right after posting, before the block runs, so later end events no longer
        // reach this receiver.
        unregisterToListenForEvents();
    }
}
