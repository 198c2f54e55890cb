package com.dralatix.core.networking;

/**
 * Progress of a download or upload.
 */
public interface NetworkProgressCallback {

    /**
     * @param progress percent done, 0-100
     */
    void processing(int progress);

    void finishedProcessing();
}
