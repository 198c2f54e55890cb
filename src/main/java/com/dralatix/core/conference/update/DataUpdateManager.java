/*
 * Runs data updates for one event on a single daemon thread, one locale at a time, reporting each
 * step on the event bus. triggerUpdate adds the locale to a waiting set and queues a task; the
 * task removes it when it starts, so a locale can be queued again while its update is running.
 * Each task keeps the cancel generation current when it was queued and compares it at several
 * checkpoints; cancelUpdates only bumps that counter. runUpdate checks status through a freshly
 * injected DataUpdateNetworkHelperImpl, downloads the delta, hands it to DataUpdateDatabaseWriter
 * through storeData and records the server's last update time.
 */
package com.dralatix.core.conference.update;

import com.dralatix.core.conference.update.events.OnDataUpdateCancelledEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateCheckStatusStartEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateCompleteEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateFailedEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateNotFoundEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateParseFailedEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateProgressUpdateEvent;
import com.dralatix.core.conference.update.service.DataUpdateNetworkHelperImpl;
import com.dralatix.core.conference.update.service.QMDataUpdateStatusCheckResponse;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.data.dao.LastServerUpdateDAO;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.upgrade.AppUpgrade;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.application.QMApplication;
import com.dralatix.webservice.CachedRequestSender;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Brings an event's data of one locale up to date in the background: asks the server what
 * changed (getStatus), fetches the changed data (getDeltaDb, see DataUpdateDatabaseWriter for its
 * form) and stores it. Every step is posted on QMEventBus as an OnDataUpdate*Event for
 * QMDBContext(appId, locale): CheckStatusStart, then ProgressUpdate while storing, then exactly
 * one of Complete, NotFound (nothing new), Failed or Cancelled; unreadable data is also reported
 * as ParseFailed before Failed. Updates run one after the other; a locale already waiting is not
 * queued twice.
 */
public class DataUpdateManager {

    private final QMQuickEvent mQuickEvent;
    private final ExecutorService mExecutor;
    /**
     * Locales queued but not yet started; callers and the worker thread both touch it, so every
     * access synchronizes on the set itself.
     */
    private final Set<String> mWaitingLocales = new HashSet<String>();
    /**
     * Written by the worker thread and read by any caller of getLastVersionStatus.
     */
    private volatile DataUpdateCheckVersionStatusType mLastVersionStatus = DataUpdateCheckVersionStatusType.unknown;
    /**
     * Read on the worker thread; a task whose captured value no longer matches is cancelled.
     */
    private volatile int mCancelGeneration = 0;

    public DataUpdateManager(QMQuickEvent quickEvent) {
        mQuickEvent = quickEvent;
        // One thread runs updates strictly in queue order; as a daemon it does not keep the JVM
        // alive.
        mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "DataUpdate-" + mQuickEvent.getAppId());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Updates the data of the event's selected locale.
     */
    public void triggerUpdate() {
        triggerUpdate(mQuickEvent.getQMEventLocaleManager().getSelectedLocale());
    }

    public void triggerUpdate(String locale) {
        // A null locale is mapped to an empty one, so it has a single key in the waiting set and a
        // single database context.
        final String updateLocale = locale == null ? "" : locale;
        synchronized (mWaitingLocales) {
            // add returns false when the locale already waits; the second trigger is dropped, not
            // queued.
            if (!mWaitingLocales.add(updateLocale)) {
                return;
            }
        }
        // Captured at trigger time: e.g. queued with 2, then cancelUpdates makes it 3, so the task
        // posts Cancelled when it starts; a trigger after the cancel captures 3 and runs normally.
        final int generation = mCancelGeneration;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mWaitingLocales) {
                    // Removed before running, so a trigger during this update queues a fresh run.
                    mWaitingLocales.remove(updateLocale);
                }
                runUpdate(updateLocale, generation);
            }
        });
    }

    /**
     * Stops the running and the waiting updates; each reports OnDataUpdateCancelledEvent.
     */
    public void cancelUpdates() {
        mCancelGeneration++;
    }

    /**
     * The app state the server reported in the last status check (unknown before one
     * succeeded).
     */
    public DataUpdateCheckVersionStatusType getLastVersionStatus() {
        return mLastVersionStatus;
    }

    private boolean isCancelled(int generation, QMDBContext dbContext) {
        if (generation != mCancelGeneration) {
            post(new OnDataUpdateCancelledEvent(dbContext));
            return true;
        }
        return false;
    }

    void runUpdate(String locale, int generation) {
        // Cancellation is checked before the status request, after it and after the delta
        // download; once storing starts a cancel is not seen and the update runs to Complete.
        final QMDBContext dbContext = new QMDBContext(mQuickEvent.getAppId(), locale);
        if (isCancelled(generation, dbContext)) {
            return;
        }
        post(new OnDataUpdateCheckStatusStartEvent(dbContext));
        try {
            DataUpdateNetworkHelperImpl networkHelper = new DataUpdateNetworkHelperImpl(mQuickEvent);
            // The helper gets its dependencies by injection, which must happen before checkStatus.
            mQuickEvent.inject(networkHelper);

            QMDataUpdateStatusCheckResponse status = networkHelper.checkStatus(locale);
            // Recorded before the data part is checked, so even a status without data updates
            // getLastVersionStatus.
            mLastVersionStatus = DataUpdateCheckVersionStatusType.fromStatus(status.versionData);
            // Only the container app's status is passed to AppUpgrade.
            if (mQuickEvent.getAppId().equals(QMMultiEventManagerImpl.getInstance().getContainerAppId())) {
                new AppUpgrade().recordUpgradeStatus(status.versionData);
            }
            // The server answered: requests kept while it could not be reached go out now.
            new CachedRequestSender(QMApplication.context, mQuickEvent).sendCachedRequests();
            // Without the data part no decision can be made, so it is reported like unreadable
            // data.
            if (status.dataData == null) {
                post(new OnDataUpdateParseFailedEvent(dbContext, "The update status of the server could not be read."));
                post(new OnDataUpdateFailedEvent(dbContext));
                return;
            }
            // A newer package is only logged; it is not fetched here.
            if (status.packageData != null && status.packageData.hasUpdate) {
                QL.with(dbContext, this).i("The server has a newer package of " + dbContext.getAppId() + "; it is installed by downloading the event again.");
            }
            // Nothing new ends with NotFound and no progress events.
            if (!status.dataData.hasUpdate) {
                post(new OnDataUpdateNotFoundEvent(dbContext));
                return;
            }
            if (isCancelled(generation, dbContext)) {
                return;
            }
            // Progress 0 is posted before the download, so listeners see the update start.
            post(new OnDataUpdateProgressUpdateEvent(dbContext, 0));

            String delta = networkHelper.getDeltaDB(locale);
            if (isCancelled(generation, dbContext)) {
                return;
            }
            JSONObject data;
            try {
                data = new JSONObject(delta);
            } catch (JSONException e) {
                post(new OnDataUpdateParseFailedEvent(dbContext, "The update data of the server could not be read."));
                post(new OnDataUpdateFailedEvent(dbContext));
                return;
            }
            // The writer may throw JSONException for malformed tables or a runtime exception from
            // SQL; both are caught below, and lastUpdate is then not recorded.
            storeData(dbContext, data);

            // The data's own lastUpdate wins; the status check's value is used when the data has
            // none.
            long lastUpdate = data.optLong(DataUpdateDatabaseWriter.KEY_LAST_UPDATE, status.dataData.lastUpdate);
            mQuickEvent.getLastServerUpdateDAO().setLastServerUpdate(null,
                    LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.dbUpdate.name(), locale, lastUpdate);
            post(new OnDataUpdateProgressUpdateEvent(dbContext, 100));
            post(new OnDataUpdateCompleteEvent(dbContext));
        } catch (NetworkManagerException e) {
            QL.with(dbContext, this).w("Data update of " + dbContext + " failed: " + e.getMessage());
            post(new OnDataUpdateFailedEvent(dbContext));
        } catch (JSONException e) {
            QL.with(dbContext, this).e("Data update of " + dbContext + " has malformed data.", e);
            post(new OnDataUpdateParseFailedEvent(dbContext, e.getMessage()));
            post(new OnDataUpdateFailedEvent(dbContext));
        } catch (RuntimeException e) {
            // Any other runtime failure, such as an SQL error from the writer, still ends with
            // Failed, so listeners get one final event.
            QL.with(dbContext, this).e("Data update of " + dbContext + " failed.", e);
            post(new OnDataUpdateFailedEvent(dbContext));
        }
    }

    private void storeData(final QMDBContext dbContext, JSONObject data) throws JSONException {
        DataUpdateDatabaseWriter writer = new DataUpdateDatabaseWriter(mQuickEvent.getDatabaseManager(), dbContext);
        writer.write(data, new DataUpdateDatabaseWriter.ProgressListener() {
            private int lastProgress = 0;

            @Override
            public void onProgress(int rowsWritten, int rowsTotal) {
                // Capped at 99 so that 100 is posted only after lastUpdate is saved; e.g. 3 of 8
                // rows gives 37. Only rises are posted, so there are at most 99 events however
                // many rows.
                int progress = rowsTotal > 0 ? Math.min(99, rowsWritten * 100 / rowsTotal) : 99;
                if (progress > lastProgress) {
                    lastProgress = progress;
                    post(new OnDataUpdateProgressUpdateEvent(dbContext, progress));
                }
            }
        });
    }

    private void post(Object event) {
        // Every event of this manager goes to the shared bus instance.
        QMEventBus.getInstance().post(event);
    }
}
