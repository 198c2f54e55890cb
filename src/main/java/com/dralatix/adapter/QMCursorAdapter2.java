/*
 * Specialises the cursor base adapter so that both the row holder and the header holder are simply
 * the inflated views themselves, leaving subclasses to find child views directly. Each header bind
 * looks up the header layout and its text view by id, makes the layout visible, colours it from
 * the style sheet and sets bold header text from getHeaderViewText.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class QMCursorAdapter2  extends QMCursorBaseAdapter2<View, View> implements StickyListHeadersAdapter {
    
    public QMCursorAdapter2(Context context, QMStyleSheet styleSheet, Cursor c) {
        super(context, styleSheet, c);
    }

    public QMCursorAdapter2(Context context, QMStyleSheet styleSheet, Cursor c, boolean allowListItemClick) {
       super(context, styleSheet, c, allowListItemClick);
    }

    public QMCursorAdapter2(Context context, QMStyleSheet styleSheet, Cursor c, boolean autoRequery, boolean allowListItemClick) {
        super(context, styleSheet, c, autoRequery, allowListItemClick);
    }

    @Override
    protected View createRowViewHolder(View view, Cursor cursor, ViewGroup parent) {
        // The row view doubles as its own holder, so bindContents later receives the same view
        // that newView stored as the tag.
        return view;
    }
    
    @Override
    protected View createHeaderRowViewHolder(int position, View view, ViewGroup parent) {
        return view;
    }
    
    @Override
    protected void bindHeaderViews(View headerRowViewHolder, int position) {
        // Views are found by id on every bind rather than cached, so the header layout must
        // contain both rowHeaderLayout and headerTextView.
        View mHeaderRowLayout = headerRowViewHolder.findViewById(R.id.rowHeaderLayout);
        TextView mHeaderText = (TextView) headerRowViewHolder.findViewById(R.id.headerTextView);
        
        mHeaderRowLayout.setVisibility(View.VISIBLE);
        mHeaderRowLayout.setBackgroundColor(styleSheet.getRowHeaderBackgroundColor());
        TextUtility.setTextStyle(mHeaderText, styleSheet.getDefaultTextSize(), styleSheet.getRowHeaderTextColor(), Typeface.BOLD);
        TextUtility.setText(mHeaderText, getHeaderViewText(position));
    }
}
