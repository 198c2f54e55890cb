/*
 * Binds each cursor row to an article list row. bindContents loads a QMArticle from the current
 * cursor row through the DAO and fills in the title and the formatted date. styleContents then
 * styles those same two views, which are kept in fields between the two calls, so styling applies
 * to the views of the last bound row.
 */
package com.dralatix.conference.articles.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.articles.dao.ArticleDAO;
import com.dralatix.conference.articles.model.QMArticle;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * Article rows: the title, with the publication date below it.
 */
public class ArticleRowCursorAdapter extends QMCursorAdapter2 {

    private ArticleDAO mArticleDAO;
    private TextView mTitleTextView;
    private TextView mDateTextView;

    public ArticleRowCursorAdapter(Context context, ArticleDAO articleDAO, QMStyleSheet styleSheet, Cursor c) {
        super(context, styleSheet, c, true);
        mArticleDAO = articleDAO;
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        // Built from the cursor's current row, so the cursor must already be positioned on the row
        // being bound.
        QMArticle article = mArticleDAO.init(cursor);
        mTitleTextView = (TextView) view.findViewById(R.id.listSubtitleRowTitle);
        mDateTextView = (TextView) view.findViewById(R.id.listSubtitleRowSubtitle);
        ImageView arrowImageView = (ImageView) view.findViewById(R.id.rowArrow);

        TextUtility.setText(mTitleTextView, article.getTitle());
        // The pattern gives an abbreviated month name, the day without zero padding and a
        // four-digit year.
        TextUtility.setText(mDateTextView, DateTimeExtensions.formatDateString(article.getPubDate(), "MMM d, yyyy"));
        TextUtility.setViewVisibility(arrowImageView, View.VISIBLE);
    }

    @Override
    protected void styleContents(View view) {
        TextUtility.setTextStylePrimary(mTitleTextView, styleSheet);
        TextUtility.setTextStyleSecondary(mDateTextView, styleSheet);
    }

    @Override
    protected int getLayoutByViewType(int viewType) {
        // Every view type uses this one layout, which must contain the title, subtitle and arrow
        // ids looked up in bindContents.
        return R.layout.list_subtitle_row_flexible_height;
    }
}
