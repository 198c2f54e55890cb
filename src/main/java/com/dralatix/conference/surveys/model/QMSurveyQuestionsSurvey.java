/*
 * Maps one row of the SurveyQuestionsSurveys link table to getters and setters over the QMObject
 * data mapper. It pairs a survey, by surveyId, with a QMSurveyQuestion, by surveyQuestionId, so
 * the order and required flag belong to that pairing and not to the question row itself. The
 * boolean and int columns are converted in the accessors; the id columns pass through as strings.
 */
package com.dralatix.conference.surveys.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * Link of a question to a survey in the SurveyQuestionsSurveys table of ConferenceDB, with the
 * question's position in the survey and whether it must be answered.
 */
public class QMSurveyQuestionsSurvey extends QMObject {
    public static final String TABLE_NAME = "SurveyQuestionsSurveys";

    // DB Column
    public static final String SurveyQuestionsSurveyId = "surveyQuestionsSurveyId";
    public static final String SurveyId = "surveyId";
    /**
     * Same column text as QMSurveyQuestion.SurveyQuestionId and
     * QMSurveyAnswerQuestion.SurveyQuestionId, the key shared by all three tables.
     */
    public static final String SurveyQuestionId = "surveyQuestionId";
    public static final String IsRequired = "isRequired";
    public static final String SortOrder = "sortOrder";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "ConferenceDB";
    }

    /**
     * Each constructor forwards its arguments unchanged to QMObject, as in the other survey
     * models.
     */
    public QMSurveyQuestionsSurvey(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMSurveyQuestionsSurvey(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMSurveyQuestionsSurvey(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int position) {
        super(context, databaseManager, c, position);
    }

    public QMSurveyQuestionsSurvey(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    public QMSurveyQuestionsSurvey(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    public QMSurveyQuestionsSurvey(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    public String getSurveyQuestionsSurveyId() {
        return getDataMapper().getString(SurveyQuestionsSurveyId);
    }

    public void setSurveyQuestionsSurveyId(String value) {
        getDataMapper().setValue(SurveyQuestionsSurveyId, value);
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

    public boolean getIsRequired() {
        return getDataMapper().getBoolean(IsRequired);
    }

    public void setIsRequired(boolean value) {
        // Written as the text "1" or "0", like isCorrect on the answer link; for example
        // setIsRequired(true) stores "1".
        getDataMapper().setValue(IsRequired, value ? "1" : "0");
    }

    public int getSortOrder() {
        return getDataMapper().getInt(SortOrder);
    }

    public void setSortOrder(int value) {
        // Position of the question within this one survey only, boxed as an Integer like the
        // answer link's sortOrder.
        getDataMapper().setValue(SortOrder, Integer.valueOf(value));
    }

}
