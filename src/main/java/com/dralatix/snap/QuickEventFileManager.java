/*
 * deleteContents removes the event's root folder, resolved through QMFileManagerCore, only after
 * the event stops being current, is unloaded, its parsed globals are forgotten and its databases
 * are closed, so no cached copy or open handle refers to deleted files. Empty ids and the
 * container's id are ignored. Deletion goes on past files it cannot remove and ends with a logged
 * warning instead of an exception.
 */
package com.dralatix.snap;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.core.QMContext;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.data.DatabaseManagerAccessor;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.tools.file.QMFileManager;
import com.dralatix.core.tools.file.QMFileManagerCore;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMMultiEventManagerImpl;

import java.io.File;

import javax.inject.Inject;

/**
 * Removes what an event package put on the device: the event is unloaded, its databases are
 * closed and its folder (configuration, artifacts, databases) is deleted. The container app's own
 * folder is never touched.
 */
public class QuickEventFileManager {

    @Inject
    QMMultiEventManager mMultiEventManager;

    private final Context mContext;
    private final Injector mInjector;

    public QuickEventFileManager(Context context, Injector injector) {
        mContext = context;
        mInjector = injector;
        // Fills mMultiEventManager, which deleteContents needs.
        injector.inject(this);
    }

    public void deleteContents(String appId) {
        if (TextUtils.isEmpty(appId) || appId.equals(mMultiEventManager.getContainerAppId())) {
            return;
        }
        if (appId.equals(mMultiEventManager.getCurrentQuickEventId())) {
            // The current event is reset before it is unloaded.
            mMultiEventManager.resetCurrentSnapEvent();
        }
        if (mMultiEventManager instanceof QMMultiEventManagerImpl) {
            ((QMMultiEventManagerImpl) mMultiEventManager).unloadQuickEvent(appId);
        }
        QMGlobalsXMLParser.forgetParsedGlobals(appId);

        new DatabaseManagerAccessor(mInjector).getDBManager().closeDBsForContext(new QMDBContext(appId, ""));

        QMContext qmContext = new QMContext(appId);
        File eventFolder = new QMFileManagerCore(mContext).getFile(qmContext, QMFileManager.LOCAL_STORAGE_FOLDER_TYPE.AppRoot, null);
        // A partial deletion is logged, not thrown.
        if (!deleteRecursively(eventFolder)) {
            QL.with(qmContext, this).w("Not every file of " + eventFolder.getAbsolutePath() + " could be deleted.");
        }
    }

    /**
     * Depth first: children go before their folder, since a folder must be empty to be deleted.
     * One failure does not stop the rest, and the result is true only if every file went.
     * listFiles gives null for a plain file.
     */
    static boolean deleteRecursively(File file) {
        boolean isDeleted = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                isDeleted &= deleteRecursively(child);
            }
        }
        return file.delete() && isDeleted;
    }
}
