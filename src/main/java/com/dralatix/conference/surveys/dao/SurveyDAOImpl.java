/*
 * Reads surveys and their scheduled sessions from the ConferenceDB database. Each init overload
 * builds a QMSurvey bound to this DAO's context and database manager, from nothing, a cursor row,
 * an object id or an internal id, and convertToList uses the cursor-row form for every row. The
 * three listing queries share one time-window filter and one sort order. getListingData lists
 * surveys of type Survey, while the two quiz queries split quizzes by whether a game links them
 * and join in the given attendee's completion rows.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.application.QMApplication;
import com.dralatix.conference.surveys.model.QMSurvey;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseManagerImpl;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

public class SurveyDAOImpl extends SurveyDAO {
	
	public SurveyDAOImpl(QMContext aContext, QMLocaleAccessor containerX, QMDatabaseManager database) {
        super(aContext, containerX, database);
    }
	
	@Override
    public QMSurvey init () {
         return new QMSurvey (getDbContext(),getDBManager());
     }
	
	@Override
	public QMSurvey init(Cursor cursor) {
        return new QMSurvey (getDbContext(),getDBManager(), cursor);
    }
	
	@Override
	public QMSurvey init(Cursor cursor, int position) {
		return new QMSurvey (getDbContext(),getDBManager(), cursor, position);
	}
	
	@Override
	public QMSurvey init(String objectId) {
		return new QMSurvey(getDbContext(), getDBManager(), objectId);
	}
	
	@Override
	public QMSurvey init(long internalId) {
		return new QMSurvey(getDbContext(), getDBManager(), internalId);
	}
	
    /**
     * moveToFirst rewinds the cursor before the loop, so it may arrive at any position. The loop
     * runs getCount() times, passes the loop index as the position, and does not close the cursor.
     */
    @Override
    public ArrayList<QMSurvey> convertToList(Cursor cursor) {
        ArrayList<QMSurvey> surveys = new ArrayList<QMSurvey> ();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i=0; i< cursor.getCount(); i++){
                QMSurvey qSurvey = init (cursor, i);
                surveys.add(qSurvey);
                cursor.moveToNext();
            }
        }
        return surveys;
    }

    @Override
    public Cursor getListingData() {
        // Both bounds are inclusive, so a session is still listed during the second that equals
        // its endTime.
        String startTimeColumn = "SurveySessions.startTime";
        // Surveys and Events are outer-joined, but the WHERE test on Surveys.qmActive drops
        // sessions that have no survey row. Sessions with no event stay, with null Events columns.
        String endTimeColumn = "SurveySessions.endTime";
        // Whole seconds since the epoch are used, so 1999 ms becomes 1. The text is compared with
        // the stored bounds as text, which orders like time only while the bounds use this same
        // fixed-width, zero-padded pattern, where for example month 09 sorts before 10.
        String currentTimestampString = DateTimeExtensions.formatTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm:ss");
        // Only active, published survey sessions whose time window contains the current time
        Cursor cursor = createQuery(getDbContext(),"ConferenceDB")
                    .setSelect("*")
                    .setFrom("SurveySessions")
                    .setJoinClause(QMDatabaseQuery.JOIN_TYPE.LEFT_OUTER_JOIN,"Surveys", "surveyId")
                    .setJoinClause(QMDatabaseQuery.JOIN_TYPE.LEFT_OUTER_JOIN,"Events", "eventId")
                    .setWhereClause("SurveySessions.qmActive","1")
                    .setWhereClause("Surveys.qmActive","1")
                    .setWhereClause("SurveySessions.publish","1")
                    .setWhere("'" + currentTimestampString + "' >= "+startTimeColumn)
                    .setWhere("'" + currentTimestampString + "' <= "+endTimeColumn)
                    .setWhereClause("Surveys","type", QMSurvey.SURVEY_TYPE.Survey.name())
                    .setOrderByWithOverride("eventDate","Events")
                    .setOrderByWithOverride("startTime","Events")
                    .setOrderByWithOverride("endTime","Events")
                    .setOrderByWithOverride("sortOrder","SurveySessions")
                    .setOrderByWithOverride(QMDatabaseQuery.lowerFunction("title"),"Events")
                    .setOrderByWithOverride(QMDatabaseQuery.lowerFunction("title"),"Surveys")
                    .setOrderByWithOverride("eventId","SurveySessions")
                    .execute();
        // Rows sort by event date, start and end time, then the session's sortOrder, then the
        // event and survey titles passed through lowerFunction, with eventId last. The open cursor
        // is left to the caller.
        return cursor;
    }

    @Override
    public Cursor getQuizListingData(String attendeeId) {
        String startTimeColumn = "SurveySessions.startTime";
        String endTimeColumn = "SurveySessions.endTime";

        // The clock is the same whole-second, text-formatted value as in getListingData, so its
        // inclusive-window rule holds here too.
        long currentTimestamp = System.currentTimeMillis() / 1000;
        String currentTimestampString = DateTimeExtensions.formatTime(currentTimestamp, "yyyy-MM-dd HH:mm:ss");

        // Quote characters are doubled so the id stays inside its SQL string literal
        String escapedAttendeeId = attendeeId == null ? null : attendeeId.replace("'", "''");

        // Surveys is inner-joined here, so a session without a survey row never appears.
        String surveysSurveySessionsJoin = String.format("inner join %s on %s = %s", "Surveys", "Surveys.surveyId", "SurveySessions.surveyId");
        String eventsSurveySessionsJoin = String.format("left outer join %s on %s = %s", "Events", "Events.eventId", "SurveySessions.eventId");
        // The attendee test sits in the ON clause, not in WHERE, so every session survives the
        // join. Sessions this attendee completed get that completion's columns, others get nulls,
        // and another attendee's completion never matches. Several completion rows for one session
        // give that session once per row. With a null attendeeId, String.format writes the text
        // null between the quotes.
        String completedSurveysSurveySessionsJoin = String.format("left outer join %s on %s = %s AND (%s IS NULL OR %s='%s')", "CompletedSurveys", "CompletedSurveys.surveySessionId", "SurveySessions.surveySessionId", "CompletedSurveys.attendeeId", "CompletedSurveys.attendeeId", escapedAttendeeId);

        getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "ConferenceDB");

        // Quizzes that are not linked to a game
        Cursor cursor = createQuery(getDbContext(),"ConferenceDB")
                .setSelect("*", "score")
                .setFrom("SurveySessions")
                .setJoin(surveysSurveySessionsJoin + " " + eventsSurveySessionsJoin + " " + completedSurveysSurveySessionsJoin)
                .setWhereClause("SurveySessions.qmActive","1")
                .setWhereClause("Surveys.qmActive","1")
                .setWhereClause("SurveySessions.publish","1")
                .setWhere("'" + currentTimestampString + "' >= "+startTimeColumn)
                .setWhere("'" + currentTimestampString + "' <= "+endTimeColumn)
                .setWhereClause("Surveys","type", QMSurvey.SURVEY_TYPE.Quiz.name())
                .setWhere("SurveySessions.surveySessionId NOT IN (SELECT surveySessionId FROM GameQuizLinks)")
                .setOrderByWithOverride("eventDate","Events")
                .setOrderByWithOverride("startTime","Events")
                .setOrderByWithOverride("endTime","Events")
                .setOrderByWithOverride("sortOrder","SurveySessions")
                .setOrderByWithOverride(QMDatabaseQuery.lowerFunction("title"),"Events")
                .setOrderByWithOverride(QMDatabaseQuery.lowerFunction("title"),"Surveys")
                .setOrderByWithOverride("eventId","SurveySessions")
                .execute();

        // Quiz sessions listed in GameQuizLinks are dropped by the NOT IN subquery, so this cursor
        // and the one from getGameQuizListingData never share a session.
        return cursor;
    }

    @Override
    public Cursor getGameQuizListingData(String attendeeId) {
        String startTimeColumn = "SurveySessions.startTime";
        String endTimeColumn = "SurveySessions.endTime";

        long currentTimestamp = System.currentTimeMillis() / 1000;
        String currentTimestampString = DateTimeExtensions.formatTime(currentTimestamp, "yyyy-MM-dd HH:mm:ss");

        // Quote characters are doubled so the id stays inside its SQL string literal
        String escapedAttendeeId = attendeeId == null ? null : attendeeId.replace("'", "''");

        String surveysSurveySessionsJoin = String.format("inner join %s on %s = %s", "Surveys", "Surveys.surveyId", "SurveySessions.surveyId");
        String eventsSurveySessionsJoin = String.format("left outer join %s on %s = %s", "Events", "Events.eventId", "SurveySessions.eventId");
        String completedSurveysSurveySessionsJoin = String.format("left outer join %s on %s = %s AND (%s IS NULL OR %s='%s')", "CompletedSurveys", "CompletedSurveys.surveySessionId", "SurveySessions.surveySessionId", "CompletedSurveys.attendeeId", "CompletedSurveys.attendeeId", escapedAttendeeId);
        // This inner join keeps only sessions that appear in GameQuizLinks, and a session with
        // several links comes back once per link.
        String gameQuizSessionJoin = String.format("inner join %s on %s = %s", "GameQuizLinks", "GameQuizLinks.surveySessionId", "SurveySessions.surveySessionId");

        // Unlike getQuizListingData, this method reaches the manager through the singleton
        // obtained from QMApplication.context instead of getDBManager().
        QMDatabaseManagerImpl.getInstance(QMApplication.context).getQPDatabaseWithAttachedDB(getDbContext(), "ConferenceDB");

        Cursor cursor = createQuery(getDbContext(),"ConferenceDB")
                .setSelect("*", "score")
                .setFrom("SurveySessions")
                .setJoin(surveysSurveySessionsJoin + " " + eventsSurveySessionsJoin + " " + completedSurveysSurveySessionsJoin + " " + gameQuizSessionJoin)
                .setWhereClause("SurveySessions.qmActive","1")
                .setWhereClause("Surveys.qmActive","1")
                .setWhereClause("SurveySessions.publish","1")
                .setWhere("'" + currentTimestampString + "' >= "+startTimeColumn)
                .setWhere("'" + currentTimestampString + "' <= "+endTimeColumn)
                .setWhereClause("Surveys","type", QMSurvey.SURVEY_TYPE.Quiz.name())
                .setOrderByWithOverride("eventDate","Events")
                .setOrderByWithOverride("startTime","Events")
                .setOrderByWithOverride("endTime","Events")
                .setOrderByWithOverride("sortOrder","SurveySessions")
                .setOrderByWithOverride(QMDatabaseQuery.lowerFunction("title"),"Events")
                .setOrderByWithOverride(QMDatabaseQuery.lowerFunction("title"),"Surveys")
                .setOrderByWithOverride("eventId","SurveySessions")
                .execute();
        // The filters and sort order match getQuizListingData, except that the GameQuizLinks join
        // takes the place of its NOT IN exclusion.
        return cursor;
    }

}
