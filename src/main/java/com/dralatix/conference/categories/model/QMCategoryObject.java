/*
 * Wraps one category row in a QMObject whose data mapper holds the column values. The getters and
 * setters read and write those values under the column constants. CategoryDAOImpl builds its
 * queries from the same constants: it filters by EntityName and QmActive, orders by SortOrder and
 * then the lower-cased Title, and matches CategoryId against CategoryEntityLinks. With nested
 * categories it also compares ParentCategoryId with a category id to find child categories, or
 * with NULL or "" to find root categories. The constructors only forward their arguments to
 * QMObject.
 */
package com.dralatix.conference.categories.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * One row of the Categorys table in ConferenceDB. A category groups rows of one entity table
 * (entityName, e.g. "Exhibitors"); the members are linked through CategoryEntityLinks.
 */
public class QMCategoryObject extends QMObject {

    /**
     * CategoryDAOImpl uses this table name as CATEGORIES_TABLE, in its FROM clause and in every
     * qualified column name.
     */
    public static final String TABLE_NAME = "Categorys";

    /**
     * Matched against CategoryEntityLinks.categoryId when empty categories are hidden, and stored
     * in the ParentCategoryId of child categories.
     */
    public static final String CategoryId = "categoryId";
    public static final String Title = "title";
    /**
     * Must equal the DAO's getEntityName(), so each category lists under exactly one entity.
     */
    public static final String EntityName = "entityName";
    /**
     * CategoryDAOImpl orders by this first and by the lower-cased title second. For example,
     * categories "beta" and "Alpha" that both have sortOrder 1 list as Alpha, then beta.
     */
    public static final String SortOrder = "sortOrder";
    /**
     * CategoryDAOImpl lists a category only when this equals "1"; it has no accessor here.
     */
    public static final String QmActive = "qmActive";
    /**
     * Category id of the enclosing category; empty or null for a root category. Read only when
     * nested categories are used.
     */
    public static final String ParentCategoryId = "parentCategoryId";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        // Must match the "ConferenceDB" name that CategoryDAOImpl passes to createQuery.
        return "ConferenceDB";
    }

    public QMCategoryObject(QMDBContext dbContext, QMDatabaseManager dbManager) {
        super(dbContext, dbManager);
    }

    public QMCategoryObject(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor) {
        super(dbContext, dbManager, cursor);
    }

    public QMCategoryObject(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor, int position) {
        super(dbContext, dbManager, cursor, position);
    }

    public QMCategoryObject(QMDBContext dbContext, QMDatabaseManager dbManager, String categoryId) {
        super(dbContext, dbManager, categoryId);
    }

    public QMCategoryObject(QMDBContext dbContext, QMDatabaseManager dbManager, long id) {
        super(dbContext, dbManager, id);
    }

    /**
     * Wraps a data mapper that already exists instead of loading a row.
     */
    public QMCategoryObject(QMDBContext dbContext, QMDatabaseManager dbManager, QMDatabaseDataMapper dbMapper) {
        super(dbContext, dbManager, dbMapper);
    }

    public String getCategoryId() {
        return getDataMapper().getString(CategoryId);
    }

    public void setCategoryId(String categoryId) {
        getDataMapper().setValue(CategoryId, categoryId);
    }

    public String getTitle() {
        return getDataMapper().getString(Title);
    }

    public void setTitle(String title) {
        getDataMapper().setValue(Title, title);
    }

    public String getEntityName() {
        return getDataMapper().getString(EntityName);
    }

    public void setEntityName(String entityName) {
        getDataMapper().setValue(EntityName, entityName);
    }

    public int getSortOrder() {
        // Read as an int, while the queries order by the column's stored value.
        return getDataMapper().getInt(SortOrder);
    }

    public void setSortOrder(int sortOrder) {
        getDataMapper().setValue(SortOrder, sortOrder);
    }

    public String getParentCategoryId() {
        // Can be null or "" for a root category. Both count as root in getRootLevelCategories().
        return getDataMapper().getString(ParentCategoryId);
    }

    public void setParentCategoryId(String parentCategoryId) {
        getDataMapper().setValue(ParentCategoryId, parentCategoryId);
    }
}
