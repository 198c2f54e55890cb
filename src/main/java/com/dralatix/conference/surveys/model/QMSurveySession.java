/*
 * Maps one row of the SurveySessions table in ConferenceDB, reading and writing each column
 * through the data mapper inherited from QMObject, using the column-name constants below. Beyond
 * the plain accessors, it answers whether the current attendee has already submitted a
 * single-submission session. getState and isCompleted do this by fetching that attendee's
 * completed-survey row through the DAOs they are given and reading its stored state string, which
 * SURVEY_STATE parses. Both give the neutral answer (none or false) without reading that row when
 * the object has no id, allows multiple submissions, or is asked about a specific question.
 * getSurveyHeaderType picks a localized section label from whether a survey exists and whether an
 * event id is set.
 */
package com.dralatix.conference.surveys.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.surveys.dao.CompletedSurveyDAO;
import com.dralatix.conference.surveys.dao.SurveyDAO;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.QMTestColumn;
import com.dralatix.quickstart.localization.L;

public class QMSurveySession extends QMObject {
    public static final String TABLE_NAME = "SurveySessions";

    // DB Column
    @QMTestColumn(type = String.class)
    public static final String SurveySessionId = "surveySessionId";
    @QMTestColumn(type = String.class)
    public static final String SurveyId = "surveyId";
    @QMTestColumn(type = String.class)
    public static final String EventId = "eventId";
    public static final String Title = "title";
    public static final String SortOrder = "sortOrder";
    public static final String Url = "url";
    public static final String Publish = "publish";
    public static final String MultipleSubmission = "multipleSubmission";
    public static final String StartTime = "startTime";
    public static final String EndTime = "endTime";

    // Survey State
    public static enum SURVEY_STATE {
        /**
         * States stored as text on a completed-survey row; only these exact names parse, and
         * anything else falls back to a default.
         */
        none, pending, sent;

        /**
         * Same parse with none as the fallback, so a missing or unknown stored state reads as
         * none.
         */
        public static final SURVEY_STATE getValue(String stateString) {
            return getValue(stateString, SURVEY_STATE.none);
        }

        /**
         * Returns defaultValue for null or empty input and for any string that is not an exact,
         * case-sensitive constant name, because valueOf's IllegalArgumentException is swallowed;
         * e.g. "pending" gives pending, while "Pending" or "done" gives defaultValue.
         */
        public static final SURVEY_STATE getValue(String stateString, SURVEY_STATE defaultValue) {
            SURVEY_STATE surveyState = defaultValue;
            if (!TextUtils.isEmpty(stateString)) {
                try {
                    surveyState = SURVEY_STATE.valueOf(stateString);
                } catch (Exception e) {
                    // Do Nothing
                }
            }
            return surveyState;
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        // Fixed database name; together with TABLE_NAME it tells the QMObject base where this row
        // is stored.
        return "ConferenceDB";
    }

    public QMSurveySession(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMSurveySession(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMSurveySession(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int defaultCount) {
        super(context, databaseManager, c, defaultCount);
    }

    public QMSurveySession(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    public QMSurveySession(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    public QMSurveySession(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    public String getSurveySessionId() {
        return getDataMapper().getString(SurveySessionId);
    }

    public void setSurveySessionId(String surveySessionId) {
        getDataMapper().setValue(SurveySessionId, surveySessionId);
    }

    public String getSurveyId() {
        return getDataMapper().getString(SurveyId);
    }

    public void setSurveyId(String surveyId) {
        getDataMapper().setValue(SurveyId, surveyId);
    }

    public String getEventId() {
        return getDataMapper().getString(EventId);
    }

    public void setEventId(String eventId) {
        getDataMapper().setValue(EventId, eventId);
    }

    public String getTitle() {
        return getDataMapper().getString(Title);
    }

    public void setTitle(String title) {
        getDataMapper().setValue(Title, title);
    }

    public int getSortOrder() {
        return getDataMapper().getInt(SortOrder);
    }

    public void setSortOrder(int sortOrder) {
        getDataMapper().setValue(SortOrder, sortOrder);
    }

    public String getUrl() {
        return getDataMapper().getString(Url);
    }

    public void setUrl(String url) {
        getDataMapper().setValue(Url, url);
    }

    public int getPublish() {
        return getDataMapper().getInt(Publish);
    }

    public void setPublish(int publish) {
        getDataMapper().setValue(Publish, publish);
    }

    public boolean getMultipleSubmission() {
        return getDataMapper().getBoolean(MultipleSubmission);
    }

    public void setMultipleSubmission(boolean multipleSubmission) {
        getDataMapper().setValue(MultipleSubmission, multipleSubmission);
    }

    public String getStartTime() {
        return getDataMapper().getString(StartTime);
    }

    public void setStartTime(String startTime) {
        getDataMapper().setValue(StartTime, startTime);
    }

    public String getEndTime() {
        return getDataMapper().getString(EndTime);
    }

    public void setEndTime(String endTime) {
        getDataMapper().setValue(EndTime, endTime);
    }

    /**
     * Returns true only when the attendee's completed-survey row for this session exists and holds
     * sent or pending, so a submission still waiting to be resent already counts as completed.
     * Sessions allowing multiple submissions, calls with a non-empty questionId, and objects
     * without an id always yield false.
     */
    public boolean isCompleted(String questionId, SurveyDAO surveyDao, CompletedSurveyDAO completedSurveyDao,
            String attendeeId) {
        boolean isCompleted = false;
        // The lookup key is the base object id, not the value of the surveySessionId column.
        String surveySessionId = getObjectId();
        if (!TextUtils.isEmpty(surveySessionId) && !getMultipleSubmission() && TextUtils.isEmpty(questionId)) {
            QMSurvey qSurvey = surveyDao.init(getSurveyId());
            // Every object fetched from a DAO in this method is invalidated after use, on both the
            // found and the not-found branch.
            qSurvey.invalidate();
            QMCompletedSurvey cs = completedSurveyDao.getCompletedSurveysWithSurveySessionId(surveySessionId,
                    attendeeId);
            if (cs.exists()) {
                // The state is copied out before invalidate releases the row.
                String state = cs.getState();
                cs.invalidate();
                isCompleted = SURVEY_STATE.sent.name().equals(state) || SURVEY_STATE.pending.name().equals(state);
            } else {
                cs.invalidate();
            }
        }

        return isCompleted;
    }

    /**
     * True when eventId is non-null and non-empty; getSurveyHeaderType uses the same test to
     * choose the Sessions label over General.
     */
    public boolean isEventSurveySession() {
        return !TextUtils.isEmpty(getEventId()) ? true : false;
    }

    /**
     * Same guards and lookup as isCompleted, but returns the parsed state itself: a stored "sent"
     * gives sent, while an empty or unrecognised state, or no completed row at all, gives none.
     */
    public SURVEY_STATE getState(String questionId, SurveyDAO surveyDao, CompletedSurveyDAO completedSurveyDao,
            String attendeeId) {
        String surveySessionId = getObjectId();
        if (TextUtils.isEmpty(surveySessionId)) {
            return SURVEY_STATE.none;
        }

        if (getMultipleSubmission()) {
            return SURVEY_STATE.none;
        } else {
            if (!TextUtils.isEmpty(questionId)) {
                return SURVEY_STATE.none;
            }

            QMSurvey qSurvey = surveyDao.init(getSurveyId());
            qSurvey.invalidate();
            QMCompletedSurvey cs = completedSurveyDao.getCompletedSurveysWithSurveySessionId(surveySessionId,
                    attendeeId);
            if (cs.exists()) {
                String state = cs.getState();
                cs.invalidate();
                return SURVEY_STATE.getValue(state);
            } else {
                cs.invalidate();
                return SURVEY_STATE.none;
            }
        }
    }

    /**
     * Uses only its arguments and the DAO, not this row's fields. Returns an empty string when the
     * survey does not exist; otherwise it returns the General label when eventId is null or empty
     * and the Sessions label when it is set, passing an English word alongside each label key.
     */
    public String getSurveyHeaderType(String surveyId, String eventId, SurveyDAO surveyDao) {
        QMSurvey survey = surveyDao.init(surveyId);
        if (!survey.exists()) {
            survey.invalidate();
            return "";
        } else {
            survey.invalidate();
            if (TextUtils.isEmpty(eventId)) {
                return L.getString(L.LABEL_GENERAL, "General");
            } else {
                return L.getString(L.LABEL_SESSIONS, "Sessions");
            }
        }
    }
}
