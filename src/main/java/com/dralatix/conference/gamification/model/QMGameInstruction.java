/*
 * Maps one row of the GameInstructions table in ConferenceDB to typed getters and setters. Each
 * accessor goes through the base QMObject's data mapper, using the column name constants below.
 * GameCenterDAOImpl builds these objects through its five init overloads, one for each constructor
 * except the mapper one. It lists active rows ordered by sortOrder and then title.
 */
package com.dralatix.conference.gamification.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * One entry of the game instructions, in the GameInstructions table of ConferenceDB. The key names
 * the game activity the entry explains (QMGamificationComponent.GAME_INSTRUCTION_KEY); icon is an
 * image URL.
 */
public class QMGameInstruction extends QMObject {
    public static final String TABLE_NAME = "GameInstructions";

    // DB Column
    public static final String GameInstructionId = "gameInstructionId";
    /**
     * QMGamificationComponent compares this value with its GAME_INSTRUCTION_KEY names to decide
     * whether the entry is visible and which bundled drawable it falls back to.
     */
    public static final String GameInstructionKey = "gameInstructionKey";
    /**
     * Also the second sort key of getGameInstructions, compared in lowercase.
     */
    public static final String Title = "title";
    public static final String Content = "content";
    /**
     * When this URL is empty, the component's key-to-drawable mapping supplies the bundled image
     * name.
     */
    public static final String Icon = "icon";
    /**
     * First sort key of getGameInstructions; ties are broken by lowercase title.
     */
    public static final String SortOrder = "sortOrder";
    /**
     * getGameInstructions lists only rows where this is 1.
     */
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
     * An empty instruction, as returned by the DAO's no-argument init.
     */
    public QMGameInstruction(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMGameInstruction(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMGameInstruction(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int position) {
        super(context, databaseManager, c, position);
    }

    public QMGameInstruction(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    public QMGameInstruction(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    public QMGameInstruction(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    public String getGameInstructionId() {
        return getDataMapper().getString(GameInstructionId);
    }

    public void setGameInstructionId(String value) {
        getDataMapper().setValue(GameInstructionId, value);
    }

    public String getGameInstructionKey() {
        return getDataMapper().getString(GameInstructionKey);
    }

    public void setGameInstructionKey(String value) {
        getDataMapper().setValue(GameInstructionKey, value);
    }

    public String getTitle() {
        return getDataMapper().getString(Title);
    }

    public void setTitle(String value) {
        getDataMapper().setValue(Title, value);
    }

    public String getContent() {
        return getDataMapper().getString(Content);
    }

    public void setContent(String value) {
        getDataMapper().setValue(Content, value);
    }

    public String getIcon() {
        return getDataMapper().getString(Icon);
    }

    public void setIcon(String value) {
        getDataMapper().setValue(Icon, value);
    }

    public int getSortOrder() {
        return getDataMapper().getInt(SortOrder);
    }

    /**
     * Written as an Integer and read back through getInt in getSortOrder.
     */
    public void setSortOrder(int value) {
        getDataMapper().setValue(SortOrder, Integer.valueOf(value));
    }

    public boolean getQmActive() {
        return getDataMapper().getBoolean(QmActive);
    }

    /**
     * Stored as 1 or 0, matching the qmActive equal to 1 filter in getGameInstructions.
     */
    public void setQmActive(boolean value) {
        getDataMapper().setValue(QmActive, value ? "1" : "0");
    }
}
