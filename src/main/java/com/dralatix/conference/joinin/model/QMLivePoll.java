/*
 * Maps a row of the LivePolls table to typed getters and setters. Each one reads or writes a
 * single named column through the data mapper that QMObject supplies. The constructors only
 * forward their arguments to QMObject. Depending on the variant, the row is taken from nothing,
 * from a cursor (optionally at a position), from an object id string, from a numeric row id or
 * from an existing mapper.
 */
package com.dralatix.conference.joinin.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * Live poll of a session in the LivePolls table of ConferenceDB. pollId is the poll's id on the
 * Join In web app.
 */
public class QMLivePoll extends QMObject {
    /**
     * getTableName and getDbName return these names, and the column keys below are looked up in
     * that table.
     */
    public static final String TABLE_NAME = "LivePolls";

    // DB Column
    public static final String LivePollId = "livePollId";
    /**
     * Links the poll to a session. The Join In screen finds a session's poll with
     * getLivePollForEvent(eventId).
     */
    public static final String EventId = "eventId";
    /**
     * The Join In screen URL-encodes this value and puts it into the poll path. An empty value
     * makes that screen fall back to the session's event id.
     */
    public static final String PollId = "pollId";
    public static final String Title = "title";
    public static final String QmActive = "qmActive";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "ConferenceDB";
    }

    public QMLivePoll(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMLivePoll(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMLivePoll(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int position) {
        super(context, databaseManager, c, position);
    }

    public QMLivePoll(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    public QMLivePoll(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    public QMLivePoll(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    public String getLivePollId() {
        return getDataMapper().getString(LivePollId);
    }

    /**
     * Each setter writes under the same column key that its getter reads.
     */
    public void setLivePollId(String value) {
        getDataMapper().setValue(LivePollId, value);
    }

    public String getEventId() {
        return getDataMapper().getString(EventId);
    }

    public void setEventId(String value) {
        getDataMapper().setValue(EventId, value);
    }

    public String getPollId() {
        return getDataMapper().getString(PollId);
    }

    public void setPollId(String value) {
        getDataMapper().setValue(PollId, value);
    }

    public String getTitle() {
        return getDataMapper().getString(Title);
    }

    public void setTitle(String value) {
        getDataMapper().setValue(Title, value);
    }
}
