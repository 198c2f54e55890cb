package com.dralatix.conference.exhibitors.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.dao.SurveySessionDAOImpl;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Survey sessions offered at an exhibitor. They are linked through the optional ConferenceDB
 * table ExhibitorSurveySessionLinks (exhibitorId, surveySessionId, qmActive); an event package
 * without that table has no exhibitor surveys.
 */
public class ExhibitorSurveySessionDAOImpl extends SurveySessionDAOImpl {

    protected static final String LINKS_TABLE = "ExhibitorSurveySessionLinks";

    public ExhibitorSurveySessionDAOImpl(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, localeAccessor, databaseManager);
    }

    /**
     * Looks the link table up in sqlite_master, because querying a missing table would throw.
     */
    public boolean isExhibitorSurveyLinksTableExisting() {
        Cursor cursor = createDatabaseQuery("ConferenceDB")
                .setSelect("name")
                .setFrom("sqlite_master")
                .setWhereClause("type", "table")
                .setWhereClause("name", LINKS_TABLE)
                .execute();
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Published sessions linked to the exhibitor whose time window contains the current time,
     * in sortOrder. An empty cursor when the link table does not exist.
     */
    public Cursor getSurveySessionsByExhibitorId(String exhibitorId) {
        QMDatabaseQuery query = createDatabaseQuery("ConferenceDB")
                .setSelect("SurveySessions.*")
                .addDistinct()
                .setFrom("SurveySessions");
        if (isExhibitorSurveyLinksTableExisting()) {
            query.setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, LINKS_TABLE, "surveySessionId", "SurveySessions", "surveySessionId")
                    .setWhereClause(LINKS_TABLE, "exhibitorId", exhibitorId)
                    .setWhereClause(LINKS_TABLE, "qmActive", "1");
        } else {
            query.setWhere("0");
        }
        return query.setWhereClause("SurveySessions", "publish", "1")
                .setWhere("datetime('now') >= SurveySessions.startTime")
                .setWhere("datetime('now') <= SurveySessions.endTime")
                .setOrderBy("SurveySessions.sortOrder")
                .execute();
    }
}
