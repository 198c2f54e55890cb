/*
 * Copies the event's root storage folder, with everything beneath it, into a new time-stamped
 * folder under the app's external files directory on a background thread, then reports the outcome
 * in a toast. doInBackground works out the source and target and hands them to the static copy,
 * which walks folders and streams files one by one. Its File result, or null on any failure,
 * reaches onPostExecute on the UI thread.
 */
package com.dralatix.developer;

import android.content.Context;
import android.os.AsyncTask;

import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseEncryptionHelper;
import com.dralatix.core.tools.file.QMFileManager;
import com.dralatix.core.tools.file.QMFileManagerCore;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.ActivityUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Copies everything stored for an event (its databases and downloaded files, i.e. its root
 * folder) to "export/&lt;appId&gt;_&lt;time&gt;" in the app's external files folder, where it can
 * be inspected. The result is the export folder, or null when the copy failed.
 */
public class DeveloperExportSnapContentsAsynTask extends AsyncTask<Void, Void, File> {

    static final String EXPORT_FOLDER = "export";

    /**
     * Encryption state of the databases. The databases of this build are plain SQLite files
     * (see QMDatabaseEncryptionHelper), so they are copied as they are.
     */
    @Inject
    QMDatabaseEncryptionHelper encryptionHelper;

    private final Context mContext;
    private final QMContext mQMContext;

    public DeveloperExportSnapContentsAsynTask(Context context, QMQuickEvent event) {
        // The application context is kept so that the running task does not hold on to the calling
        // activity; the given context is used only when there is no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mQMContext = event.getQMContext();
    }

    @Override
    protected File doInBackground(Void... params) {
        File source = new QMFileManagerCore(mContext).getFile(mQMContext, QMFileManager.LOCAL_STORAGE_FOLDER_TYPE.AppRoot, null);
        // getExternalFilesDir returns null when external storage is unavailable, and then nothing
        // is copied.
        File externalRoot = mContext.getExternalFilesDir(null);
        if (externalRoot == null) {
            QL.with(mQMContext, this).e("No external storage to export to");
            return null;
        }
        // The stamp has second precision, so two exports in the same second share one folder, and
        // its existing files are overwritten because FileOutputStream truncates them.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File target = new File(new File(externalRoot, EXPORT_FOLDER), mQMContext.getAppId() + "_" + stamp);
        try {
            copy(source, target);
            return target;
        } catch (IOException e) {
            QL.with(mQMContext, this).e("Export of the event contents failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File exportFolder) {
        if (exportFolder != null) {
            ActivityUtility.showLongToastMessage(mContext, "Exported to " + exportFolder.getAbsolutePath());
        } else {
            ActivityUtility.showLongToastMessage(mContext, "Export failed");
        }
    }

    /**
     * Works depth-first: a folder is created, with any missing parents, before its children are
     * copied into it, so each file's parent exists when its output stream opens.
     */
    static void copy(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.exists() && !target.mkdirs()) {
                throw new IOException("Could not create " + target);
            }
            // list() returns null on an I/O error; the folder is then left empty and no error is
            // raised.
            String[] children = source.list();
            if (children != null) {
                for (String child : children) {
                    copy(new File(source, child), new File(target, child));
                }
            }
            return;
        }
        InputStream in = new FileInputStream(source);
        try {
            // The nested try/finally blocks close out before in, and close in even when opening
            // out throws.
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
