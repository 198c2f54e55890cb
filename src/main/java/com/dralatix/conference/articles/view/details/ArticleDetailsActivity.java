/*
 * Shows one article. onCreate inflates the summary layout, lets the parent look up its views, then
 * binds and styles them. bindContents extends the parent's title and date binding with two things:
 * a button that opens the article link, and a web view that renders the description in the
 * secondary color. Link taps are reported to analytics through urlClicked.
 */
package com.dralatix.conference.articles.view.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dralatix.conference.articles.model.QMArticle;
import com.dralatix.conference13.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

import java.util.Hashtable;

/**************************************************************************************
 * Article Details activity ****
 * 
 * Article Details activity displays the details of the selected article ****
 * 
 **************************************************************************************/
public class ArticleDetailsActivity extends ParentDetailsActivity implements TextUtility.TextUtilsCallback {

    private WebView mWebView;
    private Button mViewOnlineButton;
    
@Override
public void onCreate(final Bundle savedInstanceState) {
    // super.onCreate loads mArticle and styleSheet, and every later step here reads them.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.summary_details);
    // setupActivity must follow setContentView, because it looks up the title and date views in
    // the layout just inflated.
    setupActivity();
    mWebView = (WebView) findViewById(R.id.summaryWebView);
    mViewOnlineButton = (Button) findViewById(R.id.summaryDetailsButton);
    Hashtable<String,String> hash = new Hashtable<String,String>();
    hash.put(QMArticle.ArticleId, mArticle.getObjectId());
    // Binding runs before styling. Both rely on the views found above.
    bindContents();
    styleViews();
}

@Override
protected void bindContents() {
    // The parent fills in the date and the clickable title first. This method then adds the button
    // and body.
    super.bindContents();

    // Setup the Web button on the view, only if there is a link.
    if (TextUtils.isEmpty(mArticle.getLink())) {
        mViewOnlineButton.setVisibility(View.GONE);
    } else {
        mViewOnlineButton.setVisibility(View.VISIBLE);
        // The label comes from the localization key BUTTON_VIEW_DOCUMENT, with the bundled string
        // resource passed alongside it.
        TextUtility.setClickableTextViewToURL(
                mViewOnlineButton, 
                L.getString(L.BUTTON_VIEW_DOCUMENT, getString(R.string.BUTTON_VIEW_DOCUMENT)), 
                mArticle.getLink(), 
                styleSheet.getButtonTextColor(),
                this, 
                false,
                this, 
                null);
    }

    // Strip any weirdly encoded characters, then place in webview for
    // HTML formatting
    String contents = TextUtility.stripWeirdlyEncodedCharacters(mArticle.getDescription());
    // The color is converted to a hex string so the web view can style the HTML body with it.
    TextUtility.setTextInWebView(mWebView, contents, styleSheet.toHexString(styleSheet.getSecondaryColor()));
}


/**
 * Email and phone links do nothing on this screen.
 */
@Override
public void emailClicked(String email) {
    
}

@Override
public void phoneClicked(String phone) {
   
}

@Override
public void urlClicked(String url) {
    // Each tap on the article URL sends an ArticleWebSite event keyed by the article's object id.
    reportAnalytics("ArticleWebSite", mArticle.getObjectId());
}

}
