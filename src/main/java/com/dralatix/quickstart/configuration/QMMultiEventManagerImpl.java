/*
 * Keeps one QMQuickEvent per app id, created on demand by getOrCreate and loaded by the load
 * methods, with the container fetched and loaded through getContainerQuickEvent. The map is
 * guarded by locking on itself, while the current app id lives in a volatile field read without
 * that lock. Changing the current id moves the periodic data checks: the previous event's and the
 * container's schedulers stop and the new current event's starts, and a reset starts the
 * container's again. Every event gets the application's injector, and a change of application
 * object clears the map, the current id and the parsed event configurations.
 */
package com.dralatix.quickstart.configuration;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.core.QMContext;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.tools.log.QL;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide QMMultiEventManager. Events are built with the application's object graph. The
 * current event is remembered for the life of the process only, so a new start begins at the
 * container.
 */
public class QMMultiEventManagerImpl implements QMMultiEventManager {

    private static QMMultiEventManagerImpl sInstance;

    private final Map<String, QMQuickEvent> mQuickEvents = new HashMap<String, QMQuickEvent>();
    /**
     * "" means no event is current; it is never null.
     */
    private volatile String mCurrentQuickEventId = "";
    /**
     * The application the events were built for.
     */
    private Context mApplicationContext;

    private QMMultiEventManagerImpl() {
    }

    public static synchronized QMMultiEventManagerImpl getInstance() {
        if (sInstance == null) {
            sInstance = new QMMultiEventManagerImpl();
        }
        return sInstance;
    }

    @Override
    public String getContainerAppId() {
        return QMGlobalsXMLParser.getContainerGlobals(getApplicationContext()).getAppId();
    }

    @Override
    public QMQuickEvent getContainerQuickEvent() {
        Context context = getApplicationContext();
        QMQuickEvent container = getOrCreate(context, getContainerAppId());
        if (!container.isLoaded()) {
            // A failed load is logged and the unloaded container is still returned; the next call
            // tries to load it again.
            if (!container.load()) {
                QL.with(container.getQMContext(), this).e("The container app could not be loaded.");
            } else if (TextUtils.isEmpty(mCurrentQuickEventId)) {
                container.getDataUpdateScheduler().startScheduler();
            }
        }
        return container;
    }

    @Override
    public QMQuickEvent getCurrentQuickEvent() {
        String appId = mCurrentQuickEventId;
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        return getQuickEvent(appId);
    }

    @Override
    public String getCurrentQuickEventId() {
        return mCurrentQuickEventId;
    }

    /**
     * The periodic data checks follow the app in use: the container's stop while an event is
     * current, and an event's run while it is current and loaded.
     */
    @Override
    public void setCurrentQuickEventId(String appId) {
        if (TextUtils.isEmpty(appId)) {
            resetCurrentSnapEvent();
            return;
        }
        String previousAppId = mCurrentQuickEventId;
        mCurrentQuickEventId = appId;
        // Example: switching from "A" to "B" stops A's scheduler if A is loaded; setting "A" while
        // A is current stops nothing, and A's scheduler is started once more below.
        if (!TextUtils.isEmpty(previousAppId) && !previousAppId.equals(appId)) {
            QMQuickEvent previous = getLoadedQuickEvent(previousAppId);
            if (previous != null) {
                previous.getDataUpdateScheduler().stopScheduler();
            }
        }
        if (!TextUtils.isEmpty(mCurrentQuickEventId)) {
            // Only loaded events are touched, so an event made current before it loads gets its
            // scheduler started later by loadQuickEvents or loadQuickEvent.
            QMQuickEvent container = getLoadedQuickEvent(getContainerAppId());
            if (container != null) {
                container.getDataUpdateScheduler().stopScheduler();
            }
            startSchedulerIfCurrent(mCurrentQuickEventId);
        }
    }

    @Override
    public void resetCurrentSnapEvent() {
        String previousAppId = mCurrentQuickEventId;
        mCurrentQuickEventId = "";
        // With no previous event nothing changes, so a repeated reset does not restart the
        // container's checks.
        if (!TextUtils.isEmpty(previousAppId)) {
            QMQuickEvent previous = getLoadedQuickEvent(previousAppId);
            if (previous != null) {
                previous.getDataUpdateScheduler().stopScheduler();
            }
            QMQuickEvent container = getLoadedQuickEvent(getContainerAppId());
            if (container != null) {
                container.getDataUpdateScheduler().startScheduler();
            }
        }
    }

    private QMQuickEvent getLoadedQuickEvent(String appId) {
        QMQuickEvent quickEvent;
        synchronized (mQuickEvents) {
            quickEvent = mQuickEvents.get(appId);
        }
        // An event that is registered but not loaded counts as absent, so its scheduler is left
        // alone.
        return quickEvent != null && quickEvent.isLoaded() ? quickEvent : null;
    }

    private void startSchedulerIfCurrent(String appId) {
        // Re-reads the volatile current id, so a load finishing after the current id changed does
        // not start that event's scheduler.
        if (appId.equals(mCurrentQuickEventId)) {
            QMQuickEvent quickEvent = getLoadedQuickEvent(appId);
            if (quickEvent != null) {
                quickEvent.getDataUpdateScheduler().startScheduler();
            }
        }
    }

    @Override
    public QMQuickEvent getQuickEvent(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return null;
        }
        // The container's id goes through getContainerQuickEvent, so this lookup can trigger the
        // container's load.
        if (appId.equals(getContainerAppId())) {
            return getContainerQuickEvent();
        }
        synchronized (mQuickEvents) {
            return mQuickEvents.get(appId);
        }
    }

    @Override
    public QMLocaleManager getQMLocaleManager(String appId) {
        QMQuickEvent quickEvent = null;
        if (!TextUtils.isEmpty(appId)) {
            synchronized (mQuickEvents) {
                quickEvent = mQuickEvents.get(appId);
            }
        }
        if (quickEvent != null) {
            return quickEvent.getQMEventLocaleManager();
        }
        // A fresh QMLocaleManagerCore serves unloaded app ids, since its values live in that app
        // id's preferences.
        return new QMLocaleManagerCore(new QMContext(appId));
    }

    @Override
    public boolean isQuickEventLoaded(String appId) {
        // Looks up without creating or loading anything; the container counts only once
        // getContainerQuickEvent has registered and loaded it.
        String eventAppId = TextUtils.isEmpty(appId) ? getContainerAppId() : appId;
        QMQuickEvent quickEvent;
        synchronized (mQuickEvents) {
            quickEvent = mQuickEvents.get(eventAppId);
        }
        return quickEvent != null && quickEvent.isLoaded();
    }

    @Override
    public boolean loadQuickEvents(Activity activity, String appId) {
        boolean isLoaded = getContainerQuickEvent().isLoaded();
        if (!TextUtils.isEmpty(appId) && !appId.equals(getContainerAppId())) {
            QMQuickEvent quickEvent = getOrCreate(activity, appId);
            // The event's load is evaluated before the container's result, so it runs even when
            // the container failed; the result is true only when both are loaded.
            isLoaded = quickEvent.load() && isLoaded;
            startSchedulerIfCurrent(appId);
        }
        return isLoaded;
    }

    @Override
    public void loadQuickEvent(Context context, QMContext qmContext) {
        String appId = qmContext.getAppId();
        if (TextUtils.isEmpty(appId) || appId.equals(getContainerAppId())) {
            getContainerQuickEvent();
            return;
        }
        QMQuickEvent quickEvent = getOrCreate(context, appId);
        // An already loaded event is unloaded first so that load reads its files anew.
        if (quickEvent.isLoaded()) {
            quickEvent.unload();
        }
        quickEvent.load();
        startSchedulerIfCurrent(appId);
    }

    /**
     * Forgets a loaded event (before its files are replaced or deleted); the container stays.
     * Whether the event is current does not change.
     */
    public void unloadQuickEvent(String appId) {
        QMQuickEvent quickEvent;
        synchronized (mQuickEvents) {
            // The container's id is refused here, so the container cannot be removed through this
            // method.
            if (TextUtils.isEmpty(appId) || appId.equals(getContainerAppId())) {
                return;
            }
            // Removed under the lock and unloaded outside it; if this event stays current,
            // getCurrentQuickEvent returns null until it is loaded again.
            quickEvent = mQuickEvents.remove(appId);
        }
        if (quickEvent != null && quickEvent.isLoaded()) {
            quickEvent.unload();
        }
    }

    private QMQuickEvent getOrCreate(Context context, String appId) {
        synchronized (mQuickEvents) {
            // Runs before every lookup, so no event built with a former application's graph is
            // handed out.
            forgetEventsOfFormerApplication();
            QMQuickEvent quickEvent = mQuickEvents.get(appId);
            if (quickEvent == null) {
                // Registered before any load, so a failed load leaves an unloaded entry that later
                // load calls try again.
                quickEvent = new QMQuickEvent(context, new QMContext(appId), getInjector(context));
                mQuickEvents.put(appId, quickEvent);
            }
            return quickEvent;
        }
    }

    /**
     * Events hold the object graph of the application they were built for. Should the
     * application object be replaced in this process (as test runners do), they are dropped.
     */
    private void forgetEventsOfFormerApplication() {
        Context applicationContext = getApplicationContext();
        // Identity comparison: the first call only records the application, and later calls with
        // the same object change nothing.
        if (mApplicationContext != null && mApplicationContext != applicationContext) {
            mQuickEvents.clear();
            mCurrentQuickEventId = "";
            // The container's parsed configuration survives, since forgetAllParsedGlobals clears
            // only the event map.
            QMGlobalsXMLParser.forgetAllParsedGlobals();
        }
        mApplicationContext = applicationContext;
    }

    private static Context getApplicationContext() {
        Context context = QMApplication.context;
        if (context == null) {
            throw new IllegalStateException("QMApplication.context must be set before events are used.");
        }
        // Falls back to QMApplication.context itself when it returns no application context.
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The application, whose object graph every event injects with.
     */
    private static Injector getInjector(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof Injector) {
            return (Injector) applicationContext;
        }
        // An application that is not an Injector makes this cast throw ClassCastException.
        return (Injector) getApplicationContext();
    }
}
