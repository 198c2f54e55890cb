/*
 * Models one stored session check-in row in the MySessionCheckIns table of the user database.
 * Values live in the inherited data mapper, and each getter and setter reads or writes one column
 * by its name constant. The constructors pass a cursor, a cursor and position, an id, a row id or
 * a mapper to the base object, which loads or wraps the row. Server JSON is copied in through
 * setWithJSONObject before the caller saves the row.
 */
package com.dralatix.conference.sessioncheckin.model;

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

public class QMMySessionCheckIn extends QMObject {

    @Override
	public String getTableName() {
		return TABLE_NAME;
	}

    @Override
	public String getDbName() {
		return "UserInfoDB";
	}

    public static final String TABLE_NAME = "MySessionCheckIns";

    /**
     * These constants are the column names, each marked as a string column. The accessors below
     * address the mapper by them.
     */
    @QMTestColumn(type = String.class)
    public static final String MySessionCheckInId = "mySessionCheckInId";
    @QMTestColumn(type = String.class)
    public static final String EventId = "eventId";
    @QMTestColumn(type = String.class)
    public static final String AttendeeId = "attendeeId";
    @QMTestColumn(type = String.class)
    public static final String Note = "note";

    public QMMySessionCheckIn(QMDBContext dbContext, QMDatabaseManager databaseManager) {
        super(dbContext, databaseManager);
    }

    public QMMySessionCheckIn(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor) {
        super(dbContext, databaseManager, cursor);
    }

    public QMMySessionCheckIn(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor, int position) {
        super(dbContext, databaseManager, cursor, position);
    }

    /**
     * The string is passed to the base object as its id; MySessionCheckInDAOImpl.init(String id)
     * calls this constructor.
     */
    public QMMySessionCheckIn(QMDBContext dbContext, QMDatabaseManager databaseManager, String eventId) {
        super(dbContext, databaseManager, eventId);
    }

    public QMMySessionCheckIn(QMDBContext dbContext, QMDatabaseManager databaseManager, long rowId) {
        super(dbContext, databaseManager, rowId);
    }

    public QMMySessionCheckIn(QMDBContext dbContext, QMDatabaseManager databaseManager, QMDatabaseDataMapper databaseDataMapper) {
        super(dbContext, databaseManager, databaseDataMapper);
    }

	@Override
	public void setWithJSONObject(JSONObject json) throws UnknownTableColumnException {
		try {
			setMySessionCheckInId(json.getString("sessionCheckInId"));
			setEventObjectId(json.getString("eventId"));
			setAttendeeId(json.getString("attendeeId"));
			setIsActive(json.getString("qmActive").equalsIgnoreCase("1"));
		} catch (JSONException e) {
			QL.with(mDBContext, this).e(e.getMessage());
		}
	}

    public String getMySessionCheckInId() {
        return getDataMapper().getString(MySessionCheckInId);
    }
    public void setMySessionCheckInId(String mySessionCheckInId) {
        getDataMapper().setValue(MySessionCheckInId, mySessionCheckInId);
    }

    /**
     * The eventId column is filled from the JSON eventId key during sync. The DAO lookups and the
     * Events join match on this column.
     */
    public String getEventObjectId() {
        return getDataMapper().getString(EventId);
    }
    public void setEventObjectId(String objectId) {
        getDataMapper().setValue(EventId, objectId);
    }

    public String getAttendeeId() {
        return getDataMapper().getString(AttendeeId);
    }
    public void setAttendeeId(String attendeeId) {
        getDataMapper().setValue(AttendeeId, attendeeId);
    }

    public String getNote() {
        return getDataMapper().getString(Note);
    }
    public void setNote(String note) {
        getDataMapper().setValue(Note, note);
    }
}
