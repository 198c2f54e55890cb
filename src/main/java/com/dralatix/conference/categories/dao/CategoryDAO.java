package com.dralatix.conference.categories.dao;

import android.database.Cursor;

import com.dralatix.conference.categories.model.QMCategoryObject;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Reads the categories of one entity (getEntityName()) and the entity rows filed under them.
 */
public abstract class CategoryDAO extends QMBaseDAO<QMCategoryObject> {

    public CategoryDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    /**
     * The entity the categories group, as stored in Categorys.entityName and
     * CategoryEntityLinks.entityName (e.g. "Exhibitors").
     */
    public abstract String getEntityName();

    /**
     * Active categories at the top level, in display order.
     */
    public abstract Cursor getRootLevelCategories();

    /**
     * Active categories nested directly in the given category; empty when there are none.
     */
    public abstract Cursor getCategoriesListWithin(String categoryId);

    /**
     * The active entity rows filed under the given category (all of them for an empty id or
     * "all"). The cursor holds the entity table's columns only.
     */
    public abstract Cursor getEntitiesListByCategory(String categoryId);
}
