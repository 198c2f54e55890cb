/*
 * Base screen for article details. onCreate reads a row id from the launching intent, loads the
 * article through the component's ArticleDAO, and takes the event style sheet. A subclass inflates
 * its layout, then calls setupActivity, bindContents and styleViews in that order. The parent
 * binds the formatted publication date and a title linked to the article URL, and onDestroy
 * invalidates the loaded article.
 */
package com.dralatix.conference.articles.view.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.conference.articles.QMArticlesComponent;
import com.dralatix.conference.articles.dao.ArticleDAO;
import com.dralatix.conference.articles.model.QMArticle;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class ParentDetailsActivity extends QMActionBarFragmentActivity implements TextUtility.TextUtilsCallback {
    
    protected QMArticle mArticle;
    protected QMArticlesComponent mQPArticlesComponent;
protected TextView mArticleTitleTextView;
protected TextView mArticlesPubDateTextView;
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // This cast throws ClassCastException if the screen is started under a component that is not
    // the articles component.
    mQPArticlesComponent = (QMArticlesComponent) qmComponent;
    ArticleDAO dao = mQPArticlesComponent.getArticleDAO();

    // If the intent has no extras, this line throws. If the "ID" key is absent, Bundle.getLong
    // returns 0.
    long id = getIntent().getExtras().getLong("ID");

    mArticle = dao.init(id);

    // bindContents and styleViews both read styleSheet, so it must be set before a subclass calls
    // them.
    styleSheet = getQMQuickEvent().getStyleSheet();
}

@Override
protected void setupActivity(){
    super.setupActivity();
    mArticleTitleTextView = (TextView) findViewById(R.id.summaryTitle);
    mArticlesPubDateTextView = (TextView) findViewById(R.id.summaryBody);
}

@Override
protected void bindContents() {
    // The pattern gives an abbreviated month, a day with no leading zero, and a four-digit year.
    String date = DateTimeExtensions.formatDateString(mArticle.getPubDate(), "MMM d, yyyy");
    // When the date cannot be formatted, the view is hidden instead of showing a bare prefix.
    if (TextUtils.isEmpty(date)) {
        TextUtility.setViewVisibility(mArticlesPubDateTextView, View.GONE);
    } else {
        TextUtility.setText(mArticlesPubDateTextView, L.getString(L.LABEL_POSTED_ON, "Posted on ") + date);
    }
    // The title is always made clickable toward the article link. Taps arrive at urlClicked.
    TextUtility.setClickableTextViewToURL(
            mArticleTitleTextView, 
            mArticle.getTitle(), 
            mArticle.getLink(), 
            styleSheet.getPrimaryColor(),
            this, 
            true,
            this, 
            null);
}

@Override
protected void styleViews() {
    TextUtility.setTextColor(mArticleTitleTextView, styleSheet.getPrimaryColor());
    TextUtility.setTextColor(mArticlesPubDateTextView, styleSheet.getSecondaryColor());
}

@Override
public String[] getAnalyticsParams() {
    // Analytics gets exactly one parameter, the article's object id.
    String[] analyticParams = new String[1];
    analyticParams[0] = mArticle.getObjectId();
    return analyticParams;
}

@Override
public void refresh() {

}

@Override
protected void onDestroy() {
    super.onDestroy();    
    // The null check covers a screen destroyed before onCreate managed to load the article.
    if(mArticle != null){
        mArticle.invalidate();
    }
}


    @Override
    public void emailClicked(String email) {

    }

    @Override
    public void phoneClicked(String phone) {

    }

    @Override
    public void urlClicked(String url) {
        // This logs the same ArticleWebSite event as the subclass, so title taps and button taps
        // are counted alike.
        reportAnalytics("ArticleWebSite", mArticle.getObjectId());
    }
}
