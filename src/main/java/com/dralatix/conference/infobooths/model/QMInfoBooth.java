/*
 * Typed view over an InfoBooths row that exposes getters only, each reading a named column through
 * QMObject's data mapper. InfoBoothDAOImpl uses the column-name constants for its where and order
 * clauses. The constructors pass straight to QMObject for an empty object, a cursor row
 * (optionally at a position), a string id, a long id or an existing mapper.
 */
package com.dralatix.conference.infobooths.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * One row of the InfoBooths table in ConferenceDB: an information page shown from its URL, or
 * from its stored HTML content when it has no URL.
 */
public class QMInfoBooth extends QMObject {

    public static final String TABLE_NAME = "InfoBooths";

    public static final String InfoBoothId = "infoBoothId";
    public static final String Title = "title";
    public static final String InfoBoothUrl = "infoBoothUrl";
    public static final String Content = "content";
    /**
     * First ordering key of the listing, read back as an int by getSortOrder.
     */
    public static final String SortOrder = "sortOrder";
    /**
     * The listing includes only rows whose value here is "1".
     */
    public static final String QmActive = "qmActive";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "ConferenceDB";
    }

    public QMInfoBooth(QMDBContext dbContext, QMDatabaseManager dbManager) {
        super(dbContext, dbManager);
    }

    public QMInfoBooth(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor) {
        super(dbContext, dbManager, cursor);
    }

    public QMInfoBooth(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor, int position) {
        super(dbContext, dbManager, cursor, position);
    }

    public QMInfoBooth(QMDBContext dbContext, QMDatabaseManager dbManager, String infoBoothId) {
        super(dbContext, dbManager, infoBoothId);
    }

    public QMInfoBooth(QMDBContext dbContext, QMDatabaseManager dbManager, long id) {
        super(dbContext, dbManager, id);
    }

    public QMInfoBooth(QMDBContext dbContext, QMDatabaseManager dbManager, QMDatabaseDataMapper dbMapper) {
        super(dbContext, dbManager, dbMapper);
    }

    public String getInfoBoothId() {
        return getDataMapper().getString(InfoBoothId);
    }

    public String getTitle() {
        // The row adapter shows this title, and the listing uses its lowercase form to break
        // sortOrder ties.
        return getDataMapper().getString(Title);
    }

    public String getInfoBoothUrl() {
        return getDataMapper().getString(InfoBoothUrl);
    }

    public String getContent() {
        return getDataMapper().getString(Content);
    }

    public int getSortOrder() {
        // Read as an int through the data mapper; callers get the same key the listing orders by.
        return getDataMapper().getInt(SortOrder);
    }
}
