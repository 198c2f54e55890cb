/*
 * Abstract DAO base for answer-question link objects that adds no queries of its own. It only
 * passes the context, locale accessor and database manager up to QMBaseDAO, and
 * SurveyAnswerQuestionDAOImpl supplies the object factories and the listing.
 */
package com.dralatix.conference.surveys.dao;

import com.dralatix.conference.surveys.model.QMSurveyAnswerQuestion;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Links between answers and questions, with answer order and correctness.
 */
public abstract class SurveyAnswerQuestionDAO extends QMBaseDAO<QMSurveyAnswerQuestion> {

    public SurveyAnswerQuestionDAO(QMContext aContext, QMLocaleAccessor containerX, QMDatabaseManager database) {
        super(aContext, containerX, database);
    }
}
