/*
 * Only the completed event is handled. Other events and locales are filtered out by comparing
 * contexts. On the UI thread, the database manager injected in the constructor reopens this
 * context's database, and the screen refreshes if it implements QMInterface.
 */
package com.dralatix.core.conference.update.eventReceiver;

import android.app.Activity;

import com.dralatix.core.conference.update.events.OnDataUpdateCompleteEvent;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.qmactivity.QMInterface;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

/**
 * After new data of this receiver's event and locale has been stored, reopens that database and
 * refreshes the screen so it shows the new data.
 */
public class DataUpdateEventReceiverDBSwapListener extends DataUpdateEventBusReceiverBase {

    /**
     * Dagger fills this field during injector.inject in the constructor, so it is set before any
     * event can arrive.
     */
    @Inject
    QMDatabaseManager mDatabaseManager;

    private final Activity mActivity;

    public DataUpdateEventReceiverDBSwapListener(Injector injector, Activity activity, QMDBContext dbContext) {
        super(dbContext);
        mActivity = activity;
        injector.inject(this);
    }

    @Override
    @Subscribe
    public void onDataUpdateCompleteEvent(OnDataUpdateCompleteEvent event) {
        super.onDataUpdateCompleteEvent(event);
        if (!getDBContext().equals(event.qmContext)) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity gets neither the database swap nor the refresh.
                if (mActivity.isFinishing()) {
                    return;
                }
                // The swap comes before refresh so the refreshed screen reads the reopened
                // database.
                mDatabaseManager.swapDatabase(getDBContext());
                if (mActivity instanceof QMInterface) {
                    ((QMInterface) mActivity).refresh();
                }
            }
        });
    }
}
