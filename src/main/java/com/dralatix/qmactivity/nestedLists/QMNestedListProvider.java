package com.dralatix.qmactivity.nestedLists;

import android.widget.ListAdapter;

import com.dralatix.conference.categories.QMCategoryListProvider;
import com.dralatix.qmactivity.QMStandardListProvider;

/**
 * A list provider whose content is browsed through categories first (QMNestedListFragment).
 */
public interface QMNestedListProvider<A extends ListAdapter, D> extends QMStandardListProvider<A, D> {

    public abstract QMCategoryListProvider<A, D> getCategoryListProvider();

    public abstract boolean shouldUseNestedCategories();

    public abstract boolean shouldHideEmptyCategories();
}
