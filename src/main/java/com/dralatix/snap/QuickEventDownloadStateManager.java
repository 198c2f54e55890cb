package com.dralatix.snap;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.core.QMContext;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;

/**
 * Keeps the download state of each event package in the preferences of that event's app id, so
 * every instance and every screen sees the same state.
 */
public class QuickEventDownloadStateManager {

    static final String k_DOWNLOAD_STATUS = "quickEventDownloadStatus";

    private QMSharedPreferenceManager mSharedPreferenceManager;

    public QuickEventDownloadStateManager(Context context) {
        mSharedPreferenceManager = new QMSPManagerImpl(context);
    }

    /**
     * downloadable when nothing (or an unknown value) is stored.
     */
    public QuickEventDownloadStatus getDownloadStatus(QMContext qmContext) {
        String status = mSharedPreferenceManager.getStringSharedPreferences(qmContext, k_DOWNLOAD_STATUS, "");
        if (!TextUtils.isEmpty(status)) {
            try {
                return QuickEventDownloadStatus.valueOf(status);
            } catch (IllegalArgumentException e) {
                // an unknown stored value counts as never downloaded
            }
        }
        return QuickEventDownloadStatus.downloadable;
    }

    public boolean isReady(QMContext qmContext) {
        return QuickEventDownloadStatus.ready.equals(getDownloadStatus(qmContext));
    }

    public boolean isInProgress(QMContext qmContext) {
        return QuickEventDownloadStatus.inProgress.equals(getDownloadStatus(qmContext));
    }

    /**
     * True when the package is neither installed nor being downloaded; a failed download may be
     * started again.
     */
    public boolean canDownload(QMContext qmContext) {
        QuickEventDownloadStatus status = getDownloadStatus(qmContext);
        return QuickEventDownloadStatus.downloadable.equals(status)
                || QuickEventDownloadStatus.failed.equals(status);
    }

    public void markInProgress(QMContext qmContext) {
        setDownloadStatus(qmContext, QuickEventDownloadStatus.inProgress);
    }

    public void markReady(QMContext qmContext) {
        setDownloadStatus(qmContext, QuickEventDownloadStatus.ready);
    }

    public void markFailed(QMContext qmContext) {
        setDownloadStatus(qmContext, QuickEventDownloadStatus.failed);
    }

    public void markInitialState(QMContext qmContext) {
        setDownloadStatus(qmContext, QuickEventDownloadStatus.downloadable);
    }

    private void setDownloadStatus(QMContext qmContext, QuickEventDownloadStatus status) {
        mSharedPreferenceManager.putStringSharedPreferences(qmContext, k_DOWNLOAD_STATUS, status.name());
    }
}
