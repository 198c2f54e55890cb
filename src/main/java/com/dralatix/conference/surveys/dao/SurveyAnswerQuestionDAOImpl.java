/*
 * Creates QMSurveyAnswerQuestion objects, each tied to the DAO's database context and manager,
 * from a cursor row, a row id, an object id, or from nothing. It also lists the active
 * answer-question links in ConferenceDB as an open cursor, with no per-question filter.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QMSurveyAnswerQuestion;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Answer-question links are read from ConferenceDB.
 */
public class SurveyAnswerQuestionDAOImpl extends SurveyAnswerQuestionDAO {

    public SurveyAnswerQuestionDAOImpl(QMContext aContext, QMLocaleAccessor containerX, QMDatabaseManager database) {
        super(aContext, containerX, database);
    }

    @Override
    public QMSurveyAnswerQuestion init() {
        // Gives an object that is not loaded from any row.
        return new QMSurveyAnswerQuestion(getDbContext(), getDBManager());
    }

    @Override
    public QMSurveyAnswerQuestion init(Cursor cursor) {
        return new QMSurveyAnswerQuestion(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMSurveyAnswerQuestion init(Cursor cursor, int position) {
        return new QMSurveyAnswerQuestion(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMSurveyAnswerQuestion init(String objectId) {
        return new QMSurveyAnswerQuestion(getDbContext(), getDBManager(), objectId);
    }

    @Override
    public QMSurveyAnswerQuestion init(long _id) {
        return new QMSurveyAnswerQuestion(getDbContext(), getDBManager(), _id);
    }

    /**
     * Every active link, grouped by question in answer order.
     */
    @Override
    public Cursor getListingData() {
        // Ordering by surveyQuestionId, then sortOrder, then _id keeps each question's links
        // together and in answer order, with the row id settling equal sortOrder values. Example:
        // links (q1, sortOrder 2, id 5) and (q1, sortOrder 1, id 9) come out as 9, then 5.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("SurveyAnswerQuestions")
                .setWhereClause("qmActive", "1")
                .setOrderBy("surveyQuestionId", "sortOrder", "_id")
                .execute();
    }
}
