/*
 * Runs as a startup step that resets every saved event package whose download state is still "in
 * progress". shouldStart lets it run only when the download service queue is empty and the
 * container event has a container component. start reads the saved package list through that
 * component's DAO and closes the cursor. For each package it asks the download state manager and,
 * when the state is "in progress", sets it back to initial and deletes the package's files. The
 * step does not wait for a result, so the sequence moves straight on.
 */
package com.dralatix.conference.start.startupevents;

import android.app.Activity;
import android.database.Cursor;

import com.dralatix.core.QMContext;
import com.dralatix.core.conference.container.QMContainerComponent;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.model.QMMySnapEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.service.SnapEventDownloadService;
import com.dralatix.snap.QuickEventDownloadStateManager;
import com.dralatix.snap.QuickEventFileManager;

import java.util.ArrayList;

/**
 * First step: an event package still marked as downloading while no download runs in this
 * process was cut off (the download service does not restart after the process died). Its partial
 * files are deleted and it goes back to its initial state, so it can be downloaded again.
 */
public class PurgeIncompleteQuickEventsStartupEvent extends QMStartupEvent {

    public static final String NAME = "purgeIncompleteQuickEvents";

    public PurgeIncompleteQuickEventsStartupEvent(Activity activity, QMMultiEventManager multiEventManager, StartupRunner startupRunner) {
        super(activity, multiEventManager, startupRunner);
    }

    @Override
    public int getId() {
        return ID_PURGE_INCOMPLETE_QUICK_EVENTS;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean shouldStart() {
        // A download queued or running in this process is not interrupted.
        return SnapEventDownloadService.queue.isEmpty() && getContainerComponent() != null;
    }

    @Override
    public boolean start() {
        // This relies on shouldStart having found a container component; a null here would make
        // the next line throw.
        QMContainerComponent containerComponent = getContainerComponent();
        MySnapEventDAO mySnapEventDAO = containerComponent.getMySnapEventDAO();
        // With no DAO the step reports that it did not run and touches no package.
        if (mySnapEventDAO == null) {
            return false;
        }
        QuickEventDownloadStateManager downloadStateManager = new QuickEventDownloadStateManager(mActivity);
        QuickEventFileManager fileManager = new QuickEventFileManager(mActivity, (Injector) mActivity.getApplication());

        ArrayList<Object> mySnapEvents;
        Cursor cursor = mySnapEventDAO.getListingData();
        // Closing the cursor in finally keeps it from staying open when the conversion throws.
        try {
            mySnapEvents = mySnapEventDAO.convertToMixedObjectList(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        for (Object item : mySnapEvents) {
            // The list is typed as Object, so only the items that are QMMySnapEvent have an app id
            // to check; all other items are skipped.
            if (!(item instanceof QMMySnapEvent)) {
                continue;
            }
            String appId = ((QMMySnapEvent) item).getAppId();
            // The QMContext built from the app id keys both the download state lookup and the log
            // line to that one event.
            QMContext qmContext = new QMContext(appId);
            if (downloadStateManager.isInProgress(qmContext)) {
                QL.with(qmContext, this).i("Purging the interrupted download of " + appId);
                // For example, a package still marked "in progress" after a restart gets its
                // initial state and an emptied folder, while a package that is not in progress
                // keeps both its state and its files.
                downloadStateManager.markInitialState(qmContext);
                fileManager.deleteContents(appId);
            }
        }
        // The step returns true even when it purged nothing.
        return true;
    }

    /**
     * The lookup goes by the container component's registered name and answers null when there is
     * no container event or it lacks the component.
     */
    private QMContainerComponent getContainerComponent() {
        QMQuickEvent container = mMultiEventManager.getContainerQuickEvent();
        if (container == null) {
            return null;
        }
        return (QMContainerComponent) container.getQMComponentsByName().get(QMContainerComponent.getComponentName());
    }
}
