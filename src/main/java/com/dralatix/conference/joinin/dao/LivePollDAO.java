/*
 * Declares the base data-access class for live polls. It adds one query to the shared QMBaseDAO
 * plumbing: looking up the poll rows for a given event.
 */
package com.dralatix.conference.joinin.dao;

import android.database.Cursor;

import com.dralatix.conference.joinin.model.QMLivePoll;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public abstract class LivePollDAO extends QMBaseDAO<QMLivePoll> {

	public LivePollDAO(QMContext context, QMLocaleAccessor QMLocaleAccessor, QMDatabaseManager databaseManager) {
		super(context, QMLocaleAccessor, databaseManager);
	}

	/**
	 * Returns a cursor that the caller owns and must close.
	 */
	public abstract Cursor getLivePollForEvent(String eventId);
	
}
