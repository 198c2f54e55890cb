/*
 * Binds each cursor row to the category_row layout. For each row it builds a QMCategoryObject
 * through the DAO to read the title. The title view is kept in a field between bindContents() and
 * styleContents(), and styleContents() gives it the primary text style of the style sheet.
 */
package com.dralatix.conference.categories.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.categories.dao.CategoryDAO;
import com.dralatix.conference.categories.model.QMCategoryObject;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

/**
 * Lists categories by title, including the synthetic "All" row that
 * QMCategorizedComponentHelper puts on top of the root categories.
 */
public class CategoryRowCursorAdapter extends QMCursorAdapter2 {

    /**
     * Used only to turn the current cursor row into a QMCategoryObject.
     */
    protected CategoryDAO mCategoryDAO;

    /**
     * Holds the title view of the row bound most recently. styleContents() styles whatever view is
     * stored here, so it matches the row only when it runs after bindContents() for that same
     * view.
     */
    protected TextView mTitleTextView;

    public CategoryRowCursorAdapter(Context context, CategoryDAO categoryDAO, QMStyleSheet styleSheet, Cursor c, boolean allowListItemClick) {
        super(context, styleSheet, c, allowListItemClick);
        mCategoryDAO = categoryDAO;
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        // Reads the row at the cursor's current position, including the synthetic "All" row when
        // the cursor contains it.
        QMCategoryObject category = mCategoryDAO.init(cursor);
        mTitleTextView = (TextView) view.findViewById(R.id.categoryRowTitle);
        TextUtility.setText(mTitleTextView, category.getTitle());
    }

    @Override
    protected void styleContents(View view) {
        TextUtility.setTextStylePrimary(mTitleTextView, styleSheet);
    }

    @Override
    protected int getLayoutByViewType(int viewType) {
        // Every view type uses this one row layout.
        return R.layout.category_row;
    }
}
