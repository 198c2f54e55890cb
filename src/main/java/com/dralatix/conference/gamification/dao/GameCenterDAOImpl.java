/*
 * Implements the game center lookups on ConferenceDB. The init overloads build QMGameInstruction
 * objects, and getListingData returns the same cursor as getGameInstructions. The activity lookup
 * and the quiz link lookup share findFirstId, which yields one row id or -1. A result of -1
 * produces an object built without an id rather than null.
 */
package com.dralatix.conference.gamification.dao;

import android.database.Cursor;

import com.dralatix.conference.gamification.model.QMGameActivity;
import com.dralatix.conference.gamification.model.QMGameInstruction;
import com.dralatix.conference.gamification.model.QMGameQuizLink;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Reads the game tables of ConferenceDB.
 */
public class GameCenterDAOImpl extends GameCenterDAO {

    public GameCenterDAOImpl(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    @Override
    public QMGameInstruction init() {
        return new QMGameInstruction(getDbContext(), getDBManager());
    }

    @Override
    public QMGameInstruction init(Cursor cursor) {
        return new QMGameInstruction(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMGameInstruction init(Cursor cursor, int position) {
        return new QMGameInstruction(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMGameInstruction init(String objectId) {
        return new QMGameInstruction(getDbContext(), getDBManager(), objectId);
    }

    @Override
    public QMGameInstruction init(long _id) {
        return new QMGameInstruction(getDbContext(), getDBManager(), _id);
    }

    @Override
    public Cursor getListingData() {
        return getGameInstructions();
    }

    @Override
    public Cursor getGameInstructions() {
        // Only rows with qmActive 1 are listed, ordered by sortOrder and then by lowercase title,
        // so entries with equal sortOrder fall back to case-insensitive alphabetical order.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom(QMGameInstruction.TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setOrderBy("sortOrder", QMDatabaseQuery.lowerFunction("title"))
                .execute();
    }

    @Override
    public QMGameActivity initGameActivity(String activityType, boolean activeOnly) {
        // When several rows share the type, the smallest _id wins because findFirstId orders by
        // _id.
        long _id = findFirstId(QMGameActivity.TABLE_NAME, QMGameActivity.ActivityType, activityType, activeOnly);
        // For example, a type with no matching row yields -1 and therefore the constructor without
        // an id.
        return _id > -1
                ? new QMGameActivity(getDbContext(), getDBManager(), _id)
                : new QMGameActivity(getDbContext(), getDBManager());
    }

    @Override
    public QMGameQuizLink initQuizLink(String surveySessionId, boolean activeOnly) {
        long _id = findFirstId(QMGameQuizLink.TABLE_NAME, QMGameQuizLink.SurveySessionId, surveySessionId, activeOnly);
        return _id > -1
                ? new QMGameQuizLink(getDbContext(), getDBManager(), _id)
                : new QMGameQuizLink(getDbContext(), getDBManager());
    }

    /**
     * Row id of the first row whose column has the value, or -1. The cursor is closed here.
     */
    private long findFirstId(String table, String column, String value, boolean activeOnly) {
        // Only _id is selected, so getLong(0) below reads that column.
        QMDatabaseQuery query = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("_id")
                .setFrom(table)
                .setWhereClause(column, value);
        if (activeOnly) {
            query.setWhereClause("qmActive", "1");
        }
        Cursor cursor = query.setOrderBy("_id").execute();
        long _id = -1;
        // An empty result leaves _id at -1.
        if (cursor.moveToFirst()) {
            _id = cursor.getLong(0);
        }
        // The cursor is closed before returning, so callers receive only the id and have nothing
        // to release.
        cursor.close();
        return _id;
    }
}
