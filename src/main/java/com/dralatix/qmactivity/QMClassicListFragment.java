/*
 * Implements the base list hooks on a plain ListView with a BaseAdapter and the list_view layout.
 * getListViewAdapter casts whatever adapter the list currently holds to BaseAdapter.
 */
package com.dralatix.qmactivity;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dralatix.conference13.R;

public abstract class QMClassicListFragment extends QMBaseListFragment<ListView, BaseAdapter> {

    @Override
    protected int getListViewFirstVisiblePosition(){
        return mListView.getFirstVisiblePosition();
    }

    @Override
    protected BaseAdapter getListViewAdapter() {
        return (BaseAdapter) mListView.getAdapter();
    }

    @Override
    protected void setListViewSelectionFromTop(int position, int offset) {
        mListView.setSelectionFromTop(position, offset);
    }

    @Override
    protected void setListViewAdapter(BaseAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view;
    }
}
