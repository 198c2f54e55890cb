package com.dralatix.conference.surveys.dao;

import com.dralatix.conference.surveys.model.QMSurveyQuestionsSurvey;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Links between questions and surveys, with question order and the required flag.
 */
public abstract class SurveyQuestionsSurveyDAO extends QMBaseDAO<QMSurveyQuestionsSurvey> {

    public SurveyQuestionsSurveyDAO(QMContext aContext, QMLocaleAccessor containerX, QMDatabaseManager database) {
        super(aContext, containerX, database);
    }

    /**
     * True when the question must be answered in that survey.
     */
    public abstract boolean isRequired(String surveyQuestionId, String surveyId);

    public abstract int getNumberOfQuestionsBySurveyId(String surveyId);
}
