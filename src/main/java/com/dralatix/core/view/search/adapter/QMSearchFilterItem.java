package com.dralatix.core.view.search.adapter;

import com.dralatix.adapter.QMCursorAdapter2;

/**
 * One entry of a search screen's filter menu: its title, the hint shown in the search field, the
 * search type handed to the list adapter and, for the universal search, the section searched and
 * its own adapter.
 */
public class QMSearchFilterItem {

    /**
     * Universal search type of items that do not belong to the universal search.
     */
    public static final int UNIVERSAL_SEARCH_TYPE_NONE = 0;

    private String title;
    private String searchHint;
    private int searchType;
    private int universalSearchType = UNIVERSAL_SEARCH_TYPE_NONE;
    private QMCursorAdapter2 adapter;

    private QMSearchFilterItem() {
    }

    public static QMSearchFilterItem buildSearchFilterItem(String title, String searchHint, int searchType) {
        return buildSearchFilterItem(title, searchHint, searchType, UNIVERSAL_SEARCH_TYPE_NONE, null);
    }

    public static QMSearchFilterItem buildSearchFilterItem(String title, String searchHint, int searchType, int universalSearchType, QMCursorAdapter2 adapter) {
        QMSearchFilterItem item = new QMSearchFilterItem();
        item.title = title;
        item.searchHint = searchHint;
        item.searchType = searchType;
        item.universalSearchType = universalSearchType;
        item.adapter = adapter;
        return item;
    }

    public String getTitle() {
        return title;
    }

    public String getSearchHint() {
        return searchHint;
    }

    public int getSearchType() {
        return searchType;
    }

    public int getUniversalSearchType() {
        return universalSearchType;
    }

    /**
     * The adapter to search with, or null to keep the screen's current adapter.
     */
    public QMCursorAdapter2 getAdapter() {
        return adapter;
    }
}
