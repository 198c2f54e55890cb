/*
 * Builds QMAttendeeMeetingsLink objects and queries the AttendeeMeetingLinks table of the
 * UserInfoDB database. A link can be built empty, from a cursor (optionally at an index), from an
 * object id, from a row id, from a JSON object, or from a meeting and attendee pair. Each init
 * variant hands the DAO's database context and manager to the model constructor. The listing
 * methods return open cursors, and closing them is left to the caller.
 */
package com.dralatix.conference.quickmeetings.dao;

import android.database.Cursor;

import com.dralatix.conference.quickmeetings.model.QMAttendeeMeetingsLink;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.UnknownTableColumnException;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

import org.json.JSONObject;

public class AttendeeMeetingsLinkDAOImpl extends AttendeeMeetingsLinkDAO {

    public AttendeeMeetingsLinkDAOImpl(QMContext qmContext, QMLocaleAccessor QMLocaleAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, QMLocaleAccessor, databaseManager);
    }

    @Override
    public QMAttendeeMeetingsLink init() {
        return new QMAttendeeMeetingsLink(getDbContext(), getDBManager());
    }

    @Override
    public QMAttendeeMeetingsLink init(Cursor cursor) {
        return new QMAttendeeMeetingsLink(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMAttendeeMeetingsLink init(Cursor cursor, int index) {
        return new QMAttendeeMeetingsLink(getDbContext(), getDBManager(), cursor, index);
    }

    @Override
    public QMAttendeeMeetingsLink init(String objectId) {
        return new QMAttendeeMeetingsLink(getDbContext(), getDBManager(), objectId);
    }

    @Override
    public QMAttendeeMeetingsLink init(long _id) {
        return new QMAttendeeMeetingsLink(getDbContext(), getDBManager(), _id);
    }

    /**
     * Starts from an empty link and fills it from the JSON; a key that matches no column raises
     * UnknownTableColumnException to the caller.
     */
    @Override
    public QMAttendeeMeetingsLink init(JSONObject obj) throws UnknownTableColumnException {
        QMAttendeeMeetingsLink qpObj = init();
        qpObj.setWithJSONObject(obj);
        return qpObj;
    }

    @Override
    public QMAttendeeMeetingsLink init(String meetingId, String attendeeId) {
        // Filters on both attendeeId and meetingId; the resulting cursor goes to init(Cursor), so
        // the model constructor decides what an empty result yields.
        Cursor mCursor =  createQuery(getDbContext(),"UserInfoDB")
                .setSelect("*")
                .setFrom("AttendeeMeetingLinks")
                .setWhereClause("attendeeId", attendeeId)
                .setWhereClause("meetingId", meetingId)
                .execute();
        QMAttendeeMeetingsLink qpObj = init(mCursor);
        return qpObj;
    }

    @Override
    public Cursor getListingData() {
        // Only rows with qmActive equal to 1 are listed; the order-by is empty.
        Cursor c = createQuery(getDbContext(),"UserInfoDB")
                .setSelect("*")
                .setFrom("AttendeeMeetingLinks")
                .setWhereClause("qmActive", "1")
                .setOrderBy("")
                .execute();
        return c;
    }

    @Override
    public Cursor getAttendeeMeetingLinkForMeeting(String meetingId) {
        // This query does not filter on qmActive, so links for the meeting are returned whether
        // active or not.
        Cursor c = createQuery(getDbContext(),"UserInfoDB")
                .setSelect("*")
                .setFrom("AttendeeMeetingLinks")
                .setWhereClause("meetingId", meetingId)
                .execute();
        return c;
    }
}
