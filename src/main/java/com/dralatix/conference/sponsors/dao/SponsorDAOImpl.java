/*
 * Creates sponsor model objects and runs the sponsor list queries against the "ConferenceDB"
 * database. Each init overload wraps the matching QMSponsor constructor, passing this DAO's
 * database context and manager. Both queries read only rows of the Sponsors table whose qmActive
 * is 1 and sort them the same way.
 */
package com.dralatix.conference.sponsors.dao;

import android.database.Cursor;

import com.dralatix.conference.sponsors.model.QMSponsor;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public class SponsorDAOImpl extends SponsorDAO {

	public SponsorDAOImpl(QMContext mContext, QMLocaleAccessor qmLocaleManager, QMDatabaseManager dbManager) {
	    super(mContext, qmLocaleManager, dbManager);
	}

	@Override
	public QMSponsor init() {
		return new QMSponsor(getDbContext(), getDBManager());
	}

	@Override
	public QMSponsor init(Cursor cursor) {
		return new QMSponsor(getDbContext(), getDBManager(), cursor);
	}

	@Override
	public QMSponsor init(Cursor cursor, int position) {
		return new QMSponsor(getDbContext(), getDBManager(), cursor, position);
	}

	@Override
	public QMSponsor init(String modelObject_id) {
		return new QMSponsor(getDbContext(), getDBManager(), modelObject_id);
	}

	@Override
	public QMSponsor init(long _id) {
		return new QMSponsor(getDbContext(), getDBManager(), _id);
	}
	
	@Override
	public Cursor getListingData() {

		QMDatabaseQuery q;
		q = createQuery(getDbContext(), "ConferenceDB");
		// Ordering by type order, type, sort order and then lower-cased company keeps sponsors
		// grouped by type and ranks company names without regard to case.
		q.setSelect("*").setFrom("Sponsors").setWhereClause("qmActive", "1").setOrderBy("sponsorTypeOrder", "sponsorType", "sortOrder",
				QMDatabaseQuery.lowerFunction("company"));
		
		return q.execute();
	}

	@Override
	public Cursor getSponsorsListFilterByName(String filter) {
		// Escape single quotes so the filter stays inside the SQL string literal
		String escapedFilter = filter == null ? null : filter.replace("'", "''");
		QMDatabaseQuery q;
		q = createQuery(getDbContext(), "ConferenceDB");
		// The pattern puts the filter between % wildcards, matching it anywhere in the company
		// name; for example, a filter of O'Neil yields company like '%O''Neil%'.
		q.setSelect("*").setFrom("Sponsors").setWhereClause("qmActive", "1")
		.setWhere(String.format("%s like '%%%s%%' ", "company", escapedFilter))
		.setOrderBy("sponsorTypeOrder", "sponsorType", "sortOrder", QMDatabaseQuery.lowerFunction("company"));

		return q.execute();
	}

}
