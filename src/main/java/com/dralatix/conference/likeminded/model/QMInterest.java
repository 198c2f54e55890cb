/*
 * Maps one row of the Interests table in ConferenceDB onto QMObject. The constants name its
 * columns, getTableName and getDbName tell the base class where the row lives, and the getters
 * read column values through the base class's data mapper. LikeMindedDAOImpl builds it from a
 * cursor or a row id.
 */
package com.dralatix.conference.likeminded.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.QMTestColumn;

/**
 * One interest of a like-minded set (ConferenceDB.Interests); likeMindedId names its set.
 */
public class QMInterest extends QMObject {

    public static final String TABLE_NAME = "Interests";

    /**
     * Each QMTestColumn annotation records the Java type of the column named by the constant under
     * it.
     */
    @QMTestColumn(type = String.class)
    public static final String InterestId = "interestId";
    @QMTestColumn(type = String.class)
    public static final String Name = "name";
    @QMTestColumn(type = String.class)
    public static final String LikeMindedId = "likeMindedId";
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
     * The six constructors only forward to the matching QMObject constructor. They differ in what
     * they are given: nothing, a cursor, a cursor and position, an object id, a row id or a data
     * mapper.
     */
    public QMInterest(QMDBContext dbContext, QMDatabaseManager databaseManager) {
        super(dbContext, databaseManager);
    }

    public QMInterest(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor) {
        super(dbContext, databaseManager, cursor);
    }

    public QMInterest(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor, int position) {
        super(dbContext, databaseManager, cursor, position);
    }

    public QMInterest(QMDBContext dbContext, QMDatabaseManager databaseManager, String objectId) {
        super(dbContext, databaseManager, objectId);
    }

    public QMInterest(QMDBContext dbContext, QMDatabaseManager databaseManager, long rowId) {
        super(dbContext, databaseManager, rowId);
    }

    public QMInterest(QMDBContext dbContext, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(dbContext, databaseManager, dataMapper);
    }

    /**
     * The interest id (interestId column).
     */
    public String getInterestsId() {
        // Reads the InterestId column; createMyLikeMindedInterest copies this value into the
        // pick's interestId.
        return getDataMapper().getString(InterestId);
    }

    public String getName() {
        return getDataMapper().getString(Name);
    }

    public String getLikeMindedId() {
        return getDataMapper().getString(LikeMindedId);
    }
}
