/*
 * Creates QMSurveyAnswer objects and reads answer rows from ConferenceDB. Both per-question
 * queries start from createAnswersOfQuestionQuery. That helper joins SurveyAnswers to
 * SurveyAnswerQuestions, keeps the question's active rows of both tables, and fixes their order.
 * Each caller then adds its own column list, plus one extra filter for correct answers, before
 * executing. The returned cursors stay open for the caller.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QMSurveyAnswer;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Answers are read from ConferenceDB through their SurveyAnswerQuestions links, ordered by the
 * link's sortOrder and then by row id.
 */
public class SurveyAnswerDAOImpl extends SurveyAnswerDAO {

    public SurveyAnswerDAOImpl(QMContext aContext, QMLocaleAccessor containerX, QMDatabaseManager database) {
        super(aContext, containerX, database);
    }

    @Override
    public QMSurveyAnswer init() {
        return new QMSurveyAnswer(getDbContext(), getDBManager());
    }

    @Override
    public QMSurveyAnswer init(Cursor cursor) {
        return new QMSurveyAnswer(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMSurveyAnswer init(Cursor cursor, int position) {
        return new QMSurveyAnswer(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMSurveyAnswer init(String objectId) {
        return new QMSurveyAnswer(getDbContext(), getDBManager(), objectId);
    }

    @Override
    public QMSurveyAnswer init(long _id) {
        return new QMSurveyAnswer(getDbContext(), getDBManager(), _id);
    }

    /**
     * Every active answer.
     */
    @Override
    public Cursor getListingData() {
        // This listing has no join and no ordering, unlike the per-question queries, so its row
        // order is whatever the database returns.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("SurveyAnswers")
                .setWhereClause("qmActive", "1")
                .execute();
    }

    @Override
    public Cursor getSurveyAnswerBySurveyQuestionId(String surveyQuestionId) {
        // Selecting SurveyAnswers.* keeps only the answer table's columns, so _id is the answer's
        // row id and not the link's.
        return createAnswersOfQuestionQuery(surveyQuestionId)
                .setSelect("SurveyAnswers.*")
                .execute();
    }

    /**
     * The isCorrect filter is added on top of the shared filters, so an answer counts as correct
     * only through an active link to this question. An answer marked correct only under another
     * question is not returned.
     */
    @Override
    public Cursor getCorrectSurveyAnswersByQuestionId(String surveyQuestionId) {
        // surveyAnswerId must stay the first column; the quiz score reads it by index.
        return createAnswersOfQuestionQuery(surveyQuestionId)
                .setSelect("SurveyAnswers.surveyAnswerId", "SurveyAnswers._id")
                .setWhereClause("SurveyAnswerQuestions", "isCorrect", "1")
                .execute();
    }

    /**
     * Builds the query without running it and sets no select list, so each caller must call
     * setSelect before execute. qmActive is checked on both sides: deactivating either the answer
     * or its link hides the answer. The join is on surveyAnswerId, with order by the link's
     * sortOrder and then the answer's _id. Example: two links with sortOrder 2 list the answer
     * with the lower row id first.
     */
    private QMDatabaseQuery createAnswersOfQuestionQuery(String surveyQuestionId) {
        return createQuery(getDbContext(), "ConferenceDB")
                .setFrom("SurveyAnswers")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "SurveyAnswerQuestions", "surveyAnswerId")
                .setWhereClause("SurveyAnswerQuestions", "surveyQuestionId", surveyQuestionId)
                .setWhereClause("SurveyAnswerQuestions", "qmActive", "1")
                .setWhereClause("SurveyAnswers", "qmActive", "1")
                .setOrderByWithOverride("sortOrder", "SurveyAnswerQuestions")
                .setOrderByWithOverride("_id", "SurveyAnswers");
    }
}
