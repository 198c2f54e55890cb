/*
 * Shows one sponsor's details with the description rendered as HTML in a WebView instead of the
 * inherited text view. The layout is set before setupActivity, bindContents and styleViews run,
 * and each override calls the parent first so the shared views and sponsor data already exist.
 */
package com.dralatix.conference.sponsors.view.details;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dralatix.conference13.R;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class SponsorDetailsActivity extends SponsorParentDetailsActivity {

	private WebView mDescriptionWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sponsor_details);
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		mDescriptionWebView = (WebView) findViewById(R.id.sponsorDetailsDescriptionWebView);
		mDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);
		mDescriptionWebView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		String htmlText = TextUtility
				.getHTMLStringContentForMobileWebView(mDetailObject
						.getDescription(), styleSheet
						.toHexString(styleSheet.getTertiaryColor()));
		mDescriptionWebView.loadDataWithBaseURL("www.fake.com", htmlText,
				"text/html", "utf-8", "www.fake.com");
		// Taps on links in the description open in the device browser, and returning true stops
		// the WebView from loading them itself.
		mDescriptionWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ActivityUtility.openInDeviceBrowser(SponsorDetailsActivity.this,
						url);
				return true;
			}
		});
		// The parent has just filled descriptionTextView, so hiding it keeps the description from
		// showing twice.
		descriptionTextView.setVisibility(View.GONE);
	}
}
