package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QMSurveyAnswer;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Answer choices of survey questions. The answer cursors keep one order for a question, so list
 * positions can index the answers.
 */
public abstract class SurveyAnswerDAO extends QMBaseDAO<QMSurveyAnswer> {

    public SurveyAnswerDAO(QMContext aContext, QMLocaleAccessor containerX, QMDatabaseManager database) {
        super(aContext, containerX, database);
    }

    /**
     * Active answers of the question in display order, with the SurveyAnswers columns (_id and
     * title included).
     */
    public abstract Cursor getSurveyAnswerBySurveyQuestionId(String surveyQuestionId);

    /**
     * Correct answers of the question. Column 0 is surveyAnswerId.
     */
    public abstract Cursor getCorrectSurveyAnswersByQuestionId(String surveyQuestionId);
}
