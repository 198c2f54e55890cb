/*
 * Maps one row of the GameActivitys table in ConferenceDB to typed getters and setters. Each
 * accessor reads or writes its column through the data mapper of the base QMObject, using the
 * column name constants below. The constructors pass their arguments straight on. They decide
 * whether the object starts empty or from a cursor, a cursor position, an object id, a row id or a
 * given mapper.
 */
package com.dralatix.conference.gamification.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * A way to earn game points, in the GameActivitys table of ConferenceDB. The activity type holds
 * the name of a GamificationNetworkHelper.GAME_ACTIVITY_TYPES constant, such as checkCode for
 * QR codes and PINs.
 */
public class QMGameActivity extends QMObject {
    public static final String TABLE_NAME = "GameActivitys";

    // DB Column
    public static final String GameActivityId = "gameActivityId";
    /**
     * GameCenterDAOImpl.initGameActivity matches this column against the requested activity type.
     */
    public static final String ActivityType = "activityType";
    public static final String Title = "title";
    public static final String Points = "points";
    /**
     * Holds 1 or 0; the DAO filters on qmActive equal to 1 when only active activities are wanted.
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

    /**
     * Starts without a row; GameCenterDAOImpl returns this form when no activity matches.
     */
    public QMGameActivity(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMGameActivity(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMGameActivity(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int position) {
        super(context, databaseManager, c, position);
    }

    public QMGameActivity(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    /**
     * GameCenterDAOImpl uses this form with the _id that findFirstId found.
     */
    public QMGameActivity(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    public QMGameActivity(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    public String getGameActivityId() {
        return getDataMapper().getString(GameActivityId);
    }

    public void setGameActivityId(String value) {
        getDataMapper().setValue(GameActivityId, value);
    }

    public String getActivityType() {
        return getDataMapper().getString(ActivityType);
    }

    public void setActivityType(String value) {
        getDataMapper().setValue(ActivityType, value);
    }

    public String getTitle() {
        return getDataMapper().getString(Title);
    }

    public void setTitle(String value) {
        getDataMapper().setValue(Title, value);
    }

    /**
     * Points are written as an Integer and read back through getInt.
     */
    public int getPoints() {
        return getDataMapper().getInt(Points);
    }

    public void setPoints(int value) {
        getDataMapper().setValue(Points, Integer.valueOf(value));
    }

    public boolean getQmActive() {
        return getDataMapper().getBoolean(QmActive);
    }

    /**
     * Writes 1 or 0, the same values the DAO queries compare qmActive against.
     */
    public void setQmActive(boolean value) {
        getDataMapper().setValue(QmActive, value ? "1" : "0");
    }
}
