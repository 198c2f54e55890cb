package com.dralatix.core.tools.download;

import com.dralatix.core.QMContext;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.NetworkProgressCallback;

import javax.inject.Inject;

/**
 * The FileDownloader's bridge to the network manager: starts a GET download of a URL into a file
 * for the event's context. The network manager is filled by member injection (NetworkManagerModule
 * lists this class), so inject an instance before using it.
 */
public class FileDownloadNetworkHelperImpl {

    @Inject
    NetworkManagerInterface networkManager;

    private final QMContext mQMContext;

    public FileDownloadNetworkHelperImpl(QMContext qmContext) {
        mQMContext = qmContext;
    }

    /**
     * Downloads url into filePath in the background. The completion callback gets the absolute
     * path on success, or the exception on failure; the progress callback gets percentages.
     */
    public void downloadFile(String url, String filePath, NetworkCompletionCallback completionCallback, NetworkProgressCallback progressCallback) {
        NetworkContext networkContext = new NetworkContext();
        networkContext.setAppId(mQMContext != null ? mQMContext.getAppId() : null);
        networkContext.callbackKey = "";
        networkContext.cacheRequired = false;
        networkManager.downloadFileAtUrl(url, filePath, networkContext, completionCallback, progressCallback);
    }
}
