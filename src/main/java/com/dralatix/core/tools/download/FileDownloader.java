package com.dralatix.core.tools.download;

import com.dralatix.core.QMContext;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkProgressCallback;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.download.event.QMOnFileDownloadCompleteEvent;
import com.dralatix.core.tools.download.event.QMOnFileDownloadProgressUpdateEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Downloads files of an event in the background, at most one per tag. While a download runs,
 * getDownloadFileProgress(tag) gives its percentage and QMOnFileDownloadProgressUpdateEvent is
 * posted on the event bus for each new percentage; at the end QMOnFileDownloadCompleteEvent is
 * posted and the callbacks get the file (or the exception). The file is written next to its
 * target under a ".part" name and only moved to the target when complete, so an interrupted or
 * cancelled download never leaves a partial file at the target path.
 */
public class FileDownloader {

    static final String PARTIAL_FILE_SUFFIX = ".part";

    private final QMContext mQMContext;
    private final FileDownloadNetworkHelperImpl mNetworkHelper;
    private final Map<String, Download> mDownloads = new HashMap<String, Download>();
    // Partial files being written, also by cancelled transfers that have not ended yet.
    private final Set<File> mPartialFiles = new HashSet<File>();

    /**
     * The injector fills the network helper's network manager (the event's object graph).
     */
    public FileDownloader(QMContext qmContext, Injector injector) {
        mQMContext = qmContext;
        mNetworkHelper = new FileDownloadNetworkHelperImpl(qmContext);
        injector.inject(mNetworkHelper);
    }

    /**
     * Starts downloading url into filePath under tag. When a download with the same tag is already
     * running, the callback is added to it instead of starting a second one.
     */
    public void downloadFile(QMCallback<File> callback, String url, String filePath, String tag) {
        final Download download;
        synchronized (mDownloads) {
            Download running = mDownloads.get(tag);
            if (running != null) {
                if (callback != null) {
                    running.callbacks.add(callback);
                }
                return;
            }
            download = new Download(tag, new File(filePath));
            while (!mPartialFiles.add(download.partialFile)) {
                download.partialFile = new File(download.partialFile.getPath() + PARTIAL_FILE_SUFFIX);
            }
            if (callback != null) {
                download.callbacks.add(callback);
            }
            // Registered before the request starts, so the progress reads 0 from now on.
            mDownloads.put(tag, download);
        }
        File partialFile = download.getPartialFile();
        File folder = partialFile.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        mNetworkHelper.downloadFile(url, partialFile.getAbsolutePath(), new NetworkCompletionCallback() {
            @Override
            public void done(String responseData, NetworkManagerException exception) {
                onDownloadDone(download, exception);
            }
        }, new NetworkProgressCallback() {
            @Override
            public void processing(int progress) {
                onDownloadProgress(download, progress);
            }

            @Override
            public void finishedProcessing() {
                onDownloadProgress(download, 100);
            }
        });
    }

    /**
     * Percentage (0-100) of the running download with this tag, or -1 when none runs.
     */
    public int getDownloadFileProgress(String tag) {
        synchronized (mDownloads) {
            Download download = mDownloads.get(tag);
            return download != null ? download.progress : -1;
        }
    }

    /**
     * Stops reporting the download with this tag: its progress reads -1 at once, and when the
     * transfer ends its partial file is deleted and neither events nor callbacks follow.
     */
    public void cancelDownloadFile(String tag) {
        synchronized (mDownloads) {
            Download download = mDownloads.remove(tag);
            if (download != null) {
                download.cancelled = true;
            }
        }
    }

    private void onDownloadProgress(Download download, int progress) {
        int percentage = Math.max(0, Math.min(100, progress));
        synchronized (mDownloads) {
            if (download.cancelled || percentage == download.progress) {
                return;
            }
            download.progress = percentage;
        }
        QMEventBus.getInstance().post(new QMOnFileDownloadProgressUpdateEvent(download.tag, percentage));
    }

    private void onDownloadDone(Download download, Exception exception) {
        synchronized (mDownloads) {
            mPartialFiles.remove(download.partialFile);
            if (download.cancelled) {
                download.getPartialFile().delete();
                return;
            }
            // Removed before anyone is told, so a listener that re-reads the progress sees -1.
            if (mDownloads.get(download.tag) == download) {
                mDownloads.remove(download.tag);
            }
        }

        File partialFile = download.getPartialFile();
        if (exception == null) {
            if (download.target.exists()) {
                download.target.delete();
            }
            if (!partialFile.renameTo(download.target)) {
                exception = new Exception("Could not move the downloaded file to " + download.target.getAbsolutePath());
            }
        }
        if (exception != null) {
            partialFile.delete();
            QL.with(mQMContext, this).w("Download of " + download.tag + " failed", exception);
        }

        boolean isSuccess = exception == null;
        QMEventBus.getInstance().post(new QMOnFileDownloadCompleteEvent(download.tag, isSuccess, exception));
        List<QMCallback<File>> callbacks;
        synchronized (mDownloads) {
            callbacks = new ArrayList<QMCallback<File>>(download.callbacks);
        }
        for (QMCallback<File> callback : callbacks) {
            callback.done(isSuccess ? download.target : null, exception);
        }
    }

    /**
     * State of one running download.
     */
    private static class Download {
        final String tag;
        final File target;
        final List<QMCallback<File>> callbacks = new ArrayList<QMCallback<File>>();
        File partialFile;
        int progress = 0;
        boolean cancelled = false;

        Download(String tag, File target) {
            this.tag = tag;
            this.target = target;
            partialFile = new File(target.getAbsolutePath() + PARTIAL_FILE_SUFFIX);
        }

        File getPartialFile() {
            return partialFile;
        }
    }
}
