/*
 * Implements QMListLoaderFragment2's list hooks on a ListView with the list_view layout, leaving
 * the adapter and loaded data types to subclasses.
 */
package com.dralatix.qmactivity;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.dralatix.conference13.R;

public abstract class QMClassicListLoaderFragment2<Adapter extends ListAdapter, AdapterData>
        extends QMListLoaderFragment2<ListView, Adapter, AdapterData> {

    @Override
    protected int getListViewFirstVisiblePosition(){
        return ((ListView)mListView).getFirstVisiblePosition();
    }

    @Override
    protected Adapter getListViewAdapter(){
       // The cast to the type variable is unchecked, so a mismatched adapter fails only where the
       // caller uses it as a concrete type.
       return (Adapter) ((ListView)mListView).getAdapter();
    }

    @Override
    protected void setListViewSelectionFromTop(int position, int offset){
        ((ListView)mListView).setSelectionFromTop(position, offset);
    }

    @Override
    protected void setListViewAdapter(Adapter adapter) {
        ((ListView)mListView).setAdapter(adapter);
    }

    @Override
    protected int getFragmentLayout(){
        return R.layout.list_view;
    }

}
