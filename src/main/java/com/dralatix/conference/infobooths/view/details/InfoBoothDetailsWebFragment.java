/*
 * Shows one info booth in a web view: bindContents loads the booth record from the "ID" argument
 * and displays its URL or, when the URL is empty, its inline content. setupFragment must run
 * first, because it creates the bundle builder, casts the component whose DAO bindContents reads
 * and installs the link-routing client. The analytics, download-tag and destroy methods all use
 * the loaded record, and onDestroy invalidates it. Download events reach the fragment through the
 * event bus between registerBusStops and unregisterBusStops.
 */
package com.dralatix.conference.infobooths.view.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatix.conference.infobooths.QMInfoBoothsComponent;
import com.dralatix.conference.infobooths.model.QMInfoBooth;
import com.dralatix.conference.webview.QMWebViewComponent;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.download.event.QMOnFileDownloadCompleteEvent;
import com.dralatix.core.tools.download.event.QMOnFileDownloadProgressUpdateEvent;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMWebViewBundleBuilder;
import com.dralatix.utility.QMWebViewBundleBuilderImpl;
import com.dralatix.utility.TextUtility;
import com.squareup.otto.Subscribe;

public class InfoBoothDetailsWebFragment extends QMWebFragment {

    protected QMWebViewBundleBuilder mWebViewBundleBuilder;
    protected QMInfoBooth mDetailObject;
    protected QMInfoBoothsComponent mQPInfoBoothsComponent;
    
    /**
     * Passes the caller's bundle through as the fragment arguments; bindContents expects it to
     * carry the booth's long "ID".
     */
    public static InfoBoothDetailsWebFragment newInstance(final Bundle bundle) {
        InfoBoothDetailsWebFragment f = new InfoBoothDetailsWebFragment();
        f.setArguments(bundle);
        return f;
    }

	@Override
	protected void setupFragment(View view) {
        super.setupFragment(view);
        mWebViewBundleBuilder = new QMWebViewBundleBuilderImpl();
        // The cast requires qmComponent to be a QMInfoBoothsComponent; any other type throws
        // ClassCastException here.
        mQPInfoBoothsComponent = (QMInfoBoothsComponent) qmComponent;
		
		webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A hit-test type above 0 (not UNKNOWN_TYPE) means the navigation matches an
                // element under the user's last touch, so it is treated as a tapped link. Other
                // navigations, such as script or redirect loads, take the else branch.
                if ((view.getHitTestResult() != null) && (view.getHitTestResult().getType() > 0)) {
                    // Tapped web links open in the device browser. Any other scheme, for example
                    // mailto: or tel:, goes to whatever app handles ACTION_VIEW.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        ActivityUtility.openInDeviceBrowser(mContext, url);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No installed app handles this link, so it is left unopened.
                        }
                    }
                } else {
                	// Opens a non-tap navigation in a separate in-app web view screen, built from
                	// the web view component's main intent with JavaScript and zooming on and the
                	// target URL.
                	requestReturnToPreviousState();
                    Bundle bundle = mWebViewBundleBuilder
                            .launchInDefaultBrowser(false)
                            .loadFromWeb(true)
                            .enableZooming(true)
                            .enableJavaScript(true)
                            .url(url)
                            .build();
                    // Requires the web view component to be registered under its name; a missing
                    // entry leaves qpWebComp null on the next line.
                    QMWebViewComponent qpWebComp = (QMWebViewComponent) qmQuickEvent.getQMComponentsByName().get(QMWebViewComponent.getComponentName());
                    Intent webIntent = qpWebComp.getMainViewIntent(mContext);
                    webIntent.putExtras(bundle);
                    startActivity(webIntent);
                }
                // Returning true in every branch stops this WebView from loading the URL itself.
                return true;
            }
        });
	}

	@Override
	protected void bindContents() {
		// The record is loaded only once, and a repeated bind keeps the earlier object. A missing
		// "ID" argument reads as 0 from getLong.
		if (mDetailObject == null) {
		    long _id = getArguments().getLong("ID");
		    mDetailObject = mQPInfoBoothsComponent.getInfoBoothDAO().init(_id);
		}
		
		final String url = mDetailObject.getInfoBoothUrl();
		// A non-empty URL takes precedence over inline content.
		if (!TextUtils.isEmpty(url)) {
		    loadUrlInWebview(webView, url);
		    setWebviewClientToHandleUrlClicksToStayInApp();
		} else {
		    String content = mDetailObject.getContent();

		    // Empty content writes nothing to the web view, but the click handling below is still
		    // set. The final flag is true only when the content lacks a literal lowercase "<html>"
		    // tag.
		    if (!TextUtils.isEmpty(content)) {
		    	TextUtility.setTextInWebView(webView, content,
                        styleSheet.toHexString(styleSheet.getTertiaryColor()),
                        !content.contains("<html>"));
		    }
            setWebviewClientToHandleUrlClicksToOpenInDeviceBrowser();
		}
		
	}
	

	@Override
	protected String getAnalyticsViewKey() {
		return "details:primary";
	}
	
	@Override
	public String[] getAnalyticsParams() {
		// Reads mDetailObject, so it must be called after bindContents has loaded the record.
		String param = mDetailObject.getObjectId();
		String[] params = {param};
		return params;
	}
	
	@Override
	protected String getWebViewFileDownloadTagId(String url) {
	    // Ignores url: the tag is the component name with spaces removed plus the record id. A
	    // name "A B" with id 7 gives "AB7", so every download from one booth shares the same tag.
	    return QMInfoBoothsComponent.getComponentName().replaceAll(" ","") + mDetailObject.getId();
	}
	
	@Override
	@Subscribe
	public void onFileDownloadProgressUpdate(QMOnFileDownloadProgressUpdateEvent event) {
		super.onFileDownloadProgressUpdate(event);
	}
	
	@Override
	@Subscribe
	public void onFileDownloadComplete(QMOnFileDownloadCompleteEvent event) {
		super.onFileDownloadComplete(event);
	}
	
	@Override
	protected void registerBusStops(){
		QMEventBus.getInstance().register(this);
	}
	
	@Override
	protected void unregisterBusStops(){
		QMEventBus.getInstance().unregister(this);
	}	
	
	@Override
	public void onDestroy(){
	    super.onDestroy();
	    // The record is still null if bindContents never ran, so only a loaded record is
	    // invalidated.
	    if(mDetailObject != null){
	        mDetailObject.invalidate();
	    }
	}
}
