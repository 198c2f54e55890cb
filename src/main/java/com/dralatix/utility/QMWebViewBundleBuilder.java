package com.dralatix.utility;

import android.os.Bundle;

/**
 * Builds the arguments of a web view screen (QMWebFragment, QMWebSectionFragment, QMWebActivity)
 * under the QMBundleKeys.QM_WEBVIEW_* keys.
 */
public interface QMWebViewBundleBuilder {

    QMWebViewBundleBuilder launchInDefaultBrowser(boolean launchInDefaultBrowser);

    QMWebViewBundleBuilder loadFromWeb(boolean loadFromWeb);

    QMWebViewBundleBuilder enableZooming(boolean enableZooming);

    QMWebViewBundleBuilder enableJavaScript(boolean enableJavaScript);

    QMWebViewBundleBuilder url(String url);

    QMWebViewBundleBuilder content(String html);

    QMWebViewBundleBuilder titleActivity(String title);

    QMWebViewBundleBuilder componentNameAndIdForDownload(String componentName, long objectId);

    /**
     * The bundle of the values set since the last build; the builder is then empty again.
     */
    Bundle build();
}
