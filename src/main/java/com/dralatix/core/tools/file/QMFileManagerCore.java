package com.dralatix.core.tools.file;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.core.QMContext;

import java.io.File;

/**
 * Keeps everything in the app's private files folder: the app-wide files directly in it, each
 * event's files in a sub-folder named after its app id, and the event's artifacts in "artifacts"
 * inside that.
 */
public class QMFileManagerCore implements QMFileManager {

    static final String ARTIFACTS_FOLDER = "artifacts";

    private final Context mContext;

    public QMFileManagerCore(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public File getFile(QMContext qmContext, LOCAL_STORAGE_FOLDER_TYPE folderType, String fileName) {
        File folder = getFolder(qmContext, folderType);
        // The folder is created on demand, so a returned file path can be written straight away.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (fileName == null) {
            return folder;
        }
        return new File(folder, fileName);
    }

    private File getFolder(QMContext qmContext, LOCAL_STORAGE_FOLDER_TYPE folderType) {
        File folder = mContext.getFilesDir();
        if (qmContext != null && !TextUtils.isEmpty(qmContext.getAppId())) {
            folder = new File(folder, qmContext.getAppId());
        }
        if (folderType == LOCAL_STORAGE_FOLDER_TYPE.Artifacts) {
            folder = new File(folder, ARTIFACTS_FOLDER);
        }
        return folder;
    }
}
