/*
 * Maps one Surveys row of ConferenceDB to getters and setters over the QMObject data mapper, and
 * turns its text type column into the SURVEY_TYPE enum. getSurveyType passes the stored text to
 * SURVEY_TYPE.getValue, and isQuiz compares that result with Quiz. Any row whose type is not
 * exactly "Quiz" is therefore handled as a plain survey. The constructors only forward to the
 * matching QMObject constructor.
 */
package com.dralatix.conference.surveys.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.QMTestColumn;

/**
 * Survey row in the Surveys table of ConferenceDB. A survey is either a plain survey or a quiz,
 * told apart by its type column.
 */
public class QMSurvey extends QMObject {
    public static final String TABLE_NAME = "Surveys";

    // DB Column
    @QMTestColumn(type = String.class)
    public static final String SurveyId = "surveyId";
    public static final String Title = "title";
    /**
     * Holds the exact name of a SURVEY_TYPE constant; the listing queries compare it with name().
     */
    public static final String Type = "type";
    public static final String QmActive = "qmActive";

    /**
     * The constant names double as the stored text, so renaming a constant changes which rows
     * match it.
     */
    public static enum SURVEY_TYPE {
        Survey, Quiz;

        /**
         * Null, empty or unknown text gives Survey.
         */
        public static SURVEY_TYPE getValue(String typeString) {
            // Starting from Survey makes it the result for null and for any text that matches no
            // constant.
            SURVEY_TYPE surveyType = Survey;
            if (typeString != null) {
                for (SURVEY_TYPE type : values()) {
                    // Matching is exact and case-sensitive: "Quiz" gives Quiz, but "quiz" or "
                    // Quiz" give Survey.
                    if (type.name().equals(typeString)) {
                        surveyType = type;
                        break;
                    }
                }
            }
            return surveyType;
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "ConferenceDB";
    }

    public QMSurvey(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMSurvey(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMSurvey(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int position) {
        super(context, databaseManager, c, position);
    }

    public QMSurvey(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    public QMSurvey(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    public QMSurvey(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    public String getSurveyId() {
        return getDataMapper().getString(SurveyId);
    }

    public void setSurveyId(String surveyId) {
        getDataMapper().setValue(SurveyId, surveyId);
    }

    public String getTitle() {
        return getDataMapper().getString(Title);
    }

    public void setTitle(String title) {
        getDataMapper().setValue(Title, title);
    }

    public String getType() {
        return getDataMapper().getString(Type);
    }

    public void setType(String type) {
        getDataMapper().setValue(Type, type);
    }

    public SURVEY_TYPE getSurveyType() {
        // Never returns null, because getValue falls back to Survey.
        return SURVEY_TYPE.getValue(getType());
    }

    public boolean isQuiz() {
        // A missing or unknown type column reads as not a quiz, since getSurveyType turns it into
        // Survey.
        return SURVEY_TYPE.Quiz.equals(getSurveyType());
    }
}
