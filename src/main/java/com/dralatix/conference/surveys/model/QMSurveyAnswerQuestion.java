/*
 * Maps one row of the SurveyAnswerQuestions table to typed getters and setters over the QMObject
 * data mapper, each keyed by a column-name constant. It joins a QMSurveyAnswer to a
 * QMSurveyQuestion through their shared id strings, so an answer's place in a question and whether
 * it is correct belong to this pairing rather than to the answer row. The boolean and int columns
 * are converted in the accessors; the id columns pass through as strings.
 */
package com.dralatix.conference.surveys.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * Link of an answer to a question in the SurveyAnswerQuestions table of ConferenceDB, with the
 * answer's position in the question and whether it is a correct quiz answer.
 */
public class QMSurveyAnswerQuestion extends QMObject {
    public static final String TABLE_NAME = "SurveyAnswerQuestions";

    // DB Column
    public static final String SurveyAnswerQuestionId = "surveyAnswerQuestionId";
    /**
     * Same column text as QMSurveyAnswer.SurveyAnswerId, so the link and the answer row share the
     * key they join on.
     */
    public static final String SurveyAnswerId = "surveyAnswerId";
    /**
     * Same column text as QMSurveyQuestion.SurveyQuestionId, the question this link points at.
     */
    public static final String SurveyQuestionId = "surveyQuestionId";
    public static final String IsCorrect = "isCorrect";
    public static final String SortOrder = "sortOrder";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        // Same ConferenceDB as QMSurveyAnswer and QMSurveyQuestion, unlike the attendee's stored
        // responses, which live in UserInfoDB.
        return "ConferenceDB";
    }

    /**
     * Each constructor hands its arguments unchanged to QMObject: empty, from a cursor row or a
     * given cursor position, by object id, by row id, or over an existing data mapper.
     */
    public QMSurveyAnswerQuestion(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMSurveyAnswerQuestion(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMSurveyAnswerQuestion(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int position) {
        super(context, databaseManager, c, position);
    }

    public QMSurveyAnswerQuestion(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    public QMSurveyAnswerQuestion(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    public QMSurveyAnswerQuestion(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    public String getSurveyAnswerQuestionId() {
        return getDataMapper().getString(SurveyAnswerQuestionId);
    }

    public void setSurveyAnswerQuestionId(String value) {
        getDataMapper().setValue(SurveyAnswerQuestionId, value);
    }

    public String getSurveyAnswerId() {
        return getDataMapper().getString(SurveyAnswerId);
    }

    public void setSurveyAnswerId(String value) {
        getDataMapper().setValue(SurveyAnswerId, value);
    }

    public String getSurveyQuestionId() {
        return getDataMapper().getString(SurveyQuestionId);
    }

    public void setSurveyQuestionId(String value) {
        getDataMapper().setValue(SurveyQuestionId, value);
    }

    public boolean getIsCorrect() {
        return getDataMapper().getBoolean(IsCorrect);
    }

    public void setIsCorrect(boolean value) {
        // Written as the text "1" or "0", the same form TrackDAOCore matches for qmActive; for
        // example setIsCorrect(true) stores "1", and getIsCorrect reads it back through
        // getBoolean.
        getDataMapper().setValue(IsCorrect, value ? "1" : "0");
    }

    public int getSortOrder() {
        return getDataMapper().getInt(SortOrder);
    }

    public void setSortOrder(int value) {
        // Boxed with Integer.valueOf so the mapper is given a number rather than text; for example
        // setSortOrder(3) passes Integer 3.
        getDataMapper().setValue(SortOrder, Integer.valueOf(value));
    }

}
