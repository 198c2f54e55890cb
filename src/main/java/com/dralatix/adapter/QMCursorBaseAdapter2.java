/*
 * Provides an abstract CursorAdapter base that also acts as a StickyListHeadersAdapter.
 * CursorAdapter calls newView to create a row, which inflates the layout and stores the holder
 * from createRowViewHolder as the tag; bindView later reads that tag and runs bindContents then
 * styleContents. Headers use the same tag pattern through getHeaderView. One LayoutInflater,
 * created on first need, serves both rows and headers. The class also keeps a click flag applied
 * to every position, a search type value and an optional row-count observer.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class QMCursorBaseAdapter2<RowViewHolder, HeaderRowViewHolder> extends CursorAdapter implements StickyListHeadersAdapter {

    /**
     * Returned by isEnabled for every position, so false makes all rows unclickable at once; the
     * two shorter constructors default it as shown in their calls.
     */
    private boolean mAllowListItemClick = true;
    
    private Context mContext;

    private LayoutInflater mInflater;
    
    private RowCountObserverHandler mRowCountObserver;
    
    /**
     * Only stored by setSearchType and returned by getSearchType within this class.
     */
    private int mSearchType;
    
    protected QMStyleSheet styleSheet;
    
    
    public  QMCursorBaseAdapter2(Context context, QMStyleSheet styleSheet, Cursor c, boolean autoRequery, boolean allowListItemClick) {
        // autoRequery is handed to CursorAdapter as given; both shorter constructors pass true.
        super(context, c, autoRequery);
        mContext = context;
        mAllowListItemClick = allowListItemClick;
        this.styleSheet = styleSheet;
    }

    public QMCursorBaseAdapter2(Context context, QMStyleSheet styleSheet, Cursor c) {
        this(context, styleSheet, c, true, true);
    }

    public QMCursorBaseAdapter2(Context context, QMStyleSheet styleSheet, Cursor c, boolean allowListItemClick) {
        this(context, styleSheet, c, true, allowListItemClick);
    }
    
    protected abstract int getLayoutByViewType(int type);

    protected abstract void bindContents(RowViewHolder rowViewHolder, Context context, Cursor cursor);
    
    protected abstract RowViewHolder createRowViewHolder(View view, Cursor cursor, ViewGroup parent);
    
    protected abstract HeaderRowViewHolder createHeaderRowViewHolder(int position, View view, ViewGroup parent);

    protected abstract void styleContents(RowViewHolder rowViewHolder);
    
    protected abstract void bindHeaderViews(HeaderRowViewHolder rowViewHolder, int position);
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag here is the holder stored by newView, since CursorAdapter only binds views it
        // created or recycled from newView.
        RowViewHolder rowViewHolder = (RowViewHolder) view.getTag();
        bindContents(rowViewHolder, context, cursor);
        styleContents(rowViewHolder);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The inflater is created by whichever of newView or getHeaderView runs first and then
        // reused by both.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(context);
        }
        // getLayoutByViewType receives the cursor's current row index, e.g. 0 while the first row
        // is being created.
        int layoutResId = getLayoutByViewType(cursor.getPosition());
        View v = mInflater.inflate(layoutResId, parent, false);
        
        RowViewHolder rowViewHolder = createRowViewHolder(v, cursor, parent);
        v.setTag(rowViewHolder);
        
        return v;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderRowViewHolder headerRowViewHolder;
        if (convertView == null){
            if (mInflater == null) {
                mInflater = LayoutInflater.from(getContext());
            }
            // Inflated with a null parent, so the header root is not laid out against a container
            // during inflation.
            convertView = mInflater.inflate(getHeaderViewLayoutResource(), null, false);
            headerRowViewHolder = createHeaderRowViewHolder(position, convertView, parent);
            convertView.setTag(headerRowViewHolder);
        }else{
            headerRowViewHolder = (HeaderRowViewHolder) convertView.getTag();
        }
        bindHeaderViews(headerRowViewHolder, position);
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // The same flag answers for every position; there is no per-row check.
        return mAllowListItemClick;
    }
    
    protected int getHeaderViewLayoutResource() {
        return R.layout.list_view_header;
    }
    
    protected String getHeaderViewText(int position) {
        return null;
    }
    
    @Override
    public long getHeaderId(int position) {
        // Since we are not using this, it wont really matter.
        // Stickylistheaders will only create a new header 
        // if the headerId is different from what it was for the last visible header.
        //
        return 0;
    }
    
    public int getSearchType() {
        return mSearchType;
    }

    public void setSearchType(int type) {
        mSearchType = type;
    }
    
    public Context getContext() {
        return mContext;
    }
    
    public void setRowCountObserver(RowCountObserverHandler rowCountObserver) {
        mRowCountObserver = rowCountObserver;
    }

    /**
     * Does nothing until setRowCountObserver has supplied an observer; setting it back to null
     * stops notifications.
     */
    public void notifyRowCountToObserver(final int numberRows) {
        if (mRowCountObserver != null) {
            mRowCountObserver.updateRowCount(numberRows);
        }
    }
    
    protected QMStyleSheet getStyleSheet() {
        return styleSheet;
    }
}
