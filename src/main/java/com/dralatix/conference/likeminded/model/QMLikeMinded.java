/*
 * Maps one row of the LikeMindeds table in ConferenceDB onto QMObject, with column-name constants
 * and read-only getters that go through the base class's data mapper. LikeMindedDAOImpl creates it
 * through its init overloads, and the network helper walks the active sets with init(cursor,
 * position) to collect their ids.
 */
package com.dralatix.conference.likeminded.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.QMTestColumn;

/**
 * One set of interests the user can pick from (ConferenceDB.LikeMindeds), e.g. "Topics".
 */
public class QMLikeMinded extends QMObject {

    public static final String TABLE_NAME = "LikeMindeds";

    @QMTestColumn(type = String.class)
    public static final String LikeMindedId = "likeMindedId";
    @QMTestColumn(type = String.class)
    public static final String Name = "name";
    @QMTestColumn(type = String.class)
    public static final String Description = "description";
    /**
     * SortOrder has no getter here; getListingData orders the sets by this column.
     */
    @QMTestColumn(type = Integer.class)
    public static final String SortOrder = "sortOrder";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "ConferenceDB";
    }

    /**
     * Each constructor forwards unchanged to the QMObject constructor with the same arguments, so
     * loading and mapping are left to the base class.
     */
    public QMLikeMinded(QMDBContext dbContext, QMDatabaseManager databaseManager) {
        super(dbContext, databaseManager);
    }

    public QMLikeMinded(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor) {
        super(dbContext, databaseManager, cursor);
    }

    public QMLikeMinded(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor, int position) {
        super(dbContext, databaseManager, cursor, position);
    }

    public QMLikeMinded(QMDBContext dbContext, QMDatabaseManager databaseManager, String objectId) {
        super(dbContext, databaseManager, objectId);
    }

    public QMLikeMinded(QMDBContext dbContext, QMDatabaseManager databaseManager, long rowId) {
        super(dbContext, databaseManager, rowId);
    }

    public QMLikeMinded(QMDBContext dbContext, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(dbContext, databaseManager, dataMapper);
    }

    public String getLikeMindedId() {
        // This is the id that Interests and MyInterests rows carry as likeMindedId to name their
        // set.
        return getDataMapper().getString(LikeMindedId);
    }

    public String getName() {
        return getDataMapper().getString(Name);
    }

    public String getDescription() {
        return getDataMapper().getString(Description);
    }
}
