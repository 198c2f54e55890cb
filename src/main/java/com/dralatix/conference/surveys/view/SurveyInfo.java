package com.dralatix.conference.surveys.view;

import com.dralatix.conference.surveys.dao.CompletedSurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyDAO;
import com.dralatix.conference.surveys.model.QMSurvey;
import com.dralatix.conference.surveys.model.QMSurveySession;

/**
 * One row of the survey and quiz lists: the session, its survey and the DAOs the row needs to work
 * out the attendee's completion state.
 */
public class SurveyInfo {

    private QMSurveySession mSurveySession;
    private QMSurvey mSurvey;
    private SurveyDAO mSurveyDAO;
    private CompletedSurveyDAO mCompletedSurveyDAO;
    private String mAttendeeId;

    public SurveyInfo(QMSurveySession surveySession, QMSurvey survey, SurveyDAO surveyDAO,
            CompletedSurveyDAO completedSurveyDAO, String attendeeId) {
        mSurveySession = surveySession;
        mSurvey = survey;
        mSurveyDAO = surveyDAO;
        mCompletedSurveyDAO = completedSurveyDAO;
        mAttendeeId = attendeeId;
    }

    public QMSurveySession getSurveySession() {
        return mSurveySession;
    }

    public QMSurvey getSurvey() {
        return mSurvey;
    }

    public SurveyDAO getSurveyDAO() {
        return mSurveyDAO;
    }

    public CompletedSurveyDAO getCompletedSurveyDAO() {
        return mCompletedSurveyDAO;
    }

    public String getAttendeeId() {
        return mAttendeeId;
    }

    /**
     * Releases the session and the survey.
     */
    public void invalidate() {
        if (mSurveySession != null) {
            mSurveySession.invalidate();
        }
        if (mSurvey != null) {
            mSurvey.invalidate();
        }
    }
}
