package com.dralatix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dralatix.conference13.R;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Array twin of QMCursorViewHolderAdapter2. Rows and headers cache their child views in a
 * ViewHolder, and the header row is styled from the event's style sheet.
 */
public abstract class QMArrayViewHolderAdapter2<T> extends QMArrayAdapterBase2<ViewHolder, ViewHolder, T>
        implements StickyListHeadersAdapter {

    public QMArrayViewHolderAdapter2(Context context, QMQuickEvent qmQuickEvent, ArrayList<T> list) {
        super(context, qmQuickEvent, list);
    }

    /*
     * The abstract methods are declared again with the ViewHolder type, so that subclasses which
     * extend this class raw still override them with ViewHolder parameters.
     */
    @Override
    protected abstract int getLayoutByViewType(int viewType);

    @Override
    protected abstract ViewHolder createRowViewHolder(View row);

    @Override
    protected abstract void bindContents(ViewHolder rowViewHolder, int position);

    @Override
    protected abstract void styleContents(ViewHolder rowViewHolder);

    @Override
    protected ViewHolder createHeaderRowViewHolder(int position, View convertView) {
        // Both ids must exist in the header layout, bindHeaderViews reads them back.
        ViewHolder headerRowViewHolder = new ViewHolder();
        headerRowViewHolder.putViewFromParent(convertView, R.id.rowHeaderLayout);
        headerRowViewHolder.putViewFromParent(convertView, R.id.headerTextView);
        return headerRowViewHolder;
    }

    @Override
    protected void bindHeaderViews(ViewHolder viewHolder, int position) {
        View headerRowLayout = viewHolder.get(R.id.rowHeaderLayout);
        TextView headerText = (TextView) viewHolder.get(R.id.headerTextView);
        // Restyled on every bind, because recycled header views are shared across positions.
        headerRowLayout.setVisibility(View.VISIBLE);
        headerRowLayout.setBackgroundColor(styleSheet.getRowHeaderBackgroundColor());
        TextUtility.setTextStyle(headerText, styleSheet.getDefaultTextSize(), styleSheet.getRowHeaderTextColor(), Typeface.BOLD);
        TextUtility.setText(headerText, getHeaderViewText(position));
    }
}
