/*
 * Creates QMSurveyQuestionsSurvey link objects and reads question-survey links from ConferenceDB.
 * Two queries answer whether a question is required in a survey and how many active links a survey
 * has. isRequired loads the first matching row through init(Cursor), reads its flag and
 * invalidates the object. getNumberOfQuestionsBySurveyId reads a COUNT(*) result. Both close their
 * cursors before returning, while getListingData hands an open cursor to the caller.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QMSurveyQuestionsSurvey;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Question-survey links are read from ConferenceDB.
 */
public class SurveyQuestionsSurveyDAOImpl extends SurveyQuestionsSurveyDAO {

    public SurveyQuestionsSurveyDAOImpl(QMContext aContext, QMLocaleAccessor containerX, QMDatabaseManager database) {
        super(aContext, containerX, database);
    }

    @Override
    public QMSurveyQuestionsSurvey init() {
        return new QMSurveyQuestionsSurvey(getDbContext(), getDBManager());
    }

    @Override
    public QMSurveyQuestionsSurvey init(Cursor cursor) {
        return new QMSurveyQuestionsSurvey(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMSurveyQuestionsSurvey init(Cursor cursor, int position) {
        return new QMSurveyQuestionsSurvey(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMSurveyQuestionsSurvey init(String objectId) {
        return new QMSurveyQuestionsSurvey(getDbContext(), getDBManager(), objectId);
    }

    @Override
    public QMSurveyQuestionsSurvey init(long _id) {
        return new QMSurveyQuestionsSurvey(getDbContext(), getDBManager(), _id);
    }

    /**
     * Every active link, grouped by survey in question order.
     */
    @Override
    public Cursor getListingData() {
        // Sorted by surveyId, then sortOrder, then _id, so each survey's links come together in
        // question order, with the row id settling ties.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("SurveyQuestionsSurveys")
                .setWhereClause("qmActive", "1")
                .setOrderBy("surveyId", "sortOrder", "_id")
                .execute();
    }

    @Override
    public boolean isRequired(String surveyQuestionId, String surveyId) {
        // There is no ORDER BY here. If the same question is linked to the survey more than once,
        // the database decides which link's flag is read.
        Cursor cursor = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("SurveyQuestionsSurveys")
                .setWhereClause("surveyQuestionId", surveyQuestionId)
                .setWhereClause("surveyId", surveyId)
                .setWhereClause("qmActive", "1")
                .execute();
        // Stays false when no active link exists, so a question outside the survey counts as
        // optional.
        boolean isRequired = false;
        if (cursor.moveToFirst()) {
            // The object is built from the cursor's first row and is invalidated while the cursor
            // is still open, before cursor.close() runs.
            QMSurveyQuestionsSurvey link = init(cursor);
            isRequired = link.getIsRequired();
            link.invalidate();
        }
        cursor.close();
        return isRequired;
    }

    @Override
    public int getNumberOfQuestionsBySurveyId(String surveyId) {
        // Counts active link rows, not distinct questions, and does not check whether the question
        // rows are active. The count can therefore differ from the rows
        // getSurveyQuestionsBySurveyId returns. Example: a deactivated question with an active
        // link counts here but is not listed there.
        Cursor cursor = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("COUNT(*)")
                .setFrom("SurveyQuestionsSurveys")
                .setWhereClause("surveyId", surveyId)
                .setWhereClause("qmActive", "1")
                .execute();
        int count = 0;
        // COUNT(*) without GROUP BY yields one row, so the 0 default applies only if the cursor is
        // unexpectedly empty.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }
}
