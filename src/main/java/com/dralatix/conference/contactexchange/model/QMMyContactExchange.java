/*
 * Models one contact exchange stored in the MyContactExchanges table of the user info database.
 * The constructors pass straight to QMObject for a blank object, a cursor row, a string id, a row
 * id or a data mapper. The string constants name the columns, and each getter and setter reads or
 * writes one of those columns through the data mapper. setWithJSONObject copies a web service JSON
 * object into the columns, renaming its keys on the way.
 */
package com.dralatix.conference.contactexchange.model;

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

public class QMMyContactExchange extends QMObject {

	/**
	 * The DAO uses this name both as the query FROM table and as the qualifier in its join where
	 * clauses.
	 */
	public static final String TABLE_NAME = "MyContactExchanges";
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

	@Override
	public String getDbName() {
		// Matches the "UserInfoDB" name the DAO passes when it builds its queries.
		return "UserInfoDB";
	}

	public QMMyContactExchange(QMDBContext qpContext, QMDatabaseManager mDBManager) {
		super(qpContext, mDBManager);
	}

    public QMMyContactExchange(QMDBContext qpContext, QMDatabaseManager mDBManager, Cursor c) {
        super(qpContext, mDBManager, c);
    }

    public QMMyContactExchange(QMDBContext qpContext, QMDatabaseManager mDBManager, Cursor c, int index) {
        super(qpContext, mDBManager, c, index);
    }

    public QMMyContactExchange(QMDBContext qpContext, QMDatabaseManager mDBManager, String objectId) {
        super(qpContext, mDBManager, objectId);
    }

    public QMMyContactExchange(QMDBContext qpContext, QMDatabaseManager mDBManager, long rowId) {
        super(qpContext, mDBManager, rowId);
    }

    public QMMyContactExchange(QMDBContext qpContext, QMDatabaseManager mDBManager, QMDatabaseDataMapper dataMapper) {
        super(qpContext, mDBManager, dataMapper);
    }

    @QMTestColumn(type = String.class)
    public static final String MyContactExchangeId = "myContactExchangeId";

    @QMTestColumn(type = String.class)
    public static final String RequesteeAttendeeId = "requesteeAttendeeId";

    @QMTestColumn(type = String.class)
    public static final String AttendeeId = "attendeeId";

    @QMTestColumn(type = String.class)
    public static final String Note = "note";

    @Override
    public void setWithJSONObject(JSONObject jObj) throws UnknownTableColumnException {
        try {
            // The JSON keys differ from the column names: contactExchangeLogId goes to
            // myContactExchangeId, requesteeIdentifier to requesteeAttendeeId, and
            // requesterIdentifier to attendeeId.
            setMyContactExchangeId(jObj.getString("contactExchangeLogId"));
            setRequesteeAttendeeId(jObj.getString("requesteeIdentifier"));
            setAttendeeId(jObj.getString("requesterIdentifier"));
            setNote(jObj.getString("note"));
            // Active only when the string equals "1", ignoring case; "0" or any other value marks
            // the exchange inactive.
            setIsActive(jObj.getString("qmActive").equalsIgnoreCase("1"));
        } catch (JSONException e) {
            QL.with(mDBContext, this).e(e.getMessage());
        }
    }



    // ID from WS response
    public String getMyContactExchangeId(){
        return getDataMapper().getString(MyContactExchangeId);
    }

    public void setMyContactExchangeId(String contactExchangeId){
        // Setters change only the data mapper; the row is written when save() is called, as the
        // fragment does after filling a new exchange.
        getDataMapper().setValue(MyContactExchangeId, contactExchangeId);
    }

    // ID of who you requested to exchange the contact with
    public String getRequesteeAttendeeId(){
        return getDataMapper().getString(RequesteeAttendeeId);

    }

    public void setRequesteeAttendeeId(String requesteeId){
        getDataMapper().setValue(RequesteeAttendeeId, requesteeId);
    }

    // ID of who requested the contact
    public String getAttendeeId(){
        return getDataMapper().getString(AttendeeId);

    }

    public void setAttendeeId(String attendeeId){
        getDataMapper().setValue(AttendeeId, attendeeId);
    }

    // Note attached to the exchange
    public String getNote(){
        return getDataMapper().getString(Note);

    }

    public void setNote(String note){
        getDataMapper().setValue(Note, note);
    }

}
