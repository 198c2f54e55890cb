package com.dralatix.conference.surveys.dao;

import com.dralatix.conference.surveys.model.QMCompletedSurvey;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Completed survey records of attendees. Lookups never return null: when no record matches, a new
 * unsaved object is returned and exists() is false.
 */
public abstract class CompletedSurveyDAO extends QMBaseDAO<QMCompletedSurvey> {

    public CompletedSurveyDAO(QMContext aContext, QMLocaleAccessor containerX, QMDatabaseManager database) {
        super(aContext, containerX, database);
    }

    /**
     * The newest active record of the session for this attendee. Records saved without an attendee
     * id match every attendee.
     */
    public abstract QMCompletedSurvey getCompletedSurveysWithSurveySessionId(String surveySessionId, String attendeeId);

    /**
     * Same lookup as getCompletedSurveysWithSurveySessionId.
     */
    public abstract QMCompletedSurvey init(String surveySessionId, String attendeeId);

    /**
     * Stores the score on the attendee's record of the session. Without a record nothing is
     * stored.
     */
    public abstract void saveUserScore(String surveySessionId, String attendeeId, double score);
}
