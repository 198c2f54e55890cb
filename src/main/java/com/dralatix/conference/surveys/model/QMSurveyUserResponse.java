/*
 * Maps one row of the SurveyResponses table to string getters and setters over the QMObject data
 * mapper; every column here is text. Unlike the other survey models it lives in UserInfoDB, so a
 * response refers to its survey, question and session by id strings rather than sharing a database
 * with them. One row covers one question, with all of its chosen answers packed into the single
 * answer-set column.
 */
package com.dralatix.conference.surveys.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * The attendee's stored answer to one question of a survey session, in the SurveyResponses table
 * of UserInfoDB. For choice questions the answer set holds the chosen answer ids, each followed by
 * a comma ("a1,a3,"); for open-ended questions it holds the typed text.
 */
public class QMSurveyUserResponse extends QMObject {
    public static final String TABLE_NAME = "SurveyResponses";

    // DB Column
    public static final String SurveyResponseId = "surveyResponseId";
    public static final String SurveySessionId = "surveySessionId";
    public static final String SurveyId = "surveyId";
    public static final String SurveyQuestionId = "surveyQuestionId";
    public static final String AttendeeId = "attendeeId";
    /**
     * One text column holds both kinds of answer, so a reader must know the question's type to
     * tell a comma list of ids from typed text.
     */
    public static final String SurveyAnswerSet = "surveyAnswerSet";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        // UserInfoDB rather than ConferenceDB: the attendee's answers are stored apart from the
        // survey content they refer to.
        return "UserInfoDB";
    }

    /**
     * Each constructor forwards its arguments unchanged to QMObject, as in the other survey
     * models.
     */
    public QMSurveyUserResponse(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMSurveyUserResponse(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMSurveyUserResponse(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int position) {
        super(context, databaseManager, c, position);
    }

    public QMSurveyUserResponse(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    public QMSurveyUserResponse(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    public QMSurveyUserResponse(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    public String getSurveyResponseId() {
        return getDataMapper().getString(SurveyResponseId);
    }

    public void setSurveyResponseId(String value) {
        getDataMapper().setValue(SurveyResponseId, value);
    }

    public String getSurveySessionId() {
        return getDataMapper().getString(SurveySessionId);
    }

    public void setSurveySessionId(String value) {
        getDataMapper().setValue(SurveySessionId, value);
    }

    public String getSurveyId() {
        return getDataMapper().getString(SurveyId);
    }

    public void setSurveyId(String value) {
        getDataMapper().setValue(SurveyId, value);
    }

    public String getSurveyQuestionId() {
        return getDataMapper().getString(SurveyQuestionId);
    }

    public void setSurveyQuestionId(String value) {
        getDataMapper().setValue(SurveyQuestionId, value);
    }

    public String getAttendeeId() {
        return getDataMapper().getString(AttendeeId);
    }

    public void setAttendeeId(String value) {
        getDataMapper().setValue(AttendeeId, value);
    }

    public String getSurveyAnswerSet() {
        return getDataMapper().getString(SurveyAnswerSet);
    }

    /**
     * Stored exactly as given, so the caller must add the comma after each id; for example answers
     * a1 and a3 give "a1,a3,", which String.split(",") turns back into ["a1", "a3"] because
     * trailing empty strings are dropped, and a search for "a1," cannot match "a10,".
     */
    public void setSurveyAnswerSet(String value) {
        getDataMapper().setValue(SurveyAnswerSet, value);
    }

}
