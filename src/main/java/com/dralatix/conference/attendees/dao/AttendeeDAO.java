/*
 * Abstract attendee data access on top of QMBaseDAO. It declares building an attendee from JSON,
 * looking one up by a column value, and a set of filter queries that return cursors. The object
 * type name is fixed to "Attendees". AttendeeDAOImpl implements these queries.
 */
package com.dralatix.conference.attendees.dao;

import android.database.Cursor;

import com.dralatix.conference.attendees.likeminded.model.QMAttendeeLikeMindedness;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.data.QMObjectTypeNameProvider;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.UnknownTableColumnException;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class AttendeeDAO extends QMBaseDAO<QMAttendee> implements QMObjectTypeNameProvider {
	public AttendeeDAO(QMContext qmContext, QMLocaleAccessor QMLocaleAccessor, QMDatabaseManager databaseManager) {
		super(qmContext, QMLocaleAccessor, databaseManager);
	}
	
	public abstract QMAttendee init(JSONObject json) throws UnknownTableColumnException;
	/**
	 * key names a column, and the attendee whose value in that column equals value is returned.
	 */
	public abstract QMAttendee getAttendeeFrom(String key, String value);
	public abstract Cursor getAttendeesFilterByNameWithoutCurrentUser(String filter);
	public abstract Cursor getUniversalAttendeesFilter(String filter);
	/**
	 * Takes like-mindedness entries and returns the attendees whose ids they carry.
	 */
	public abstract Cursor getAttendeesInList(ArrayList<QMAttendeeLikeMindedness> attendeeIDList);
	public abstract Cursor getAttendeesAvailableForMessagingFilterByName(String filter);
	public abstract Cursor getAttendeesFilterByName(String filter);
	public abstract Cursor getAttendeesFilterByCompany(String filter);

	@Override
	public String getObjectTypeName() {
		// The same text that AttendeeDAOImpl uses as its table name.
		return "Attendees";
	}
}
