package com.dralatix.conference.speakouts.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * A speak-out post in the SpeakOuts table of UserInfoDB. Rows are filled from the server's JSON,
 * whose keys are the column names. General posts have no tableName and tableId; sentTime holds
 * Unix seconds as text.
 */
public class QMSpeakOut extends QMObject {
    public static final String TABLE_NAME = "SpeakOuts";

    // DB Column
    public static final String SpeakoutId = "speakoutId";
    public static final String AttendeeId = "attendeeId";
    public static final String Content = "content";
    public static final String SentTime = "sentTime";
    public static final String TableName = "tableName";
    public static final String TableId = "tableId";
    public static final String QmActive = "qmActive";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "UserInfoDB";
    }

    public QMSpeakOut(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMSpeakOut(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMSpeakOut(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int position) {
        super(context, databaseManager, c, position);
    }

    public QMSpeakOut(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    public QMSpeakOut(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    public QMSpeakOut(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    /**
     * The server spells the id column "speakoutId", not "speakOutId" as the table name would give.
     */
    @Override
    public String getObjectIdColumnName() {
        return SpeakoutId;
    }

    /**
     * Speak-outs are UserInfoDB rows that come from the server with their ids, so a new object
     * replaces the row already kept under the same speakoutId instead of adding a second one.
     */
    @Override
    public void save() throws Exception {
        if (!exists() && getSpeakoutId() != null) {
            mDBManager.getQMDatabase(mDBContext, getDbName()).execSQL("DELETE FROM " + getTableName() + " WHERE " + SpeakoutId + " = ?",
                    new Object[]{getSpeakoutId()});
        }
        super.save();
    }

    public String getSpeakoutId() {
        return getDataMapper().getString(SpeakoutId);
    }

    public void setSpeakoutId(String value) {
        getDataMapper().setValue(SpeakoutId, value);
    }

    public String getAttendeeId() {
        return getDataMapper().getString(AttendeeId);
    }

    public void setAttendeeId(String value) {
        getDataMapper().setValue(AttendeeId, value);
    }

    public String getContent() {
        return getDataMapper().getString(Content);
    }

    public void setContent(String value) {
        getDataMapper().setValue(Content, value);
    }

    public String getSentTime() {
        return getDataMapper().getString(SentTime);
    }

    public void setSentTime(String value) {
        getDataMapper().setValue(SentTime, value);
    }

    @Override
    public String toString() {
        return "SpeakOut " + getSpeakoutId() + " by " + getAttendeeId() + ": " + getContent();
    }
}
