/*
 * Extends QMSurveySession with a score held in a plain field beside the data mapper. Each
 * constructor only forwards to the matching QMSurveySession constructor, so none of them fills the
 * score. The value has to be set with setScore after construction.
 */
package com.dralatix.conference.surveys.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;

/**
 * Survey session that also carries the attendee's quiz score, read from the "score" column of the
 * joined CompletedSurveys row. The score lives only in memory; -1 means no score.
 */
public class QMScoreSurveySession extends QMSurveySession {

    /**
     * Kept outside the data mapper, so every newly built object starts at -1 whatever row its
     * cursor holds.
     */
    private double mScore = -1;

    public QMScoreSurveySession(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMScoreSurveySession(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMScoreSurveySession(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int position) {
        super(context, databaseManager, c, position);
    }

    public QMScoreSurveySession(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    public QMScoreSurveySession(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    public QMScoreSurveySession(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    public double getScore() {
        return mScore;
    }

    public void setScore(double score) {
        // There is no range check, so any double is accepted, including -1.
        mScore = score;
    }
}
