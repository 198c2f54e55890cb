/*
 * Each init overload wraps the matching QMInfoBooth constructor with this DAO's database context
 * and manager. getListingData builds the listing query with QMBaseDAO's query builder.
 */
package com.dralatix.conference.infobooths.dao;

import android.database.Cursor;

import com.dralatix.conference.infobooths.model.QMInfoBooth;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;


/**
 * Info booth queries against the InfoBooths table in ConferenceDB.
 */
public class InfoBoothDAOImpl extends InfoBoothDAO {

    public InfoBoothDAOImpl(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    @Override
    public QMInfoBooth init() {
        return new QMInfoBooth(getDbContext(), getDBManager());
    }

    @Override
    public QMInfoBooth init(Cursor cursor) {
        // Reads the cursor's current row; the caller positions the cursor first.
        return new QMInfoBooth(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMInfoBooth init(Cursor cursor, int position) {
        return new QMInfoBooth(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMInfoBooth init(String infoBoothId) {
        return new QMInfoBooth(getDbContext(), getDBManager(), infoBoothId);
    }

    @Override
    public QMInfoBooth init(long _id) {
        return new QMInfoBooth(getDbContext(), getDBManager(), _id);
    }

    /**
     * Active booths by sortOrder, then title ignoring case.
     */
    @Override
    public Cursor getListingData() {
        // Rows whose qmActive is not "1" are left out. Ties in sortOrder are broken on
        // lower(title), so "apple" comes before "Banana", where a case-sensitive order would put
        // "Banana" first.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom(QMInfoBooth.TABLE_NAME)
                .setWhereClause(QMInfoBooth.QmActive, "1")
                .setOrderBy(QMInfoBooth.SortOrder, QMDatabaseQuery.lowerFunction(QMInfoBooth.Title))
                .execute();
    }
}
