package com.dralatix.core.loader.helper;

import android.support.v4.content.Loader;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;

import java.util.ArrayList;

/**
 * Loader helper for array lists. A new list replaces the adapter's items. With
 * invalidateReplacedContents set, the adapter's invalidateContents() is called on the items being
 * replaced (and on reset) first, which releases items that hold database resources (QMObjects);
 * leave it unset for items that live on after the list (e.g. components).
 */
public class ArrayViewHolderLoaderHelperImpl2<T> implements LoaderAdapterHelper<QMArrayViewHolderAdapter2<T>, ArrayList<T>> {

    private final boolean mInvalidateReplacedContents;
    private QMArrayViewHolderAdapter2<T> mAdapter;
    private Loader<ArrayList<T>> mLoader;

    public ArrayViewHolderLoaderHelperImpl2(boolean invalidateReplacedContents) {
        mInvalidateReplacedContents = invalidateReplacedContents;
    }

    @Override
    public QMArrayViewHolderAdapter2<T> getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(QMArrayViewHolderAdapter2<T> adapter) {
        mAdapter = adapter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void updateAdapterData(ArrayList<T> data) {
        if (mAdapter == null) {
            return;
        }
        // Copied first: the adapter's own list may be the very list that was loaded again.
        ArrayList<T> items = data != null ? new ArrayList<T>(data) : new ArrayList<T>();
        if (mInvalidateReplacedContents && !holdsSameItems(items)) {
            mAdapter.invalidateContents();
        }
        mAdapter.setNotifyOnChange(false);
        // clear/addAll keep the ArrayAdapter's list and the adapter's qList the same object.
        mAdapter.clear();
        mAdapter.addAll(items);
        mAdapter.notifyDataSetChanged();
    }

    private boolean holdsSameItems(ArrayList<T> items) {
        if (items.size() != mAdapter.getCount()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != mAdapter.getItem(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void resetAdapter() {
        if (mAdapter == null) {
            return;
        }
        if (mInvalidateReplacedContents) {
            mAdapter.invalidateContents();
        }
        mAdapter.clear();
    }

    @Override
    public Loader<ArrayList<T>> getLoader() {
        return mLoader;
    }

    @Override
    public void setLoader(Loader<ArrayList<T>> loader) {
        mLoader = loader;
    }
}
