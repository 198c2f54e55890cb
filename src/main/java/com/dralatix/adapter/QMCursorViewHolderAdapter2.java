/*
 * Specialises the cursor base adapter with ViewHolder for both row and header holders. When a
 * header is inflated, its layout and text view are looked up once and cached in a ViewHolder; each
 * later bind fetches them from that cache, makes the layout visible, colours it from the style
 * sheet and fills the text from getHeaderViewText. Row holder creation, binding and styling stay
 * with subclasses.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class QMCursorViewHolderAdapter2 extends QMCursorBaseAdapter2<ViewHolder, ViewHolder> implements StickyListHeadersAdapter {
    
    public QMCursorViewHolderAdapter2(Context context, QMStyleSheet styleSheet, Cursor c) {
        super(context, styleSheet, c);
    }

    public QMCursorViewHolderAdapter2(Context context, QMStyleSheet styleSheet, Cursor c, boolean allowListItemClick) {
       super(context, styleSheet, c, allowListItemClick);
    }

    public QMCursorViewHolderAdapter2(Context context, QMStyleSheet styleSheet, Cursor c, boolean autoRequery, boolean allowListItemClick) {
        super(context, styleSheet, c, autoRequery, allowListItemClick);
    }

    
    
    
    @Override
    protected ViewHolder createHeaderRowViewHolder(int position, View view, ViewGroup parent) {
        ViewHolder headerRowViewHolder = new ViewHolder();
        // The ids cached here are the same ids bindHeaderViews reads back with get, so the two
        // methods must stay in step.
        headerRowViewHolder.putViewFromParent(view, R.id.rowHeaderLayout);
        headerRowViewHolder.putViewFromParent(view, R.id.headerTextView);
        return headerRowViewHolder;
    }
    
    @Override
    protected void bindHeaderViews(ViewHolder viewHolder, int position) {
        View mHeaderRowLayout = viewHolder.get(R.id.rowHeaderLayout);
        TextView mHeaderText = (TextView) viewHolder.get(R.id.headerTextView);
        mHeaderRowLayout.setVisibility(View.VISIBLE);
        mHeaderRowLayout.setBackgroundColor(styleSheet.getRowHeaderBackgroundColor());
        TextUtility.setTextStyle(mHeaderText, styleSheet.getDefaultTextSize(), styleSheet.getRowHeaderTextColor(), Typeface.BOLD);
        TextUtility.setText(mHeaderText, getHeaderViewText(position));
        
        
    }
}
