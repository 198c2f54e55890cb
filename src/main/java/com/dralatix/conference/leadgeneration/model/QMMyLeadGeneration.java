/*
 * Maps one lead row of the MyLeadGenerations table in UserInfoDB onto a QMObject whose values live
 * in its data mapper, keyed by the column-name constants below. Instances come from the QMObject
 * constructors (empty, or loaded from a cursor, object id, row id or mapper), are filled from a
 * server entry by setWithJSONObject, and are written by the caller with save(). Each getter and
 * setter reads or writes exactly one mapper column, so the constants must match the table's column
 * names.
 */
package com.dralatix.conference.leadgeneration.model;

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
 * One lead of the user, a row of UserInfoDB.MyLeadGenerations: attendeeId is the user who
 * generated the lead (the requester), requesteeAttendeeId the attendee captured as a lead, note
 * the user's note about the lead.
 */
public class QMMyLeadGeneration extends QMObject {

    /**
     * Returned by getTableName; together with getDbName it selects the table that the inherited
     * load and save code works on.
     */
    public static final String TABLE_NAME = "MyLeadGenerations";

    /**
     * Each annotated constant declares its column's type as String; its value is both the mapper
     * key and the column name used by the accessors below.
     */
    @QMTestColumn(type = String.class)
    public static final String MyLeadGenerationId = "myLeadGenerationId";
    @QMTestColumn(type = String.class)
    public static final String RequesteeAttendeeId = "requesteeAttendeeId";
    @QMTestColumn(type = String.class)
    public static final String AttendeeId = "attendeeId";
    @QMTestColumn(type = String.class)
    public static final String Note = "note";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "UserInfoDB";
    }

    public QMMyLeadGeneration(QMDBContext dbContext, QMDatabaseManager databaseManager) {
        super(dbContext, databaseManager);
    }

    public QMMyLeadGeneration(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor) {
        super(dbContext, databaseManager, cursor);
    }

    public QMMyLeadGeneration(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor, int position) {
        super(dbContext, databaseManager, cursor, position);
    }

    public QMMyLeadGeneration(QMDBContext dbContext, QMDatabaseManager databaseManager, String objectId) {
        super(dbContext, databaseManager, objectId);
    }

    public QMMyLeadGeneration(QMDBContext dbContext, QMDatabaseManager databaseManager, long rowId) {
        super(dbContext, databaseManager, rowId);
    }

    public QMMyLeadGeneration(QMDBContext dbContext, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(dbContext, databaseManager, dataMapper);
    }

    /**
     * Web service keys: leadGenerationLogId goes to myLeadGenerationId, requesteeIdentifier to
     * requesteeAttendeeId and requesterIdentifier to attendeeId; note is optional; qmActive "1"
     * means active.
     */
    @Override
    public void setWithJSONObject(JSONObject json) throws UnknownTableColumnException {
        // The setters run in order, so a missing required key (leadGenerationLogId,
        // requesteeIdentifier, requesterIdentifier or qmActive) throws JSONException partway
        // through. Fields set before it keep their new values, later ones keep their old values,
        // and the error is only logged, never thrown to the caller.
        try {
            setMyLeadGenerationId(json.getString("leadGenerationLogId"));
            setRequesteeAttendeeId(json.getString("requesteeIdentifier"));
            setAttendeeId(json.getString("requesterIdentifier"));
            // A missing note key stores "" and so clears any earlier note, rather than keeping it.
            setNote(json.optString("note", ""));
            // Compared ignoring case: "1" marks the lead active, and any other value, such as "0",
            // marks it inactive.
            setIsActive(json.getString("qmActive").equalsIgnoreCase("1"));
        } catch (JSONException e) {
            QL.with(mDBContext, this).e(e.getMessage());
        }
    }

    public String getMyLeadGenerationId() {
        return getDataMapper().getString(MyLeadGenerationId);
    }

    public void setMyLeadGenerationId(String myLeadGenerationId) {
        getDataMapper().setValue(MyLeadGenerationId, myLeadGenerationId);
    }

    public String getRequesteeAttendeeId() {
        return getDataMapper().getString(RequesteeAttendeeId);
    }

    public void setRequesteeAttendeeId(String requesteeAttendeeId) {
        getDataMapper().setValue(RequesteeAttendeeId, requesteeAttendeeId);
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
