/*
 * Maps one row of the SurveyQuestions table to string getters and setters over the QMObject data
 * mapper, one pair per column constant except qmActive, which is only named here. The question's
 * answers and its place in a survey are not columns of this row; they are reached through the
 * SurveyAnswerQuestions and SurveyQuestionsSurveys links keyed by surveyQuestionId.
 */
package com.dralatix.conference.surveys.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * Question in the SurveyQuestions table of ConferenceDB. Its type holds the name of a
 * SURVEY_QUESTION_TYPE constant; feedback is shown with the quiz score.
 */
public class QMSurveyQuestion extends QMObject {
    public static final String TABLE_NAME = "SurveyQuestions";

    // DB Column
    public static final String SurveyQuestionId = "surveyQuestionId";
    public static final String Question = "question";
    public static final String Type = "type";
    public static final String Feedback = "feedback";
    /**
     * Declared for queries; no getter or setter in this class reads or writes it.
     */
    public static final String QmActive = "qmActive";

    /**
     * The stored type text equals toString() of one of these constants. Any other type is treated
     * as open-ended by the survey screen.
     */
    public enum SURVEY_QUESTION_TYPE {
        /**
         * The match is on the exact constant name: a stored "RADIO_BUTTONS" equals
         * RADIO_BUTTONS.toString(), while "Radio_Buttons" equals none of them.
         */
        CHECK_BOXES, RADIO_BUTTONS, OPEN_ENDED
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "ConferenceDB";
    }

    /**
     * Constructors forward unchanged to QMObject, in the same six forms as the other survey
     * models.
     */
    public QMSurveyQuestion(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMSurveyQuestion(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMSurveyQuestion(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int position) {
        super(context, databaseManager, c, position);
    }

    public QMSurveyQuestion(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    public QMSurveyQuestion(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    public QMSurveyQuestion(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    public String getSurveyQuestionId() {
        return getDataMapper().getString(SurveyQuestionId);
    }

    public void setSurveyQuestionId(String value) {
        getDataMapper().setValue(SurveyQuestionId, value);
    }

    public String getQuestion() {
        return getDataMapper().getString(Question);
    }

    public void setQuestion(String value) {
        getDataMapper().setValue(Question, value);
    }

    public String getType() {
        return getDataMapper().getString(Type);
    }

    /**
     * Takes raw text with no check; pass a SURVEY_QUESTION_TYPE constant's toString() so the
     * stored value matches one of them.
     */
    public void setType(String value) {
        getDataMapper().setValue(Type, value);
    }

    public String getFeedback() {
        return getDataMapper().getString(Feedback);
    }

    public void setFeedback(String value) {
        getDataMapper().setValue(Feedback, value);
    }

}
