package com.dralatix.conference.surveys.event;

/**
 * Posted on the event bus after the attendee has submitted a survey, so that game points can be
 * claimed for it. Carries the object id of the survey session.
 */
public class QMSurveySubmittedEvent {

    private final String mSurveySessionId;

    public QMSurveySubmittedEvent(String surveySessionId) {
        mSurveySessionId = surveySessionId;
    }

    public String getSurveySessionId() {
        return mSurveySessionId;
    }
}
