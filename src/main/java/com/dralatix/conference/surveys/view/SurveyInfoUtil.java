package com.dralatix.conference.surveys.view;

import com.dralatix.conference.surveys.dao.CompletedSurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyDAO;
import com.dralatix.conference.surveys.model.QMScoreSurveySession;
import com.dralatix.conference.surveys.model.QMSurvey;

import java.util.ArrayList;

/**
 * Builds the list rows for survey sessions.
 */
public class SurveyInfoUtil {

    public SurveyInfoUtil() {
    }

    /**
     * One SurveyInfo per session, in the same order, so list positions index both lists. Each row
     * gets the survey its session names.
     */
    public ArrayList<SurveyInfo> getSurveyInfo(ArrayList<QMScoreSurveySession> sessions, SurveyDAO surveyDAO,
            CompletedSurveyDAO completedSurveyDAO, String attendeeId) {
        ArrayList<SurveyInfo> infos = new ArrayList<SurveyInfo>();
        for (QMScoreSurveySession session : sessions) {
            QMSurvey survey = surveyDAO.init(session.getSurveyId());
            infos.add(new SurveyInfo(session, survey, surveyDAO, completedSurveyDAO, attendeeId));
        }
        return infos;
    }
}
