/*
 * Builds QMSnapEvent objects for the container's catalogue and runs its two queries. The full
 * active listing goes through the query builder, and the name search is raw SQL with bound
 * arguments; both sort by lower-cased name. Callers run a query, then convertToMixedObjectList
 * turns the cursor into one QMSnapEvent per row index, and the caller closes the cursor.
 */
package com.dralatix.core.data.dao;

import android.database.Cursor;

import com.dralatix.core.QMContext;
import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleManager;

import java.util.ArrayList;

/**
 * Catalogue events in table SnapEvents of the container's ConferenceDB (locale of the container).
 */
public class SnapEventDAOImpl extends SnapEventDAO {

    /**
     * This is the same name QMSnapEvent.getDbName returns, so the queries here read the database
     * the model objects belong to.
     */
    static final String DB_NAME = "ConferenceDB";

    public SnapEventDAOImpl(QMContext qmContext, QMLocaleManager localeManager, QMDatabaseManager dbManager) {
        super(qmContext, localeManager, dbManager);
    }

    @Override
    public QMSnapEvent init() {
        return new QMSnapEvent(getDbContext(), getDBManager());
    }

    @Override
    public QMSnapEvent init(Cursor cursor) {
        return new QMSnapEvent(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMSnapEvent init(Cursor cursor, int position) {
        return new QMSnapEvent(getDbContext(), getDBManager(), cursor, position);
    }

    /**
     * The active event with this app id.
     */
    @Override
    public QMSnapEvent init(String appId) {
        return new QMSnapEvent(getDbContext(), getDBManager(), appId);
    }

    @Override
    public QMSnapEvent init(long id) {
        return new QMSnapEvent(getDbContext(), getDBManager(), id);
    }

    @Override
    public Cursor getListingData() {
        return createQuery(getDbContext(), DB_NAME)
                .setSelect("*")
                .setFrom(QMSnapEvent.TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setOrderBy(QMDatabaseQuery.lowerFunction(QMSnapEvent.Name))
                .execute();
    }

    @Override
    public Cursor getSnapEventsFilterByName(String name) {
        // Only constant table and column names go into the SQL text; the search text is bound as
        // an argument. The Java literal yields ESCAPE '\' in SQL, which matches the backslash
        // escapeLike inserts.
        String sql = "SELECT * FROM " + QMSnapEvent.TABLE_NAME
                + " WHERE qmActive = ? AND " + QMDatabaseQuery.lowerFunction(QMSnapEvent.Name) + " LIKE ? ESCAPE '\\'"
                + " ORDER BY " + QMDatabaseQuery.lowerFunction(QMSnapEvent.Name);
        // A null name becomes "", giving "%%", which matches every active row. Example: " 50%_Off
        // " is trimmed to "50%_off", escaped to "50\%\_off" and wrapped as "%50\%\_off%".
        String pattern = "%" + escapeLike(name == null ? "" : name.trim().toLowerCase()) + "%";
        Cursor cursor = getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), DB_NAME)
                .rawQuery(sql, new String[]{"1", pattern});
        // The result of moveToFirst is ignored, so an empty result is returned as an empty cursor.
        cursor.moveToFirst();
        return cursor;
    }

    @Override
    public ArrayList<Object> convertToMixedObjectList(Cursor cursor) {
        ArrayList<Object> list = new ArrayList<Object>();
        if (cursor != null && !cursor.isClosed()) {
            // The row index is handed to init, so each object is built from row i. A null or
            // closed cursor gives an empty list.
            for (int i = 0; i < cursor.getCount(); i++) {
                list.add(init(cursor, i));
            }
        }
        return list;
    }

    /**
     * Makes "%", "_" and the escape character itself match literally.
     */
    static String escapeLike(String text) {
        // The backslash is doubled first; doing it later would double the backslashes just added
        // before % and _. Example: "a_b" becomes "a\_b".
        return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }
}
