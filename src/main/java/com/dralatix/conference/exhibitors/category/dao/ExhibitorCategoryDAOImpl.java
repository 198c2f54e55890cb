/*
 * Connects the generic category DAO to exhibitors by supplying the Exhibitors table, the
 * exhibitorId key column and a case-insensitive company sort. It also adds a LIKE search on any
 * exhibitor column, limited to one category through the inherited filtered-list query.
 */
package com.dralatix.conference.exhibitors.category.dao;

import android.database.Cursor;

import com.dralatix.conference.categories.dao.CategoryDAOImpl;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public class ExhibitorCategoryDAOImpl extends CategoryDAOImpl {

    /**
     * The entity name and the table name share this one value.
     */
    protected static final String ExhibitorsEntityName = "Exhibitors";

    public ExhibitorCategoryDAOImpl(QMContext qpContext,
                                    QMLocaleAccessor qpLocaleAccessor, QMDatabaseManager qmDatabaseManager, boolean shouldHideEmptyCategories, boolean shouldUseNestedCategories) {
        super(qpContext, qpLocaleAccessor, qmDatabaseManager, shouldHideEmptyCategories, shouldUseNestedCategories);
    }

    @Override
    public String getEntityName() {
        return ExhibitorsEntityName;
    }

    @Override
    public String getEntityTableName() {
        return ExhibitorsEntityName;
    }

    @Override
    public String getEntityIdColumnName() {
        return "exhibitorId";
    }

    @Override
    public String getEntityPublishColumnName() {
        return "";
    }

    @Override
    public String[] getEntitySortColumns() {
        // The sort column is qualified with the table name and lowercased, so "acme" and "Acme"
        // sort together.
        return new String[]{QMDatabaseQuery.lowerFunction(ExhibitorsEntityName + ".company")};
    }


    public Cursor getExhibitorsByFilterAndCategory(String filter, String constraint, String categoryId) {
        // Escape single quotes so the constraint stays inside the SQL string literal
        String escapedConstraint = constraint == null ? null : constraint.replace("'", "''");
        // filter is inserted as a raw column name, so callers pass a name such as "country". For
        // example, constraint "O'Neil" gives Exhibitors.country like '%O''Neil%'. A null
        // constraint is formatted as the text null.
        String whereClause = String.format(ExhibitorsEntityName + "." + filter + " like '%%%s%%' ", escapedConstraint);
        return getEntitiesListFilteredByConstraintAndCategory(whereClause, categoryId);
    }
}
