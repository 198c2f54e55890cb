/*
 * Typed accessors over one game-quiz link row: each getter and setter reads or writes a named
 * column through the data mapper inherited from QMObject. The two overrides give QMObject the
 * table and database the row belongs to. The constructors pass their arguments unchanged to
 * QMObject, covering an empty object, a cursor row (optionally at a given position), a string id,
 * a long id or an existing data mapper.
 */
package com.dralatix.conference.gamification.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * Marks a quiz session as part of the game, in the GameQuizLinks table of ConferenceDB. Such
 * quizzes are listed in the game center instead of the quiz list.
 */
public class QMGameQuizLink extends QMObject {
    public static final String TABLE_NAME = "GameQuizLinks";

    // DB Column
    public static final String GameQuizLinkId = "gameQuizLinkId";
    /**
     * Holds a survey session id, the same kind of id that submitGameActivity sends as its code for
     * surveys and quizzes.
     */
    public static final String SurveySessionId = "surveySessionId";
    public static final String QmActive = "qmActive";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "ConferenceDB";
    }

    /**
     * Gives an object with no row data; set the columns through the setters before use.
     */
    public QMGameQuizLink(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMGameQuizLink(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMGameQuizLink(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int position) {
        super(context, databaseManager, c, position);
    }

    public QMGameQuizLink(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    public QMGameQuizLink(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    public QMGameQuizLink(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    public String getGameQuizLinkId() {
        return getDataMapper().getString(GameQuizLinkId);
    }

    public void setGameQuizLinkId(String value) {
        getDataMapper().setValue(GameQuizLinkId, value);
    }

    public String getSurveySessionId() {
        return getDataMapper().getString(SurveySessionId);
    }

    public void setSurveySessionId(String value) {
        getDataMapper().setValue(SurveySessionId, value);
    }

    /**
     * The flag is read through the data mapper from the qmActive column that setQmActive writes.
     */
    public boolean getQmActive() {
        return getDataMapper().getBoolean(QmActive);
    }

    /**
     * Writes the text "1" for true and "0" for false, the same value the info booth listing
     * compares qmActive against.
     */
    public void setQmActive(boolean value) {
        getDataMapper().setValue(QmActive, value ? "1" : "0");
    }
}
