/*
 * Runs the check-in queries against the MySessionCheckIns table in the user database. Each query
 * is built with the query builder and executed. The result is either wrapped in a check-in model
 * that reads its values from the cursor or returned as a raw cursor. The event listing and the
 * existence test count only rows whose qmActive column is 1. The per-event lookup reads active and
 * inactive rows alike.
 */
package com.dralatix.conference.sessioncheckin.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.sessioncheckin.model.QMMySessionCheckIn;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public class MySessionCheckInDAOImpl extends MySessionCheckInDAO {

	public MySessionCheckInDAOImpl(QMContext qpContext, QMLocaleAccessor qpLocaleAccessor, QMDatabaseManager databaseManager) {
		super(qpContext, qpLocaleAccessor, databaseManager);
	}

	@Override
	public QMMySessionCheckIn init() {
		return new QMMySessionCheckIn(getDbContext(), getDBManager());
	}

	@Override
	public QMMySessionCheckIn init(Cursor cursor) {
		return new QMMySessionCheckIn(getDbContext(), getDBManager(), cursor);
	}

	@Override
	public QMMySessionCheckIn init(Cursor cursor, int position) {
		return new QMMySessionCheckIn(getDbContext(), getDBManager(), cursor, position);
	}

	@Override
	public QMMySessionCheckIn init(String id) {
		return new QMMySessionCheckIn(getDbContext(), getDBManager(), id);
	}

	@Override
	public QMMySessionCheckIn init(long rowId) {
		return new QMMySessionCheckIn(getDbContext(), getDBManager(), rowId);
	}

	/**
	 * The check-in id is always a filter. The attendee and event filters are added only when their
	 * values are non-empty, so null or "" leaves that column unfiltered and widens the match.
	 */
	public QMMySessionCheckIn getMySessionCheckIn(String sessionCheckInId, String eventId, String attendeeId) {

		QMDatabaseQuery query = createQuery(getDbContext(), "UserInfoDB");
		query
				.setSelect("*")
				.setFrom(QMMySessionCheckIn.TABLE_NAME)
				.setWhereClause(QMMySessionCheckIn.MySessionCheckInId, sessionCheckInId)
				.setOrderBy(QMMySessionCheckIn.MySessionCheckInId);

		if(!TextUtils.isEmpty(attendeeId)) {
			query.setWhereClause(QMMySessionCheckIn.AttendeeId, attendeeId);
		}

		if(!TextUtils.isEmpty(eventId)) {
			query.setWhereClause(QMMySessionCheckIn.EventId, eventId);
		}

		Cursor cursor = query.execute();

		return new QMMySessionCheckIn(getDbContext(), getDBManager(), cursor);
	}

	/**
	 * The row for this attendee and event, active or not; an active row comes first. The sync
	 * uses it to decide between creating a row and updating one.
	 */
	@Override
	public QMMySessionCheckIn init(String eventId, String attendeeId){

		QMDatabaseQuery query = createQuery(getDbContext(), "UserInfoDB");
		query.setSelect("*")
				.setFrom(QMMySessionCheckIn.TABLE_NAME)
				.setWhereClause(QMMySessionCheckIn.AttendeeId, attendeeId)
				.setWhereClause(QMMySessionCheckIn.EventId, eventId)
				.setOrderBy("qmActive DESC");

		Cursor cursor = query.execute();

		return new QMMySessionCheckIn(getDbContext(), getDBManager(), cursor);
	}

	@Override
	public Cursor getListingData() {
		return null;
	}

	@Override
	public Cursor getMySessionCheckedInEvents(String attendeeId) {

		// Attaches the conference database so the join on Events can be resolved
		getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "UserInfoDB");

		QMDatabaseQuery query = createQuery(getDbContext(), "UserInfoDB");
		// Only Events columns come back, joined on each check-in's eventId and limited to this
		// attendee's active rows. They are sorted by date, then start time, then end time, then
		// title ignoring case. The cursor is returned open and is not closed here.
		query
				.setSelect("Events.*")
				.setFrom(QMMySessionCheckIn.TABLE_NAME)
				.setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN,
						"ConferenceDB.Events",
						QMMySessionCheckIn.EventId,
						"eventId")
				.setWhereClause(QMMySessionCheckIn.TABLE_NAME,
						QMMySessionCheckIn.AttendeeId,
						attendeeId)
				.setWhereClause(QMMySessionCheckIn.TABLE_NAME,
						"qmActive",
						"1")
				.setOrderBy("Events.eventDate",
						"Events.startTime",
						"Events.endTime",
						QMDatabaseQuery.lowerFunction("Events.title"));

		Cursor cursor = query.execute();

		return cursor;

	}

	@Override
	public boolean hasSessionCheckedInEvents(String attendeeId) {
		QMDatabaseQuery query = createQuery(getDbContext(), "UserInfoDB");
		query
				.setSelect("COUNT(*)")
				.setFrom(QMMySessionCheckIn.TABLE_NAME)
				.setWhereClause(QMMySessionCheckIn.AttendeeId, attendeeId)
				.setWhereClause("qmActive", "1");

		Cursor cursor = query.execute();
		int count = cursor.getInt(0);
		cursor.close();
		return (count > 0);
	}
}
