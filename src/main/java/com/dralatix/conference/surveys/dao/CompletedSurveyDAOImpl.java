/*
 * Builds QMCompletedSurvey objects tied to the DAO's database context and manager, and finds
 * completed-survey rows in UserInfoDB. The two-argument init hands off to
 * getCompletedSurveysWithSurveySessionId. That method runs findNewestId for the attendee and, if
 * nothing is found and an attendee was given, runs it again with a null attendee. The row id found
 * is then loaded through init(long). saveUserScore uses the same lookup to update an existing
 * row's score. Each lookup closes its own cursor, while getListingData returns its cursor open to
 * the caller.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QMCompletedSurvey;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Completed surveys are user data, so they are read from and written to UserInfoDB.
 */
public class CompletedSurveyDAOImpl extends CompletedSurveyDAO {

    /**
     * Shared by getListingData and findNewestId, so both query the same database name that
     * QMCompletedSurvey.getDbName reports.
     */
    private static final String DB_NAME = "UserInfoDB";

    public CompletedSurveyDAOImpl(QMContext aContext, QMLocaleAccessor containerX, QMDatabaseManager database) {
        super(aContext, containerX, database);
    }

    @Override
    public QMCompletedSurvey init() {
        // Gives an object with no row behind it; getCompletedSurveysWithSurveySessionId returns
        // this when no row matches, and saveUserScore tells that case apart with exists().
        return new QMCompletedSurvey(getDbContext(), getDBManager());
    }

    @Override
    public QMCompletedSurvey init(Cursor cursor) {
        return new QMCompletedSurvey(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMCompletedSurvey init(Cursor cursor, int position) {
        return new QMCompletedSurvey(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMCompletedSurvey init(String objectId) {
        return new QMCompletedSurvey(getDbContext(), getDBManager(), objectId);
    }

    @Override
    public QMCompletedSurvey init(long _id) {
        return new QMCompletedSurvey(getDbContext(), getDBManager(), _id);
    }

    @Override
    public QMCompletedSurvey init(String surveySessionId, String attendeeId) {
        // Unlike the other init overloads, this one queries the database and may return an empty
        // object instead of a loaded row.
        return getCompletedSurveysWithSurveySessionId(surveySessionId, attendeeId);
    }

    /**
     * Every active completed survey, newest first.
     */
    @Override
    public Cursor getListingData() {
        // Only rows with qmActive = 1 are listed; inactive rows stay in the table but are not
        // returned.
        return createQuery(getDbContext(), DB_NAME)
                .setSelect("*")
                .setFrom(QMCompletedSurvey.TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setOrderBy("_id DESC")
                .execute();
    }

    @Override
    public QMCompletedSurvey getCompletedSurveysWithSurveySessionId(String surveySessionId, String attendeeId) {
        // Same attendee rule as the quiz listings: rows without an attendee belong to everyone.
        // The attendee's own row is preferred to such a row.
        long _id = findNewestId(surveySessionId, attendeeId);
        // The second search runs only when the attendee's own search found nothing. With a null
        // attendeeId the first search already looked for rows without an attendee, so it is not
        // repeated. Example: attendee A has no row, but an active row with id 7 and no attendee
        // exists; the first search gives -1, the second gives 7, and init(7) loads that row.
        if (_id < 0 && attendeeId != null) {
            _id = findNewestId(surveySessionId, null);
        }
        // Any id above the -1 marker loads that row; otherwise an empty object comes back, so
        // callers never get null.
        return _id > -1 ? init(_id) : init();
    }

    /**
     * Row id of the newest active record of the session and attendee (null: no attendee), or -1.
     * The cursor is closed here, so the returned object owns none.
     */
    private long findNewestId(String surveySessionId, String attendeeId) {
        // Only _id is selected, and ordering by _id DESC puts the highest id first. When several
        // active rows match the same session and attendee, the one with the highest id wins.
        Cursor cursor = createQuery(getDbContext(), DB_NAME)
                .setSelect("_id")
                .setFrom(QMCompletedSurvey.TABLE_NAME)
                .setWhereClause("surveySessionId", surveySessionId)
                .setWhereClause("attendeeId", attendeeId)
                .setWhereClause("qmActive", "1")
                .setOrderBy("_id DESC")
                .execute();
        long _id = -1;
        // An empty result leaves _id at -1, the not-found marker that the callers test for.
        if (cursor.moveToFirst()) {
            _id = cursor.getLong(0);
        }
        cursor.close();
        return _id;
    }

    @Override
    public void saveUserScore(String surveySessionId, String attendeeId, double score) {
        // Because the lookup can fall back to a row without an attendee, the score may be written
        // to that shared row when the attendee has no row of their own.
        QMCompletedSurvey completedSurvey = getCompletedSurveysWithSurveySessionId(surveySessionId, attendeeId);
        // A missing row is only logged; no new row is created to hold the score.
        if (completedSurvey.exists()) {
            completedSurvey.setScore(score);
            // Save errors are logged and not rethrown, so the method returns normally either way.
            try {
                completedSurvey.save();
            } catch (Exception e) {
                QL.with(getDbContext(), this).e("Could not save the score of survey session " + surveySessionId, e);
            }
        } else {
            QL.with(getDbContext(), this).w("No completed survey to store the score of survey session " + surveySessionId);
        }
        // Runs on both branches, after any save, because the object is used only inside this
        // method.
        completedSurvey.invalidate();
    }
}
