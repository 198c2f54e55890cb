package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QMSurveyUserResponse;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Answers an attendee has given, one record per question of a survey session.
 */
public abstract class SurveyResponseDAO extends QMBaseDAO<QMSurveyUserResponse> {

    public SurveyResponseDAO(QMContext aContext, QMLocaleAccessor containerX, QMDatabaseManager database) {
        super(aContext, containerX, database);
    }

    /**
     * The attendee's active response to the question in the session; a new unsaved object when
     * there is none.
     */
    public abstract QMSurveyUserResponse init(String surveySessionId, String surveyQuestionId, String attendeeId);

    /**
     * The attendee's active responses in the session.
     */
    public abstract Cursor getSurveyResponseBySurvey(String surveySessionId, String surveyId, String attendeeId);
}
