/*
 * Maps one Events row to typed getters and setters, each reading or writing its column through the
 * data mapper by the column-name constant. The constants marked QMTestColumn name the table's
 * columns and their types; MyScheduleId is unmarked because it comes from a join. The constructors
 * pass through to QMObject to build an empty record, wrap a cursor row (current or at a given
 * position), load by string id or numeric row id, or wrap an existing mapper. getTableName and
 * getDbName tell the base class where the row lives.
 */
package com.dralatix.conference.events.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.QMTestColumn;

/**
 * One row of the Events table in ConferenceDB. eventDate is stored as "yyyy-MM-dd" and the start
 * and end times as zero-padded "HH:mm:ss", because the event queries compare them as text.
 */
public class QMEvent extends QMObject {

    public static final String TABLE_NAME = "Events";

    @QMTestColumn(type = String.class)
    public static final String EventId = "eventId";
    @QMTestColumn(type = String.class)
    public static final String Title = "title";
    @QMTestColumn(type = String.class)
    public static final String Description = "description";
    @QMTestColumn(type = String.class)
    public static final String Location = "location";
    @QMTestColumn(type = String.class)
    public static final String EventDate = "eventDate";
    @QMTestColumn(type = String.class)
    public static final String StartTime = "startTime";
    @QMTestColumn(type = String.class)
    public static final String EndTime = "endTime";
    @QMTestColumn(type = Integer.class)
    public static final String SortOrder = "sortOrder";
    /**
     * Declared as a Boolean column with the string default "false"; getAllowSessionQA reads it
     * through the mapper's boolean conversion.
     */
    @QMTestColumn(defaultStringValue = "false", type = Boolean.class)
    public static final String AllowSessionQA = "allowSessionQA";
    @QMTestColumn(type = String.class)
    public static final String CheckInCode = "checkInCode";

    /**
     * Not a column of Events: the event listings join UserInfoDB.MySchedules and select its
     * myScheduleId, which is empty for events the user has not scheduled.
     */
    public static final String MyScheduleId = "myScheduleId";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        // Events live in ConferenceDB while myScheduleId comes from UserInfoDB, so the two meet
        // only in a joined listing query.
        return "ConferenceDB";
    }

    public QMEvent(QMDBContext dbContext, QMDatabaseManager databaseManager) {
        super(dbContext, databaseManager);
    }

    public QMEvent(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor) {
        super(dbContext, databaseManager, cursor);
    }

    public QMEvent(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor, int position) {
        super(dbContext, databaseManager, cursor, position);
    }

    /**
     * Looks the record up by its string id rather than by the numeric row id.
     */
    public QMEvent(QMDBContext dbContext, QMDatabaseManager databaseManager, String eventId) {
        super(dbContext, databaseManager, eventId);
    }

    /**
     * Looks the record up by its numeric row id.
     */
    public QMEvent(QMDBContext dbContext, QMDatabaseManager databaseManager, long rowId) {
        super(dbContext, databaseManager, rowId);
    }

    /**
     * Wraps a data mapper that already holds the values.
     */
    public QMEvent(QMDBContext dbContext, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(dbContext, databaseManager, dataMapper);
    }

    public String getEventId() {
        return getDataMapper().getString(EventId);
    }

    public void setEventId(String eventId) {
        getDataMapper().setValue(EventId, eventId);
    }

    public String getTitle() {
        return getDataMapper().getString(Title);
    }

    public void setTitle(String title) {
        getDataMapper().setValue(Title, title);
    }

    public String getDescription() {
        return getDataMapper().getString(Description);
    }

    public void setDescription(String description) {
        getDataMapper().setValue(Description, description);
    }

    public String getLocation() {
        return getDataMapper().getString(Location);
    }

    public void setLocation(String location) {
        getDataMapper().setValue(Location, location);
    }

    public String getEventDate() {
        return getDataMapper().getString(EventDate);
    }

    public void setEventDate(String eventDate) {
        getDataMapper().setValue(EventDate, eventDate);
    }

    public String getStartTime() {
        return getDataMapper().getString(StartTime);
    }

    /**
     * Callers must pass zero-padded values: "9:30:00" sorts after "10:00:00" when compared as
     * text, while "09:30:00" sorts before it.
     */
    public void setStartTime(String startTime) {
        getDataMapper().setValue(StartTime, startTime);
    }

    public String getEndTime() {
        return getDataMapper().getString(EndTime);
    }

    public void setEndTime(String endTime) {
        getDataMapper().setValue(EndTime, endTime);
    }

    public int getSortOrder() {
        return getDataMapper().getInt(SortOrder);
    }

    /**
     * True when allowSessionQA holds "1" (or "true").
     */
    public boolean getAllowSessionQA() {
        return getDataMapper().getBoolean(AllowSessionQA);
    }

    public String getCheckInCode() {
        return getDataMapper().getString(CheckInCode);
    }

    /**
     * The myScheduleId joined in by the event listings, or null/"" when the event is not in the
     * user's schedule (or the row was not read from such a listing).
     */
    public String getMyScheduleId() {
        return getDataMapper().getString(MyScheduleId);
    }
}
