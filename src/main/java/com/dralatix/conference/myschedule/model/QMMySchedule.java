package com.dralatix.conference.myschedule.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.QMTestColumn;
import com.dralatix.core.database.UnknownTableColumnException;
import com.dralatix.core.tools.log.QL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of an attendee's schedule, a row of UserInfoDB.MySchedules. objectId holds the id of
 * the scheduled object (Events.eventId or Meetings.meetingId) and objectType says which
 * (EventDAO/MeetingDAO getObjectTypeName). date is the yyyy-MM-dd day of the object, used to group
 * the schedule by day. userAdded is 1 for entries the user added and 0 for entries pushed by the
 * organiser.
 */
public class QMMySchedule extends QMObject {

    public static final String TABLE_NAME = "MySchedules";

    @QMTestColumn(type = String.class)
    public static final String MyScheduleId = "myScheduleId";
    @QMTestColumn(type = String.class)
    public static final String ObjectId = "objectId";
    @QMTestColumn(type = String.class)
    public static final String ObjectType = "objectType";
    @QMTestColumn(type = String.class)
    public static final String AttendeeId = "attendeeId";
    @QMTestColumn(defaultStringValue = "1", type = Integer.class)
    public static final String UserAdded = "userAdded";
    @QMTestColumn(type = String.class)
    public static final String Date = "date";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "UserInfoDB";
    }

    public QMMySchedule(QMDBContext dbContext, QMDatabaseManager databaseManager) {
        super(dbContext, databaseManager);
    }

    public QMMySchedule(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor) {
        super(dbContext, databaseManager, cursor);
    }

    public QMMySchedule(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor, int position) {
        super(dbContext, databaseManager, cursor, position);
    }

    public QMMySchedule(QMDBContext dbContext, QMDatabaseManager databaseManager, String myScheduleId) {
        super(dbContext, databaseManager, myScheduleId);
    }

    public QMMySchedule(QMDBContext dbContext, QMDatabaseManager databaseManager, long rowId) {
        super(dbContext, databaseManager, rowId);
    }

    public QMMySchedule(QMDBContext dbContext, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(dbContext, databaseManager, dataMapper);
    }

    /**
     * Server rows carry the column names as keys. myScheduleId, objectId, objectType and
     * attendeeId are required (a missing one is logged and stops the copy); userAdded and date are
     * optional; qmActive "1" means active.
     */
    @Override
    public void setWithJSONObject(JSONObject json) throws UnknownTableColumnException {
        try {
            setMyScheduleId(json.getString(MyScheduleId));
            setMyScheduleObjectId(json.getString(ObjectId));
            setObjectType(json.getString(ObjectType));
            setAttendeeId(json.getString(AttendeeId));
            if (json.has(UserAdded)) {
                setUserAdded(json.optInt(UserAdded, 1));
            }
            if (json.has(Date)) {
                setDate(json.optString(Date, ""));
            }
            setIsActive("1".equals(json.optString("qmActive", "1")));
        } catch (JSONException e) {
            QL.with(mDBContext, this).e(e.getMessage());
        }
    }

    public String getMyScheduleId() {
        return getDataMapper().getString(MyScheduleId);
    }

    public void setMyScheduleId(String myScheduleId) {
        getDataMapper().setValue(MyScheduleId, myScheduleId);
    }

    /**
     * The id of the scheduled object (objectId column); empty when the entry does not exist.
     */
    public String getMyScheduleObjectId() {
        return getDataMapper().getString(ObjectId);
    }

    public void setMyScheduleObjectId(String objectId) {
        getDataMapper().setValue(ObjectId, objectId);
    }

    public String getObjectType() {
        return getDataMapper().getString(ObjectType);
    }

    public void setObjectType(String objectType) {
        getDataMapper().setValue(ObjectType, objectType);
    }

    public String getAttendeeId() {
        return getDataMapper().getString(AttendeeId);
    }

    public void setAttendeeId(String attendeeId) {
        getDataMapper().setValue(AttendeeId, attendeeId);
    }

    public int getUserAdded() {
        return getDataMapper().getInt(UserAdded);
    }

    public void setUserAdded(int userAdded) {
        getDataMapper().setValue(UserAdded, userAdded);
    }

    public String getDate() {
        return getDataMapper().getString(Date);
    }

    public void setDate(String date) {
        getDataMapper().setValue(Date, date);
    }
}
