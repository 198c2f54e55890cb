/*
 * Creates QMSurveyUserResponse objects and reads responses from UserInfoDB. The attendee-scoped
 * queries start from createAttendeeResponsesQuery, which fixes the table and the session, attendee
 * and active filters. init(session, question, attendee) narrows that to one question and loads the
 * newest matching row by id. getSurveyResponseBySurvey narrows it to one survey and returns an
 * open cursor. Unlike the completed-survey lookup, a signed-in attendee never falls back to rows
 * without an attendee.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QMSurveyUserResponse;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Responses are user data, so they are read from and written to UserInfoDB. A response belongs to
 * exactly one attendee; responses given while signed out have no attendee id.
 */
public class SurveyResponseDAOImpl extends SurveyResponseDAO {

    /**
     * Used by getListingData and createAttendeeResponsesQuery, so every query here reads the same
     * database.
     */
    private static final String DB_NAME = "UserInfoDB";

    public SurveyResponseDAOImpl(QMContext aContext, QMLocaleAccessor containerX, QMDatabaseManager database) {
        super(aContext, containerX, database);
    }

    @Override
    public QMSurveyUserResponse init() {
        return new QMSurveyUserResponse(getDbContext(), getDBManager());
    }

    @Override
    public QMSurveyUserResponse init(Cursor cursor) {
        return new QMSurveyUserResponse(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMSurveyUserResponse init(Cursor cursor, int position) {
        return new QMSurveyUserResponse(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMSurveyUserResponse init(String objectId) {
        return new QMSurveyUserResponse(getDbContext(), getDBManager(), objectId);
    }

    @Override
    public QMSurveyUserResponse init(long _id) {
        return new QMSurveyUserResponse(getDbContext(), getDBManager(), _id);
    }

    /**
     * Every active response.
     */
    @Override
    public Cursor getListingData() {
        // Lists every attendee's active responses, with no session or attendee filter.
        return createQuery(getDbContext(), DB_NAME)
                .setSelect("*")
                .setFrom("SurveyResponses")
                .setWhereClause("qmActive", "1")
                .execute();
    }

    @Override
    public QMSurveyUserResponse init(String surveySessionId, String surveyQuestionId, String attendeeId) {
        // Sorting by _id DESC puts the highest id first, so a question answered more than once in
        // the session yields its newest record.
        Cursor cursor = createAttendeeResponsesQuery(surveySessionId, attendeeId)
                .setSelect("_id")
                .setWhereClause("surveyQuestionId", surveyQuestionId)
                .setOrderBy("_id DESC")
                .execute();
        // The id is read and the cursor closed here, so the returned object owns no cursor.
        long _id = -1;
        if (cursor.moveToFirst()) {
            _id = cursor.getLong(0);
        }
        cursor.close();
        // With no match, an empty object not loaded from any row comes back instead of null.
        return _id > -1 ? init(_id) : init();
    }

    @Override
    public Cursor getSurveyResponseBySurvey(String surveySessionId, String surveyId, String attendeeId) {
        // Ascending _id returns responses by row id. A question answered twice appears twice here,
        // whereas init picks only the newest.
        return createAttendeeResponsesQuery(surveySessionId, attendeeId)
                .setSelect("*")
                .setWhereClause("surveyId", surveyId)
                .setOrderBy("_id")
                .execute();
    }

    /**
     * Returns the query without running it and without a select list or order; callers add both
     * before execute.
     */
    private QMDatabaseQuery createAttendeeResponsesQuery(String surveySessionId, String attendeeId) {
        // A null attendee id matches the responses given while signed out.
        return createQuery(getDbContext(), DB_NAME)
                .setFrom("SurveyResponses")
                .setWhereClause("surveySessionId", surveySessionId)
                .setWhereClause("attendeeId", attendeeId)
                .setWhereClause("qmActive", "1");
    }
}
