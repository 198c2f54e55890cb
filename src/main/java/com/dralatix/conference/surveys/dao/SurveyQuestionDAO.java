package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QMSurveyQuestion;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Survey questions. Question cursors keep one order for a survey, so list positions can index the
 * attendee's answers.
 */
public abstract class SurveyQuestionDAO extends QMBaseDAO<QMSurveyQuestion> {

    public SurveyQuestionDAO(QMContext aContext, QMLocaleAccessor containerX, QMDatabaseManager database) {
        super(aContext, containerX, database);
    }

    /**
     * Active questions of the survey in display order, with the SurveyQuestions columns; _id is
     * the question row's id.
     */
    public abstract Cursor getSurveyQuestionsBySurveyId(String surveyId);
}
