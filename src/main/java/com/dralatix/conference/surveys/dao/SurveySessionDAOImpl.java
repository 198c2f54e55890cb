/*
 * Reads survey sessions from ConferenceDB and wraps each one in a QMSurveySession bound to this
 * DAO's context and database manager. convertToList calls init(cursor, i) for each row, so a
 * subclass that overrides that one method changes the type of every listed element. Both queries
 * are built through createDatabaseQuery and keep only sessions whose time window contains the
 * current second, one query across all events and one for a single event.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QMSurveySession;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

public class SurveySessionDAOImpl extends SurveySessionDAO {
	
	public SurveySessionDAOImpl(QMContext aContext, QMLocaleAccessor containerX, QMDatabaseManager database) {
        super(aContext, containerX, database);
    }
	
	@Override
    public QMSurveySession init () {
         return new QMSurveySession (getDbContext(),getDBManager());
     }
	
	@Override
	public QMSurveySession init(Cursor cursor) {
        return new QMSurveySession (getDbContext(),getDBManager(),cursor);
    }
	
	@Override
	public QMSurveySession init(Cursor cursor, int position) {
		return new QMSurveySession (getDbContext(),getDBManager(),cursor, position);
	}
	
	@Override
	public QMSurveySession init(String objectId) {
		return new QMSurveySession(getDbContext(), getDBManager(), objectId);
	}

    @Override
    public QMSurveySession init(long internalId) {
        return new QMSurveySession(getDbContext(), getDBManager(), internalId);
    }

	// The cached app id is ignored; the session is looked up by its id only
	@Override
	public QMSurveySession init(String surveySessionId, final String cachedAppId) {
		
		  return init(surveySessionId);
	}
    /**
     * An empty cursor gives an empty list. Otherwise the cursor is rewound first and left open
     * after its last row.
     */
    @Override
    public ArrayList<QMSurveySession> convertToList(Cursor cursor) {
        ArrayList<QMSurveySession> surveySessions = new ArrayList<QMSurveySession> ();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i=0; i< cursor.getCount(); i++){
                QMSurveySession qSurveySession = init (cursor, i);
                surveySessions.add(qSurveySession);
                cursor.moveToNext();
            }
        }
        return surveySessions;
    }

    /**
     * Both queries in this class are built through this method, so overriding it changes the query
     * object they run on.
     */
    protected QMDatabaseQuery createDatabaseQuery(String databaseName) {
        return createQuery(this.getDbContext(), databaseName);
    }
    @Override
    public Cursor getListingData() {
        String startTimeColumn = "SurveySessions.startTime";
        String endTimeColumn = "SurveySessions.endTime";

        // Whole seconds are formatted as text and compared with the stored bounds as text, and
        // both bounds are inclusive.
        String currentTimestampString = DateTimeExtensions.formatTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm:ss");

        // Unlike the survey listing, this query also requires Events.qmActive, so a session whose
        // event is missing or inactive is dropped despite the outer join. Titles sort as stored,
        // without lowerFunction, and the survey type is not filtered.
        Cursor cursor = createDatabaseQuery("ConferenceDB")
                .setSelect("*")
                .setFrom("SurveySessions")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.LEFT_OUTER_JOIN,"Surveys", "surveyId")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.LEFT_OUTER_JOIN,"Events", "eventId")
                .setWhereClause("SurveySessions.qmActive","1")
                .setWhereClause("Events.qmActive", "1")
                .setWhereClause("Surveys.qmActive","1")
                .setWhereClause("SurveySessions.publish","1")
                .setWhere("'" + currentTimestampString + "' >= " + startTimeColumn)
                .setWhere("'" + currentTimestampString + "' <= " + endTimeColumn)
                .setOrderByWithOverride("eventDate", "Events")
                .setOrderByWithOverride("startTime","Events")
                .setOrderByWithOverride("endTime","Events")
                .setOrderByWithOverride("sortOrder","SurveySessions")
                .setOrderByWithOverride("title","Events")
                .setOrderByWithOverride("eventId","SurveySessions")
                .execute();
        return cursor;
    }

    @Override
    public Cursor getSurveyEventLinksByEventId(String eventId) {
        String startTimeColumn = "SurveySessions.startTime";
        String endTimeColumn = "SurveySessions.endTime";
        // Here SQLite's datetime(n, 'unixepoch') turns the seconds into 'YYYY-MM-DD HH:MM:SS' in
        // UTC, and the same value fills both %d slots of the inclusive window test.
        long currentTimestamp = System.currentTimeMillis() / 1000;
        // Published sessions of the event whose time window contains the current time
        Cursor cursor = createDatabaseQuery("ConferenceDB")
                .setSelect("*")
                .setFrom("SurveySessions")
                .setWhereClause("eventId",eventId)
                .setWhere(String.format("(datetime('%d', 'unixepoch') >= "+startTimeColumn+")  and (datetime('%d', 'unixepoch') <= "+endTimeColumn+")",currentTimestamp,currentTimestamp))
                .setWhereClause("publish","1")
                .setOrderBy("sortOrder", "eventId")
                .execute();
        // This query filters only on eventId, publish and the time window, with no qmActive test
        // and no join to Events or Surveys.
        return cursor;
    }
}
