/*
 * Creates QMSurveyQuestion objects and reads question rows from ConferenceDB.
 * getSurveyQuestionsBySurveyId joins SurveyQuestions to SurveyQuestionsSurveys on
 * surveyQuestionId, so a question can sit in several surveys, each with its own position.
 * getListingData reads the question table alone. Both return open cursors for the caller.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QMSurveyQuestion;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Questions are read from ConferenceDB through their SurveyQuestionsSurveys links, ordered by the
 * link's sortOrder and then by row id.
 */
public class SurveyQuestionDAOImpl extends SurveyQuestionDAO {

    public SurveyQuestionDAOImpl(QMContext aContext, QMLocaleAccessor containerX, QMDatabaseManager database) {
        super(aContext, containerX, database);
    }

    @Override
    public QMSurveyQuestion init() {
        return new QMSurveyQuestion(getDbContext(), getDBManager());
    }

    @Override
    public QMSurveyQuestion init(Cursor cursor) {
        return new QMSurveyQuestion(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMSurveyQuestion init(Cursor cursor, int position) {
        return new QMSurveyQuestion(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMSurveyQuestion init(String objectId) {
        return new QMSurveyQuestion(getDbContext(), getDBManager(), objectId);
    }

    @Override
    public QMSurveyQuestion init(long _id) {
        return new QMSurveyQuestion(getDbContext(), getDBManager(), _id);
    }

    /**
     * Every active question.
     */
    @Override
    public Cursor getListingData() {
        // There is no join here, so a question used by several surveys is listed once, and in no
        // set order.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("SurveyQuestions")
                .setWhereClause("qmActive", "1")
                .execute();
    }

    @Override
    public Cursor getSurveyQuestionsBySurveyId(String surveyId) {
        // Selecting SurveyQuestions.* drops the link columns, so sortOrder and the link's _id are
        // not in the result. Both the link and the question need qmActive = 1; deactivating one
        // link removes the question from that survey only. Ties in sortOrder fall back to the
        // question's row id, so repeated calls give the same order.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("SurveyQuestions.*")
                .setFrom("SurveyQuestions")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "SurveyQuestionsSurveys", "surveyQuestionId")
                .setWhereClause("SurveyQuestionsSurveys", "surveyId", surveyId)
                .setWhereClause("SurveyQuestionsSurveys", "qmActive", "1")
                .setWhereClause("SurveyQuestions", "qmActive", "1")
                .setOrderByWithOverride("sortOrder", "SurveyQuestionsSurveys")
                .setOrderByWithOverride("_id", "SurveyQuestions")
                .execute();
    }
}
