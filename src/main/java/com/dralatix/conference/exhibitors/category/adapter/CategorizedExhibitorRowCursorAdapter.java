/*
 * Narrows exhibitor search to a single category. Without a category id, it runs the parent
 * adapter's search unchanged. With one, an installed FilterQueryProvider still takes priority.
 * Otherwise the search type picks a column, and ExhibitorCategoryDAOImpl runs a LIKE query limited
 * to the category, with the row count reported to observers before the cursor is returned.
 */
package com.dralatix.conference.exhibitors.category.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.widget.FilterQueryProvider;

import com.dralatix.conference.exhibitors.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.conference.exhibitors.category.dao.ExhibitorCategoryDAOImpl;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

/**
 * Exhibitor row adapter whose search results are limited to the current category,
 * if one is set.
 */
public class CategorizedExhibitorRowCursorAdapter extends ExhibitorRowCursorAdapter {

    /**
     * Set once in the constructor, and an empty value means search is not limited to any category.
     */
    private String currentCategoryId;

    private ExhibitorCategoryDAOImpl categoryDAO;

    public CategorizedExhibitorRowCursorAdapter(Context context, ExhibitorDAO exhibitorDAO, ExhibitorCategoryDAOImpl categoryDAO, QPicQMContext qPicContext, QMStyleSheet styleSheet, Cursor cursor, int layout, int listFilterOptions, boolean allowItemClick, String currentCategoryId, Drawable placeholderDrawable) {
        super(context, exhibitorDAO, qPicContext, styleSheet, cursor, allowItemClick, placeholderDrawable);
        this.currentCategoryId = currentCategoryId;
        this.categoryDAO = categoryDAO;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Without a category id, this adapter behaves exactly like its parent.
        if(TextUtility.isEmpty(currentCategoryId)){
            return runQueryOnBackgroundThreadOfParent(constraint);
        }

        Cursor cursor;
        // A custom filter provider overrides the category query, and its row count is not reported
        // from this method.
        FilterQueryProvider filter = getFilterQueryProvider();

        if (filter != null){
            return filter.runQuery(constraint);
        }

        // Search types: 0 = company name, 1 = country, 3 = booth number
        switch(getSearchType()){
            case 0:
                // constraint must be non-null here, since toString is called on it directly.
                cursor =  categoryDAO.getExhibitorsByFilterAndCategory("company", constraint.toString(), currentCategoryId);
                break;
            case 1:
                cursor = categoryDAO.getExhibitorsByFilterAndCategory("country", constraint.toString(), currentCategoryId);
                break;
            case 3:
                cursor = categoryDAO.getExhibitorsByFilterAndCategory("boothNumber", constraint.toString(), currentCategoryId);
                break;
            default:
                // Any other search type, including 2, falls back to searching by company name.
                cursor = categoryDAO.getExhibitorsByFilterAndCategory("company", constraint.toString(), currentCategoryId);
                break;
        }
        // Observers learn the number of matching rows before the filter receives the cursor.
        notifyRowCountToObserver(cursor.getCount());
        return cursor;
    }

    /**
     * Lets the override above reach the parent's search without repeating the call.
     */
    protected Cursor runQueryOnBackgroundThreadOfParent(CharSequence constraint) {
        return super.runQueryOnBackgroundThread(constraint);
    }
}
