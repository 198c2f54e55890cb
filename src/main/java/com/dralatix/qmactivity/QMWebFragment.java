package com.dralatix.qmactivity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.webview.QMWebViewComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.networking.NetworkTrustedDomainManager;
import com.dralatix.core.networking.QMNetworkHelper;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.download.event.QMOnFileDownloadCompleteEvent;
import com.dralatix.core.tools.download.event.QMOnFileDownloadProgressUpdateEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Shows a web page or stored HTML in a WebView. The arguments come from QMWebViewBundleBuilder
 * (QMBundleKeys.QM_WEBVIEW_*): a URL (loaded when loadFromWeb is set) or HTML content, zooming,
 * JavaScript, whether tapped links open in the device browser, the activity title, and the
 * component name and record id that tag file downloads. Without URL and content the
 * component's "url" field is loaded.
 * <p>
 * A URL whose HEAD answer (QMWebViewComponent.getHTTPHead) is not a web page, or a file link the
 * page offers for download, is fetched with the event's file downloader and opened with a
 * matching app; its progress comes from the download bus events of this fragment's tag.
 * Requests to trusted domains carry the authorization header.
 */
public class QMWebFragment extends QMFragment {

    @Inject
    NetworkTrustedDomainManager trustedDomainManager;

    protected WebView webView;
    protected ProgressBar mWebProgressBar;

    protected String mUrl;
    protected String mContent;
    protected boolean mLoadFromWeb;
    protected boolean mEnableZooming;
    protected boolean mEnableJavaScript;
    protected boolean mLaunchInDefaultBrowser;
    protected String mActivityTitle;

    private String mDownloadTag;

    public static QMWebFragment newInstance(Bundle args) {
        QMWebFragment fragment = new QMWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.qm_web_fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            inject(this);
        } catch (RuntimeException e) {
            // Without the trusted-domain manager pages still load, only without the
            // authorization header.
            QL.with(qmContext, this).w("Trusted domains not injected: " + e.getMessage());
        }

        Bundle args = getArguments();
        if (args != null) {
            mUrl = args.getString(QMBundleKeys.QM_WEBVIEW_URL);
            mContent = args.getString(QMBundleKeys.QM_WEBVIEW_CONTENT);
            mLoadFromWeb = args.getBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, !TextUtils.isEmpty(mUrl));
            mEnableZooming = args.getBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, false);
            mEnableJavaScript = args.getBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_JAVASCRIPT, false);
            mLaunchInDefaultBrowser = args.getBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, false);
            mActivityTitle = args.getString(QMBundleKeys.QM_WEBVIEW_TITLE_ACTIVITY);
        }
        // The component's configured page is shown when the arguments name neither a page nor
        // content.
        if (TextUtils.isEmpty(mUrl) && TextUtils.isEmpty(mContent) && qmComponent != null) {
            mUrl = qmComponent.getUrl();
            mLoadFromWeb = true;
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        setupFragment(mView);
        bindContents();
        styleViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        webView = (WebView) view.findViewById(R.id.webView);
        mWebProgressBar = (ProgressBar) view.findViewById(R.id.webViewProgressBar);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(mEnableJavaScript);
        settings.setSupportZoom(mEnableZooming);
        settings.setBuiltInZoomControls(mEnableZooming);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(mEnableZooming);
        settings.setUseWideViewPort(mEnableZooming);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                downloadFile(url, URLUtil.guessFileName(url, contentDisposition, mimetype));
            }
        });
    }

    @Override
    protected void styleViews() {
        // The screen's background shows through pages and content without their own background.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        // A fragment shown on its own names the activity; one inside a pager or section leaves
        // the title to its parent.
        if (!TextUtils.isEmpty(mActivityTitle) && shouldSetActivityTitle()) {
            setActivityTitle(mActivityTitle);
        }

        if (mLaunchInDefaultBrowser) {
            setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser();
        } else {
            setWebviewClientToHandleUrlClicksToStayInApp();
        }

        if (mLoadFromWeb && !TextUtils.isEmpty(mUrl)) {
            loadUrlInWebview(webView, mUrl);
        } else if (!TextUtils.isEmpty(mContent)) {
            webView.loadDataWithBaseURL(null, mContent, "text/html", "UTF-8", null);
        } else {
            QL.with(qmContext, this).w("WebView has neither a url nor content to show");
        }
    }

    protected boolean shouldSetActivityTitle() {
        return getParentFragment() == null;
    }

    /**
     * Shows the page at url. Its HEAD answer is asked first (off the UI thread): a file that is
     * not a web page is downloaded and opened instead.
     */
    protected void loadUrlInWebview(final WebView view, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String fullUrl = URLUtil.isNetworkUrl(url) || url.contains(":") ? url : "http://" + url;
        final QMWebViewComponent webViewComponent = qmQuickEvent == null ? null
                : (QMWebViewComponent) qmQuickEvent.getQMComponentsByName().get(QMWebViewComponent.getComponentName());
        if (webViewComponent == null || !URLUtil.isNetworkUrl(fullUrl)) {
            loadInView(view, fullUrl);
            return;
        }

        setWebProgressVisible(true, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String contentType = null;
                String contentDisposition = null;
                try {
                    Map<String, String> head = webViewComponent.getHTTPHead(fullUrl);
                    contentType = getHeader(head, "Content-Type");
                    contentDisposition = getHeader(head, "Content-Disposition");
                } catch (Exception e) {
                    // Without a HEAD answer the page is simply shown.
                    QL.with(qmContext, QMWebFragment.this).w("HEAD failed for " + fullUrl + ": " + e.getMessage());
                }
                final boolean isWebPage = isWebPageContentType(contentType)
                        && (contentDisposition == null || !contentDisposition.toLowerCase().contains("attachment"));
                final String fileName = URLUtil.guessFileName(fullUrl, contentDisposition, contentType);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        if (isWebPage) {
                            loadInView(view, fullUrl);
                        } else {
                            setWebProgressVisible(false, 0);
                            downloadFile(fullUrl, fileName);
                        }
                    }
                });
            }
        }).start();
    }

    private static String getHeader(Map<String, String> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * A missing type counts as a page.
     */
    private static boolean isWebPageContentType(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return true;
        }
        String type = contentType.toLowerCase();
        return type.startsWith("text/") || type.startsWith("image/")
                || type.contains("html") || type.contains("xml") || type.contains("json");
    }

    /**
     * Requests to trusted domains carry the authorization header of the event.
     */
    private void loadInView(WebView view, String url) {
        Map<String, String> headers = new HashMap<String, String>();
        if (trustedDomainManager != null && qmQuickEvent != null
                && trustedDomainManager.isTrustedDomainWithURL(url)) {
            try {
                QMNetworkHelper networkHelper = new QMNetworkHelper();
                headers.put(QMNetworkHelper.HEADER_KEY_AUTHORIZATION,
                        networkHelper.getAuthenticationHeader(qmQuickEvent.getAppId(), QMNetworkHelper.SERVER_KEY));
            } catch (Exception e) {
                QL.with(qmContext, this).e("Auth header generation failed: " + e.getMessage());
            }
        }
        view.loadUrl(url, headers);
    }

    /**
     * Tapped web links stay in this view (files among them are downloaded); other schemes
     * (mailto:, tel:, ...) go to the app that handles them.
     */
    protected void setWebviewClientToHandleUrlClicksToStayInApp() {
        webView.setWebViewClient(new QMWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (URLUtil.isNetworkUrl(url)) {
                    loadUrlInWebview(view, url);
                } else {
                    openInOtherApp(url);
                }
                return true;
            }
        });
    }

    /**
     * Tapped web links open in the device browser; other schemes go to the app that handles them.
     */
    protected void setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser() {
        webView.setWebViewClient(new QMWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (URLUtil.isNetworkUrl(url)) {
                    ActivityUtility.openInDeviceBrowser(mContext, url);
                } else {
                    openInOtherApp(url);
                }
                return true;
            }
        });
    }

    private void openInOtherApp(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            QL.with(qmContext, this).w("No app for " + url);
        }
    }

    /**
     * Shows the page load progress in the bar.
     */
    protected class QMWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            setWebProgressVisible(true, 0);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setWebProgressVisible(false, 100);
        }
    }

    private void setWebProgressVisible(boolean visible, int percentage) {
        if (mWebProgressBar != null) {
            mWebProgressBar.setProgress(percentage);
            mWebProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /*
     * ***************************************************
     * File downloads
     */

    /**
     * The tag of downloads started here: the download component name (without blanks) and
     * record id from the arguments, else this component's name and the URL's hash.
     */
    protected String getWebViewFileDownloadTagId(String url) {
        Bundle args = getArguments();
        if (args != null && args.containsKey(QMBundleKeys.QM_WEBVIEW_DOWNLOAD_COMPONENT_NAME)) {
            return args.getString(QMBundleKeys.QM_WEBVIEW_DOWNLOAD_COMPONENT_NAME, "").replaceAll(" ", "")
                    + args.getLong(QMBundleKeys.QM_WEBVIEW_DOWNLOAD_OBJECT_ID);
        }
        String componentName = qmComponent != null ? qmComponent.getName() : QMWebViewComponent.getComponentName();
        return (componentName == null ? "" : componentName.replaceAll(" ", "")) + url.hashCode();
    }

    /**
     * Fetches url into the app's download folder and opens it when done. A download already
     * running for the same tag is not started twice.
     */
    protected void downloadFile(String url, String fileName) {
        if (qmQuickEvent == null || qmQuickEvent.getFileDownloader() == null) {
            ActivityUtility.openInDeviceBrowser(mContext, url);
            return;
        }
        final String tag = getWebViewFileDownloadTagId(url);
        mDownloadTag = tag;
        if (qmQuickEvent.getFileDownloader().getDownloadFileProgress(tag) >= 0) {
            return;
        }
        File folder = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (folder == null) {
            folder = new File(mContext.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String filePath = new File(folder, tag + "_" + fileName).getAbsolutePath();

        setWebProgressVisible(true, 0);
        qmQuickEvent.getFileDownloader().downloadFile(new QMCallback<File>() {
            @Override
            public void done(final File file, final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setWebProgressVisible(false, 100);
                        if (!isAdded()) {
                            return;
                        }
                        if (e != null || file == null) {
                            ActivityUtility.showShortToastMessage(mContext, L.getString(
                                    L.ALERT_CONNECTION_ERROR_MESSAGE,
                                    getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
                        } else {
                            openDownloadedFile(file);
                        }
                    }
                });
            }
        }, url, filePath, tag);
    }

    private void openDownloadedFile(File file) {
        try {
            Intent documentIntent = ActivityUtility.getOpenDocumentIntent(file.getAbsolutePath());
            if (documentIntent == null) {
                ActivityUtility.showShortToastMessage(mContext, getString(R.string.ALERT_NO_APP_AVAILABLE_FOR_DOCUMENT));
            } else {
                startActivity(documentIntent);
            }
        } catch (ActivityNotFoundException e) {
            ActivityUtility.showShortToastMessage(mContext, getString(R.string.ALERT_NO_APP_AVAILABLE_FOR_DOCUMENT));
        }
    }

    @Subscribe
    public void onFileDownloadProgressUpdate(QMOnFileDownloadProgressUpdateEvent event) {
        if (event != null && mDownloadTag != null && mDownloadTag.equals(event.tag)) {
            final int percentage = event.percentage;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setWebProgressVisible(true, percentage);
                }
            });
        }
    }

    @Subscribe
    public void onFileDownloadComplete(QMOnFileDownloadCompleteEvent event) {
        if (event != null && mDownloadTag != null && mDownloadTag.equals(event.tag)) {
            if (!event.isSuccess && event.exception != null) {
                QL.with(qmContext, this).e("Web view file download failed", event.exception);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setWebProgressVisible(false, 100);
                }
            });
        }
    }

    @Override
    protected void registerBusStops() {
        super.registerBusStops();
        QMEventBus.getInstance().register(this);
    }

    @Override
    protected void unregisterBusStops() {
        super.unregisterBusStops();
        QMEventBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.stopLoading();
        }
        super.onDestroyView();
    }
}
