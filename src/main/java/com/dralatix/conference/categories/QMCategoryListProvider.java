package com.dralatix.conference.categories;

import android.content.Context;
import android.widget.ListAdapter;

/**
 * A is the list adapter type and T the data type it is fed; QMCategorizedComponentHelper uses a
 * Cursor. ALL_ID and ALL_OBJECT_ID mark the synthetic "All" row by its row id and its category id.
 * Implementations must treat them as "no category" rather than looking them up.
 */
public interface QMCategoryListProvider<A extends ListAdapter, T > extends QMCategoryIntentProvider {
    /** Used to set the main view. */
    static final String ALL_OBJECT_ID = "all";
    /** The all ID. */
    static final long ALL_ID = -100l;
    
    /**
     * Returns true if the category list needs an "All" button.
     */
    public boolean needsAllButton();
    /**
     * Sets the category used to scope searches.
     */
    public void setCurrentCategory(String currentCategoryId);
    /**
     * Returns the category ID for the given row ID.
     * 
     * @return The category ID.
     */
    public String getCategoryIdFrom(long id);
    /**
     * Queries the database for:
     * <pre>
     * - root level categories if the category ID is empty
     * - nested categories or content of the category if not empty
     * </pre>
     * @param context The context to set on the cursor
     * @param categoryId The ID of the category, or empty
     * @return The cursor from the database
     */
    public T getCategoriesListData(Context context, String categoryId);
    /**
     * Provides the adapter for use in a list given data from {@link #getCategoriesListData(Context, String)}.
     * 
     * @param context The context to set on the adapter
     * @param data The data cursor
     * @return The adapter for use in visual controls
     */
    public A getCategoriesListAdapter(Context context, T data);
    /**
     * Checks the cursor given for the existence of Category-related information.
     */
    public boolean isCategory(T data);
    /**
     * Checks the cursor given for the existence of entity-of-Interest-related information.
     */
    public boolean isContent(T data);
}
