package com.dralatix.conference.surveys.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * Answer choice in the SurveyAnswers table of ConferenceDB. Which question an answer belongs to,
 * its order and whether it is correct are kept in SurveyAnswerQuestions. The public selected and
 * response fields hold the attendee's input while a survey is being filled in; they are not
 * stored.
 */
public class QMSurveyAnswer extends QMObject {
    public static final String TABLE_NAME = "SurveyAnswers";

    // DB Column
    public static final String SurveyAnswerId = "surveyAnswerId";
    public static final String Title = "title";
    public static final String QmActive = "qmActive";

    /**
     * True while the attendee has this choice ticked. Not a column.
     */
    public boolean selected = false;

    /**
     * Typed text of an open-ended question, kept on the question's first answer. Not a column.
     */
    public String response = null;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "ConferenceDB";
    }

    public QMSurveyAnswer(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMSurveyAnswer(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMSurveyAnswer(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int position) {
        super(context, databaseManager, c, position);
    }

    public QMSurveyAnswer(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    public QMSurveyAnswer(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    public QMSurveyAnswer(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    public String getSurveyAnswerId() {
        return getDataMapper().getString(SurveyAnswerId);
    }

    public void setSurveyAnswerId(String value) {
        getDataMapper().setValue(SurveyAnswerId, value);
    }

    public String getTitle() {
        return getDataMapper().getString(Title);
    }

    public void setTitle(String value) {
        getDataMapper().setValue(Title, value);
    }

}
