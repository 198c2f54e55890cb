package com.dralatix.snap;

/**
 * Download state of an event package on this device.
 */
public enum QuickEventDownloadStatus {
    /**
     * Never downloaded, or reset after a cancel, a purge or a delete.
     */
    downloadable,
    inProgress,
    ready,
    failed
}
