package com.dralatix.qmactivity.nestedLists;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.categories.QMCategoryListProvider;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMStickyListLoaderFragment;

/**
 * Category level of a categorized component list. Without an "ID" argument it shows the root
 * categories (with the "All" row); with the row id of a category it shows that category's
 * subcategories, or its items when it has none. A tap opens what the component's
 * getOnListItemClickedIntent returns: the next category level, the full list for "All", or an
 * item's detail.
 */
public class QMNestedListFragment extends QMStickyListLoaderFragment<QMCursorBaseAdapter2, Cursor> {

    protected QMNestedListProvider<QMCursorBaseAdapter2, Cursor> mNestedListProvider;
    protected QMCategoryListProvider<QMCursorBaseAdapter2, Cursor> mCategoryListProvider;
    protected String mCategoryId = "";
    protected Cursor mData;

    public QMNestedListFragment() {
        super();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        // The provider must be set before super.initData, which asks getLoaderHelper for the
        // provider's loader helper. qmComponent is already known here (QMFragment resolves it
        // before initData).
        mNestedListProvider = (QMNestedListProvider<QMCursorBaseAdapter2, Cursor>) qmComponent.getListFragmentInterface();
        mCategoryListProvider = mNestedListProvider.getCategoryListProvider();

        Bundle args = getArguments();
        if (args != null && args.containsKey("ID")) {
            mCategoryId = mCategoryListProvider.getCategoryIdFrom(args.getLong("ID"));
        } else {
            mCategoryId = "";
        }
        // Searches started from this level are scoped to the category shown.
        mCategoryListProvider.setCurrentCategory(mCategoryId);

        super.initData();
    }

    @Override
    protected boolean providesOptionsMenu() {
        return mNestedListProvider != null
                ? mNestedListProvider.providesOptionsMenu()
                : super.providesOptionsMenu();
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
        return mNestedListProvider.getLoaderHelper();
    }

    /**
     * Runs on the loader thread.
     */
    @Override
    public Cursor getLoaderContents() {
        mData = mCategoryListProvider.getCategoriesListData(mContext, mCategoryId);
        return mData;
    }

    @Override
    protected QMCursorBaseAdapter2 createListAdapter(Cursor data) {
        // A category without sub-categories lists its entities: those rows take the entity's adapter.
        if (mCategoryListProvider.isContent(data)) {
            return mNestedListProvider.getListAdapter(mContext, data);
        }
        return mCategoryListProvider.getCategoriesListAdapter(mContext, data);
    }

    @Override
    protected void onLoaderFinish(Cursor data) {
        setListAdapter(
                mLoaderHelper.getAdapter(),
                mNestedListProvider.getPlaceholderResourceId(),
                mNestedListProvider.getPlaceholderDrawable(mContext),
                mNestedListProvider.getListTitle(mContext),
                mNestedListProvider.getListHeaderMessage(mContext));
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The provider tells category rows from content rows by the cursor's columns, so
                // it gets the list's cursor moved to the tapped row.
                Cursor clicked = mData;
                QMCursorBaseAdapter2 adapter = mLoaderHelper.getAdapter();
                if (adapter != null && adapter.getCursor() != null) {
                    clicked = adapter.getCursor();
                }
                if (clicked != null) {
                    clicked.moveToPosition(position);
                }
                Intent intent = mNestedListProvider.getOnListItemClickedIntent(mContext, position, id, clicked);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mNestedListProvider.getOnCreateOptionsMenu(menu, inflater, mData);
        updateOptionsMenuTitle(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mNestedListProvider.getOnOptionsItemSelected(mContext, item, mData);
    }

    @Override
    public boolean shouldReportFragmentIsActiveAnalytics() {
        return true;
    }
}
