/*
 * Maps one attendee's pick of an interest, a row of MyInterests in UserInfoDB, onto QMObject, with
 * getters and setters that read and write columns through the base class's data mapper.
 * LikeMindedDAOImpl and LikeMindedNetworkHelperImpl load a pick by attendee and interest, set its
 * fields, and then save it, return it for saving or deactivate it through the base class.
 */
package com.dralatix.conference.likeminded.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.QMTestColumn;

/**
 * An interest picked by an attendee (UserInfoDB.MyInterests); qmActive 0 once unpicked.
 */
public class QMMyInterest extends QMObject {

    public static final String TABLE_NAME = "MyInterests";

    /**
     * Both shown builders set this id to attendeeId + "_" + interestId, so one attendee's pick of
     * one interest gets the same id on either path.
     */
    @QMTestColumn(type = String.class)
    public static final String MyInterestId = "myInterestId";
    @QMTestColumn(type = String.class)
    public static final String InterestId = "interestId";
    @QMTestColumn(type = String.class)
    public static final String AttendeeId = "attendeeId";
    /**
     * The set id is stored on the pick as well as on the interest, which lets
     * getMyInterestListingData filter a set's picks in UserInfoDB without reading ConferenceDB.
     */
    @QMTestColumn(type = String.class)
    public static final String LikeMindedId = "likeMindedId";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        // Picks live in UserInfoDB, while interests and sets live in ConferenceDB, so every DAO
        // query for picks names UserInfoDB.
        return "UserInfoDB";
    }

    public QMMyInterest(QMDBContext dbContext, QMDatabaseManager databaseManager) {
        super(dbContext, databaseManager);
    }

    public QMMyInterest(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor) {
        super(dbContext, databaseManager, cursor);
    }

    public QMMyInterest(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor, int position) {
        super(dbContext, databaseManager, cursor, position);
    }

    public QMMyInterest(QMDBContext dbContext, QMDatabaseManager databaseManager, String objectId) {
        super(dbContext, databaseManager, objectId);
    }

    public QMMyInterest(QMDBContext dbContext, QMDatabaseManager databaseManager, long rowId) {
        super(dbContext, databaseManager, rowId);
    }

    public QMMyInterest(QMDBContext dbContext, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(dbContext, databaseManager, dataMapper);
    }

    public String getMyInterestId() {
        return getDataMapper().getString(MyInterestId);
    }

    public void setMyInterestId(String myInterestId) {
        getDataMapper().setValue(MyInterestId, myInterestId);
    }

    public String getInterestId() {
        return getDataMapper().getString(InterestId);
    }

    public void setInterestId(String interestId) {
        getDataMapper().setValue(InterestId, interestId);
    }

    public String getAttendeeId() {
        return getDataMapper().getString(AttendeeId);
    }

    public void setAttendeeId(String attendeeId) {
        getDataMapper().setValue(AttendeeId, attendeeId);
    }

    public String getLikeMindedId() {
        return getDataMapper().getString(LikeMindedId);
    }

    public void setLikeMindedId(String likeMindedId) {
        // Both writers overwrite this on every update; the network helper writes the stored value
        // back when the server sends none.
        getDataMapper().setValue(LikeMindedId, likeMindedId);
    }
}
