/*
 * Maps one CompletedSurveys row of UserInfoDB to typed getters and setters over the QMObject data
 * mapper. The column names are held as constants for use in queries. All fields go through the
 * mapper, and the score is kept as text: setScore writes the double's string form and getScore
 * parses it back, returning -1 for anything it cannot read. The constructors only pass their
 * arguments to the matching QMObject constructor.
 */
package com.dralatix.conference.surveys.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.QMTestColumn;

/**
 * One submission of a survey session by an attendee, in the CompletedSurveys table of UserInfoDB.
 * The state is a QMSurveySession.SURVEY_STATE name (sent or pending); score is the quiz result in
 * percent.
 */
public class QMCompletedSurvey extends QMObject {
    /**
     * Used both by CompletedSurveyDAOImpl's queries and by getTableName, so both name the same
     * table.
     */
    public static final String TABLE_NAME = "CompletedSurveys";

    // DB Column
    @QMTestColumn(type = String.class)
    public static final String CompletedSurveyId = "completedSurveyId";
    @QMTestColumn(type = String.class)
    public static final String SurveySessionId = "surveySessionId";
    @QMTestColumn(type = String.class)
    public static final String AttendeeId = "attendeeId";
    public static final String State = "state";
    /**
     * Stored as text by setScore, not as a number, so queries comparing scores compare strings.
     */
    public static final String Score = "score";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        // Must match the DB_NAME in CompletedSurveyDAOImpl, because the DAO queries that name
        // directly instead of asking the model.
        return "UserInfoDB";
    }

    public QMCompletedSurvey(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMCompletedSurvey(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMCompletedSurvey(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int position) {
        super(context, databaseManager, c, position);
    }

    public QMCompletedSurvey(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    public QMCompletedSurvey(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    /**
     * Wraps an existing data mapper instead of reading a row.
     */
    public QMCompletedSurvey(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    public String getCompletedSurveyId() {
        return getDataMapper().getString(CompletedSurveyId);
    }

    public void setCompletedSurveyId(String completedSurveyId) {
        getDataMapper().setValue(CompletedSurveyId, completedSurveyId);
    }

    /**
     * The id is stored as text, so a millisecond time stamp keeps all its digits.
     */
    public void setCompletedSurveyId(long completedSurveyId) {
        setCompletedSurveyId(String.valueOf(completedSurveyId));
    }

    public String getSurveySessionId() {
        return getDataMapper().getString(SurveySessionId);
    }

    public void setSurveySessionId(String surveySessionId) {
        getDataMapper().setValue(SurveySessionId, surveySessionId);
    }

    public String getAttendeeId() {
        return getDataMapper().getString(AttendeeId);
    }

    public void setAttendeeId(String attendeeId) {
        getDataMapper().setValue(AttendeeId, attendeeId);
    }

    public String getState() {
        return getDataMapper().getString(State);
    }

    public void setState(String state) {
        getDataMapper().setValue(State, state);
    }

    /**
     * Reads the stored text; a missing or unreadable score gives -1.
     */
    public double getScore() {
        // Trimming first lets " 85.5 " parse as 85.5; null, empty or blank text returns -1 without
        // any parse attempt.
        String score = getDataMapper().getString(Score);
        if (score == null || score.trim().length() == 0) {
            return -1;
        }
        try {
            return Double.parseDouble(score.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void setScore(double score) {
        // String.valueOf writes the full double text; for example, 75 is stored as "75.0", which
        // getScore parses back to 75.0.
        getDataMapper().setValue(Score, String.valueOf(score));
    }
}
