/*
 * Maps one favourite row to the inherited QMObject data mapper: each getter and setter reads or
 * writes the column named by one of the four string constants. The object id and type together say
 * which item is kept, and the attendee id says whose favourite it is; the constructors only
 * forward to QMObject.
 */
package com.dralatix.conference.myfavourites.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * One row of the MyFavorites table in UserInfoDB: an object (objectType, objectId) the attendee
 * keeps in My Exhibitors or My Documents. Removal only sets qmActive to 0.
 */
public class QMMyFavorite extends QMObject {

    public static final String TABLE_NAME = "MyFavorites";

    /**
     * The accessor names differ from the column names (getMyFavouriteId reads MyFavoriteId,
     * getMyFavouriteObjectId reads ObjectId), so search by constant when renaming.
     */
    public static final String MyFavoriteId = "myFavoriteId";
    public static final String AttendeeId = "attendeeId";
    public static final String ObjectId = "objectId";
    public static final String ObjectType = "objectType";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Same database as the Messages table; only the table differs.
     */
    @Override
    public String getDbName() {
        return "UserInfoDB";
    }

    public QMMyFavorite(QMDBContext dbContext, QMDatabaseManager dbManager) {
        super(dbContext, dbManager);
    }

    public QMMyFavorite(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor) {
        super(dbContext, dbManager, cursor);
    }

    public QMMyFavorite(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor, int position) {
        super(dbContext, dbManager, cursor, position);
    }

    /**
     * Takes the favourite's own id, not the object id stored in ObjectId.
     */
    public QMMyFavorite(QMDBContext dbContext, QMDatabaseManager dbManager, String myFavoriteId) {
        super(dbContext, dbManager, myFavoriteId);
    }

    public QMMyFavorite(QMDBContext dbContext, QMDatabaseManager dbManager, long id) {
        super(dbContext, dbManager, id);
    }

    public QMMyFavorite(QMDBContext dbContext, QMDatabaseManager dbManager, QMDatabaseDataMapper dbMapper) {
        super(dbContext, dbManager, dbMapper);
    }

    /**
     * The favourite's own id (myFavoriteId).
     */
    public String getMyFavouriteId() {
        return getDataMapper().getString(MyFavoriteId);
    }

    public void setMyFavouriteId(String myFavoriteId) {
        getDataMapper().setValue(MyFavoriteId, myFavoriteId);
    }

    public String getAttendeeId() {
        return getDataMapper().getString(AttendeeId);
    }

    public void setAttendeeId(String attendeeId) {
        getDataMapper().setValue(AttendeeId, attendeeId);
    }

    /**
     * The id of the object kept as favourite (e.g. an exhibitorId).
     */
    public String getMyFavouriteObjectId() {
        return getDataMapper().getString(ObjectId);
    }

    /**
     * Set together with setObjectType, since an object id alone does not say what kind of object
     * the favourite points to.
     */
    public void setMyFavouriteObjectId(String objectId) {
        getDataMapper().setValue(ObjectId, objectId);
    }

    public String getObjectType() {
        return getDataMapper().getString(ObjectType);
    }

    public void setObjectType(String objectType) {
        getDataMapper().setValue(ObjectType, objectType);
    }
}
