/*
 * Collects web-view screen options into one Bundle under the QMBundleKeys.QM_WEBVIEW_* keys. Each
 * setter writes its key and returns the same builder, so calls chain. build() hands out the
 * collected bundle and starts a fresh one.
 */
package com.dralatix.utility;

import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;

/**
 * QMWebViewBundleBuilder collecting the values in a Bundle. Values not set are left out of the
 * bundle, so the web screen uses its defaults for them.
 */
public class QMWebViewBundleBuilderImpl implements QMWebViewBundleBuilder {

    /**
     * Holds the values set since the last build(). It is replaced, not cleared, on build, so a
     * bundle already returned is never changed by later setter calls.
     */
    private Bundle mBundle = new Bundle();

    public QMWebViewBundleBuilderImpl() {
    }

    @Override
    public QMWebViewBundleBuilder launchInDefaultBrowser(boolean launchInDefaultBrowser) {
        // Calling a setter again for the same key overwrites the earlier value, so the last call
        // wins.
        mBundle.putBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, launchInDefaultBrowser);
        return this;
    }

    @Override
    public QMWebViewBundleBuilder loadFromWeb(boolean loadFromWeb) {
        mBundle.putBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, loadFromWeb);
        return this;
    }

    @Override
    public QMWebViewBundleBuilder enableZooming(boolean enableZooming) {
        mBundle.putBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, enableZooming);
        return this;
    }

    @Override
    public QMWebViewBundleBuilder enableJavaScript(boolean enableJavaScript) {
        mBundle.putBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_JAVASCRIPT, enableJavaScript);
        return this;
    }

    @Override
    public QMWebViewBundleBuilder url(String url) {
        mBundle.putString(QMBundleKeys.QM_WEBVIEW_URL, url);
        return this;
    }

    @Override
    public QMWebViewBundleBuilder content(String html) {
        mBundle.putString(QMBundleKeys.QM_WEBVIEW_CONTENT, html);
        return this;
    }

    @Override
    public QMWebViewBundleBuilder titleActivity(String title) {
        mBundle.putString(QMBundleKeys.QM_WEBVIEW_TITLE_ACTIVITY, title);
        return this;
    }

    @Override
    public QMWebViewBundleBuilder componentNameAndIdForDownload(String componentName, long objectId) {
        // The name and the id are always written as a pair, so the web screen finds both download
        // keys or neither.
        mBundle.putString(QMBundleKeys.QM_WEBVIEW_DOWNLOAD_COMPONENT_NAME, componentName);
        mBundle.putLong(QMBundleKeys.QM_WEBVIEW_DOWNLOAD_OBJECT_ID, objectId);
        return this;
    }

    @Override
    public Bundle build() {
        // Swaps in a new bundle instead of copying. The caller owns the returned instance, and the
        // builder can be reused for the next screen.
        Bundle built = mBundle;
        mBundle = new Bundle();
        return built;
    }
}
