/*
 * Declares the check-in queries on top of the shared base DAO: one check-in found by event and
 * attendee, a cursor of the events an attendee is checked into, and a test for whether any such
 * check-in exists.
 */
package com.dralatix.conference.sessioncheckin.dao;

import android.database.Cursor;

import com.dralatix.conference.sessioncheckin.model.QMMySessionCheckIn;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public abstract class MySessionCheckInDAO extends QMBaseDAO<QMMySessionCheckIn> {
	
	public MySessionCheckInDAO(QMContext qpContext, QMLocaleAccessor qpLocaleAccessor, QMDatabaseManager databaseManager) {
		super(qpContext, qpLocaleAccessor, databaseManager);
	}

	public abstract QMMySessionCheckIn init(String eventId, String attendeeId);
	
	public abstract Cursor getMySessionCheckedInEvents(String attendeeId);

	public abstract boolean hasSessionCheckedInEvents(String attendeeId);
}
