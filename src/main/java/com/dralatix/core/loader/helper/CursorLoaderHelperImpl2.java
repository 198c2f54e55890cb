/*
 * Connects a cursor list's loader to its QMCursorBaseAdapter2: each newly loaded cursor goes to
 * the adapter through changeCursor, and a loader reset passes null so the adapter lets go of its
 * cursor. The helper only holds the adapter and loader that its owner sets.
 */
package com.dralatix.core.loader.helper;

import android.database.Cursor;
import android.support.v4.content.Loader;

import com.dralatix.adapter.QMCursorBaseAdapter2;

/**
 * Loader helper for cursor lists. A new cursor replaces the adapter's cursor, and the old one is
 * closed by the adapter (changeCursor).
 */
@SuppressWarnings("rawtypes")
public class CursorLoaderHelperImpl2 implements LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> {

    private QMCursorBaseAdapter2 mAdapter;
    private Loader<Cursor> mLoader;

    public CursorLoaderHelperImpl2() {
    }

    @Override
    public QMCursorBaseAdapter2 getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(QMCursorBaseAdapter2 adapter) {
        mAdapter = adapter;
    }

    @Override
    public void updateAdapterData(Cursor data) {
        // A result that arrives before setAdapter is neither stored nor shown later.
        if (mAdapter != null) {
            mAdapter.changeCursor(data);
        }
    }

    @Override
    public void resetAdapter() {
        if (mAdapter != null) {
            // Null removes the current cursor from the adapter.
            mAdapter.changeCursor(null);
        }
    }

    @Override
    public Loader<Cursor> getLoader() {
        return mLoader;
    }

    @Override
    public void setLoader(Loader<Cursor> loader) {
        mLoader = loader;
    }
}
