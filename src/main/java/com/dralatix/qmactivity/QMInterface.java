package com.dralatix.qmactivity;

import com.dralatix.application.QMApplication;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * What an event screen knows about itself: its event, its component and the shared managers.
 */
public interface QMInterface {

    public abstract QMQuickEvent getQMQuickEvent();

    public abstract QMComponent getQMComponent();

    public abstract QMMultiEventManager getMultiEventManager();

    public abstract QMDatabaseManager getDatabaseManager();

    public abstract QMApplication getQMApplication();

    /**
     * Binds the screen's contents again.
     */
    public abstract void refresh();
}
