package com.dralatix.quickstart.configuration;

import android.app.Activity;
import android.content.Context;

import com.dralatix.core.QMContext;

/**
 * Keeps the event apps of the process: the container app, which is always available, and the
 * downloaded events loaded so far, one of which may be the current one.
 */
public interface QMMultiEventManager {

    public abstract String getContainerAppId();

    /**
     * Loaded on first use; never null.
     */
    public abstract QMQuickEvent getContainerQuickEvent();

    /**
     * Null when no event is current.
     */
    public abstract QMQuickEvent getCurrentQuickEvent();

    /**
     * "" when no event is current.
     */
    public abstract String getCurrentQuickEventId();

    public abstract void setCurrentQuickEventId(String appId);

    /**
     * Makes no event current.
     */
    public abstract void resetCurrentSnapEvent();

    /**
     * The event of the app id (the container for its own id); null when it was never loaded.
     */
    public abstract QMQuickEvent getQuickEvent(String appId);

    /**
     * Locale settings of any app id, loaded or not.
     */
    public abstract QMLocaleManager getQMLocaleManager(String appId);

    /**
     * An empty app id asks about the container.
     */
    public abstract boolean isQuickEventLoaded(String appId);

    /**
     * Loads the container and, for a non-empty app id, that event, unless already loaded. True
     * when both are loaded.
     */
    public abstract boolean loadQuickEvents(Activity activity, String appId);

    /**
     * Loads the event of the context anew, e.g. after its package was downloaded.
     */
    public abstract void loadQuickEvent(Context context, QMContext qmContext);
}
