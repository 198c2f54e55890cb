package com.dralatix.conference.surveys.event;

/**
 * Posted on the event bus after the attendee has submitted a quiz, so that game points can be
 * claimed for it. Carries the object id of the survey session.
 */
public class QMQuizSubmittedEvent {

    private final String mSurveySessionId;

    public QMQuizSubmittedEvent(String surveySessionId) {
        mSurveySessionId = surveySessionId;
    }

    public String getSurveySessionId() {
        return mSurveySessionId;
    }
}
