/*
 * Builds its layout in code, a WebView filling a frame with an indeterminate spinner centred over
 * it, reads the document url from the launching intent and loads it. onCreate runs setupActivity,
 * bindContents and styleViews in that order, and bindContents may finish the screen before the
 * WebView is set up. The spinner is driven from two sides: page start and finish in the
 * WebViewClient, and load progress in the WebChromeClient. Downloads leave the WebView through
 * openWithDeviceApp. Back walks the WebView's history first, and onDestroy stops and destroys the
 * WebView before the activity goes.
 */
package com.dralatix.common;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dralatix.conference13.R;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

/**
 * Shows the remote document at QMBundleKeys.DOCUMENT_VIEWER_DOC_URL in a WebView. Content the
 * WebView cannot show itself (a download) is handed to an app of the device.
 */
public class DocumentViewer extends QMActionBarFragmentActivity {

    protected WebView mWebView;
    protected ProgressBar mProgressBar;
    protected String mDocumentUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout layout = new FrameLayout(this);
        layout.setId(R.id.layout);
        mWebView = new WebView(this);
        layout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(this);
        mProgressBar.setIndeterminate(true);
        layout.addView(mProgressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);

        Bundle extras = getIntent().getExtras();
        // With no extras at all the url stays null, which bindContents treats like an empty url.
        mDocumentUrl = extras != null ? extras.getString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL) : null;

        setupActivity();
        bindContents();
        styleViews();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void bindContents() {
        // A null or empty url hides the spinner, shows the localized error text (the resource
        // string when L has none) and finishes; the return skips all WebView setup, though
        // styleViews still runs afterwards.
        if (TextUtils.isEmpty(mDocumentUrl)) {
            QL.with(qmContext, this).w("DocumentViewer started without a document url");
            mProgressBar.setVisibility(View.GONE);
            ActivityUtility.showShortToastMessage(this, L.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE)));
            finish();
            return;
        }
        String url = mDocumentUrl.contains("://") ? mDocumentUrl : "http://" + mDocumentUrl;

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Wide viewport with overview mode opens the page zoomed out to the screen width; built-in
        // zoom allows pinching while the on-screen zoom buttons stay hidden.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every followed link itself, so navigation
                // stays in this screen and builds the history onBackPressed walks.
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress below 100 shows the spinner and 100 hides it, so whichever callback
                // fires last decides what the user sees.
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                openWithDeviceApp(url, mimetype);
            }
        });
        mWebView.loadUrl(url);
    }

    /**
     * Hands a document the WebView cannot show to an app of the device.
     */
    protected void openWithDeviceApp(String url, String mimeType) {
        // The document is handed off instead of shown here, so the spinner is hidden at once.
        mProgressBar.setVisibility(View.GONE);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Without a mime type the intent is matched on the uri alone; with one, setDataAndType
        // matches apps on both uri and type.
        if (TextUtils.isEmpty(mimeType)) {
            intent.setData(Uri.parse(url));
        } else {
            intent.setDataAndType(Uri.parse(url), mimeType);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app takes the view intent, the same url goes to
            // ActivityUtility.openInDeviceBrowser.
            ActivityUtility.openInDeviceBrowser(this, url);
        }
    }

    @Override
    protected void styleViews() {
        // Without a style sheet the WebView keeps its default background.
        if (styleSheet != null) {
            mWebView.setBackgroundColor(styleSheet.getBackgroundColor());
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is stopped and destroyed before super.onDestroy so it no longer loads or
        // calls back into a finished activity.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
