package com.dralatix.core.tools.file;

import com.dralatix.core.QMContext;

import java.io.File;

/**
 * Locates the app's local storage folders and the files in them.
 */
public interface QMFileManager {

    /**
     * AppRoot: the root folder of an event (or of the app when no context is given). Artifacts:
     * the event's downloaded artifacts (images and other files of its package).
     */
    enum LOCAL_STORAGE_FOLDER_TYPE {
        AppRoot,
        Artifacts
    }

    /**
     * Returns the file fileName in the folder of the given type for the context's app id. A null
     * context gives the app-wide folder; a null file name gives the folder itself, created if
     * missing.
     */
    File getFile(QMContext qmContext, LOCAL_STORAGE_FOLDER_TYPE folderType, String fileName);
}
