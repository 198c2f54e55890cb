package com.dralatix.conference.categories.dao;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.dralatix.conference.categories.QMCategoryListProvider;
import com.dralatix.conference.categories.model.QMCategoryObject;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;
import com.dralatix.utility.TextUtility;


/**
 * Category queries on ConferenceDB.Categorys and CategoryEntityLinks for one entity table. A
 * subclass names the entity (table, id column, publish column, sort order).
 */
public abstract class CategoryDAOImpl extends CategoryDAO {

    protected static final String CATEGORIES_TABLE = QMCategoryObject.TABLE_NAME;
    protected static final String LINKS_TABLE = "CategoryEntityLinks";

    private final boolean shouldHideEmptyCategories;
    private final boolean shouldUseNestedCategories;

    public CategoryDAOImpl(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager,
                           boolean shouldHideEmptyCategories, boolean shouldUseNestedCategories) {
        super(qmContext, localeAccessor, dbManager);
        this.shouldHideEmptyCategories = shouldHideEmptyCategories;
        this.shouldUseNestedCategories = shouldUseNestedCategories;
    }

    /**
     * The table holding the entity rows, e.g. "Exhibitors".
     */
    public abstract String getEntityTableName();

    /**
     * The entity's object id column, matched against CategoryEntityLinks.entityId.
     */
    public abstract String getEntityIdColumnName();

    /**
     * The entity's publish column, or "" when the entity has none.
     */
    public abstract String getEntityPublishColumnName();

    /**
     * ORDER BY expressions for entity lists.
     */
    public abstract String[] getEntitySortColumns();

    @Override
    public QMCategoryObject init() {
        return new QMCategoryObject(getDbContext(), getDBManager());
    }

    @Override
    public QMCategoryObject init(Cursor cursor) {
        return new QMCategoryObject(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMCategoryObject init(Cursor cursor, int position) {
        return new QMCategoryObject(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMCategoryObject init(String categoryId) {
        return new QMCategoryObject(getDbContext(), getDBManager(), categoryId);
    }

    @Override
    public QMCategoryObject init(long _id) {
        return new QMCategoryObject(getDbContext(), getDBManager(), _id);
    }

    /**
     * All active categories of the entity, in display order.
     */
    @Override
    public Cursor getListingData() {
        return createCategoriesQuery().execute();
    }

    /**
     * With nesting, only categories without a parent are roots. With hidden empty categories,
     * only categories that hold at least one active entity row are returned.
     */
    @Override
    public Cursor getRootLevelCategories() {
        QMDatabaseQuery query = createCategoriesQuery();
        if (shouldUseNestedCategories) {
            query.setWhere("(" + CATEGORIES_TABLE + "." + QMCategoryObject.ParentCategoryId + " IS NULL OR "
                    + CATEGORIES_TABLE + "." + QMCategoryObject.ParentCategoryId + " = '')");
        }
        return query.execute();
    }

    /**
     * The child categories of the given one. Without nesting no category has children, so the
     * result is an empty cursor with the category columns.
     */
    @Override
    public Cursor getCategoriesListWithin(String categoryId) {
        if (!shouldUseNestedCategories || TextUtility.isEmpty(categoryId)
                || QMCategoryListProvider.ALL_OBJECT_ID.equals(categoryId)) {
            return new MatrixCursor(new String[]{"_id", QMCategoryObject.CategoryId, QMCategoryObject.Title,
                    QMCategoryObject.EntityName, QMCategoryObject.SortOrder, QMCategoryObject.QmActive});
        }
        return createCategoriesQuery()
                .setWhereClause(CATEGORIES_TABLE, QMCategoryObject.ParentCategoryId, categoryId)
                .execute();
    }

    @Override
    public Cursor getEntitiesListByCategory(String categoryId) {
        return getEntitiesListFilteredByConstraintAndCategory(null, categoryId);
    }

    /**
     * Active (and, where the entity has a publish column, published) entity rows filed under
     * the category that also satisfy whereClause (raw SQL, may be empty). An empty category id
     * or "all" lists the rows of every category. Only the entity table's columns are selected,
     * so _id is the entity row id.
     */
    protected Cursor getEntitiesListFilteredByConstraintAndCategory(String whereClause, String categoryId) {
        String entityTable = getEntityTableName();
        QMDatabaseQuery query = createQuery(getDbContext(), "ConferenceDB")
                .setSelect(entityTable + ".*")
                .addDistinct()
                .setFrom(entityTable);

        if (!TextUtility.isEmpty(categoryId) && !QMCategoryListProvider.ALL_OBJECT_ID.equals(categoryId)) {
            query.setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, LINKS_TABLE, "entityId", entityTable, getEntityIdColumnName())
                    .setWhereClause(LINKS_TABLE, "entityName", getEntityName())
                    .setWhereClause(LINKS_TABLE, "qmActive", "1")
                    .setWhereClause(LINKS_TABLE, "categoryId", categoryId);
        }

        query.setWhereClause(entityTable, "qmActive", "1");
        String publishColumn = getEntityPublishColumnName();
        if (!TextUtility.isEmpty(publishColumn)) {
            query.setWhereClause(entityTable, publishColumn, "1");
        }
        if (!TextUtility.isEmpty(whereClause)) {
            query.setWhere("(" + whereClause + ")");
        }
        String[] sortColumns = getEntitySortColumns();
        if (sortColumns != null && sortColumns.length > 0) {
            query.setOrderBy(sortColumns);
        }
        return query.execute();
    }

    /**
     * Active categories of this entity, in sortOrder then title order. When empty categories
     * are hidden, the categories are joined to their active links and active entity rows.
     */
    protected QMDatabaseQuery createCategoriesQuery() {
        QMDatabaseQuery query = createQuery(getDbContext(), "ConferenceDB")
                .setSelect(CATEGORIES_TABLE + ".*")
                .addDistinct()
                .setFrom(CATEGORIES_TABLE)
                .setWhereClause(CATEGORIES_TABLE, QMCategoryObject.EntityName, getEntityName())
                .setWhereClause(CATEGORIES_TABLE, QMCategoryObject.QmActive, "1");

        if (shouldHideEmptyCategories) {
            String entityTable = getEntityTableName();
            query.setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, LINKS_TABLE, "categoryId", CATEGORIES_TABLE, QMCategoryObject.CategoryId)
                    .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, entityTable, getEntityIdColumnName(), LINKS_TABLE, "entityId")
                    .setWhereClause(LINKS_TABLE, "entityName", getEntityName())
                    .setWhereClause(LINKS_TABLE, "qmActive", "1")
                    .setWhereClause(entityTable, "qmActive", "1");
            String publishColumn = getEntityPublishColumnName();
            if (!TextUtility.isEmpty(publishColumn)) {
                query.setWhereClause(entityTable, publishColumn, "1");
            }
        }
        return query.setOrderBy(CATEGORIES_TABLE + "." + QMCategoryObject.SortOrder,
                QMDatabaseQuery.lowerFunction(CATEGORIES_TABLE + "." + QMCategoryObject.Title));
    }
}
