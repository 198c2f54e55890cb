/*
 * Provides an abstract ArrayAdapter base that also serves as a StickyListHeadersAdapter, and
 * leaves layout choice, holder creation, binding and styling to subclasses. getView inflates a row
 * only when none is offered for reuse or recycling is turned off, and stores the holder from
 * createRowViewHolder as the row's tag. bindViews then reads that tag back and calls bindContents
 * followed by styleContents. Header views follow the same tag pattern through
 * createHeaderRowViewHolder and bindHeaderViews. Items live both in qList and in the superclass's
 * own storage, and setList refills the superclass storage and repoints qList together.
 */
package com.dralatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.dralatix.conference13.R;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class QMArrayAdapterBase2<RowViewHolder, HeaderRowViewHolder, AdapterDataType> extends 
    ArrayAdapter implements StickyListHeadersAdapter {

    protected Context mContext;

    protected QMStyleSheet styleSheet;

    protected ArrayList<AdapterDataType> qList = null;

    /**
     * When true, getView inflates a fresh row for every position and ignores any view the list
     * offers for reuse; the constructor starts it false.
     */
    protected boolean doNotRecycle;
    
    /**
     * Filter supplied through setFilter; while it is null, getFilter falls back to the superclass
     * filter.
     */
    private Filter arrayRowFilter;
    
    protected QMQuickEvent qmQuickEvent;
    
    /*
     * ***************************************************
     * Constructors
     */
    public QMArrayAdapterBase2(Context context, QMQuickEvent qmQuickEvent, ArrayList<AdapterDataType> list) {
        // Passes 0 as the layout resource because getView inflates rows itself through
        // getLayoutByViewType instead of relying on the superclass to do it.
        super(context, 0, list);
        qList = list;
        mContext = context;
        this.qmQuickEvent = qmQuickEvent;
        // qmQuickEvent must be non-null here, since its style sheet is read at construction time.
        styleSheet = qmQuickEvent.getStyleSheet();
        doNotRecycle = false;
    }

    /*
     * ***************************************************
     * Abstract methods
     */
    protected abstract int getLayoutByViewType(int viewType);
    
    protected abstract RowViewHolder createRowViewHolder(View row);
    
    protected abstract HeaderRowViewHolder createHeaderRowViewHolder(int position, View convertView);

    protected abstract void bindContents(RowViewHolder rowViewHolder, int position);
    
    protected abstract void styleContents(RowViewHolder rowViewHolder);
    
    protected abstract void bindHeaderViews(HeaderRowViewHolder rowViewHolder, int position);

    public void invalidateContents(){
        //Intended to be implemented by subclasses
    }
    
    /*
     * ***************************************************
     * Override methods
     */
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A reused row still carries the holder set as its tag when it was first inflated, so only
        // newly inflated rows need createRowViewHolder.
        if (row == null || doNotRecycle) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(getLayoutByViewType(getItemViewType(position)), parent, false);
            RowViewHolder rowViewHolder = createRowViewHolder(row);
            row.setTag(rowViewHolder);
        }
        // bindViews reads the holder back from the row's tag, so every row reaching this point
        // must carry a tag set by the branch above.
        bindViews(row, position);
        return row;
    }
    
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderRowViewHolder headerRowViewHolder;
        if (convertView==null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated with a null parent, so the header layout's root is not measured against any
            // container here.
            convertView = inflater.inflate(getHeaderViewLayoutResource(), null, false);
            headerRowViewHolder = createHeaderRowViewHolder(position, convertView);
            convertView.setTag(headerRowViewHolder);
        }else{
            headerRowViewHolder = (HeaderRowViewHolder) convertView.getTag();
        }
        bindHeaderViews(headerRowViewHolder, position);
        return convertView;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }
    

    @Override
    public boolean areAllItemsEnabled()
    {
    	//Should be configurable by subclass
        return true;
    }

    @Override
    public boolean isEnabled(int position)
    {
    	//Should be configurable by subclass
            return true;
    }

    
    protected void bindViews(View view, int position) {
        RowViewHolder rowViewHolder = (RowViewHolder) view.getTag();
        bindContents(rowViewHolder, position);
        styleContents(rowViewHolder);
   }
    
    @Override
    public long getItemId(int position) {
        Object obj = super.getItem(position);
        // Items that are QMObject report their own id; any other item falls back to its position,
        // e.g. a plain string at position 3 gets id 3.
        long id = position;
        if (obj instanceof QMObject) {
            QMObject ar = (QMObject) obj;
            id = ar.getId();
        }
        return id;
    }
    
    @Override
    public long getHeaderId(int position) {
        // Since we are not using this, it wont really matter.
        // Stickylistheaders will only create a new header 
        // if the headerId is different from what it was for the last visible header.
        //
        return 0;
    }
    
    protected int getHeaderViewLayoutResource() {
        return R.layout.list_view_header;
    }

    protected String getHeaderViewText(int position) {
        return null;
    }
    
    /*
     * ***************************************************
     * Public methods
     */
    public ArrayList<AdapterDataType> getList() {
        return qList;
    }

    public void setList(ArrayList<AdapterDataType> list) {
        // The superclass keeps its own list for the count and items, so it takes the new items
        // too (copied first, as list may be the one it holds).
        ArrayList<AdapterDataType> items = new ArrayList<AdapterDataType>(list);
        clear();
        addAll(items);
        qList = list;
        // ArrayAdapter's clear and addAll notify only while notifyOnChange is enabled, so this
        // call makes sure listeners hear about the new list either way.
        notifyDataSetChanged();
    }

    public void setFilter(Filter qFilter) {
        arrayRowFilter = qFilter;
    }

    @Override
    public Filter getFilter() {
        return (arrayRowFilter != null) ? arrayRowFilter : super.getFilter();
    }

    public QMStyleSheet getStyleSheet() {
        return styleSheet;
    }

}
