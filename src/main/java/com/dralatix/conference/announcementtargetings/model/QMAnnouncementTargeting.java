/*
 * Wraps one targeting rule row with typed getters and setters that go through the data mapper
 * inherited from QMObject. The column constants name the same columns the DAO's queries filter and
 * sort on. The constructors only pass through to QMObject's ways of building a row object.
 */
package com.dralatix.conference.announcementtargetings.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * One targeting rule of an announcement, in the AnnouncementTargetings table of ConferenceDB. The
 * rule compares an attendee column (or the attendee's category titles for field "category") with
 * value using condition ('equal', 'contain' or '' for equal). operation ('AND' or 'OR') joins the
 * rule to the ones before it; rules are applied in sortOrder.
 */
public class QMAnnouncementTargeting extends QMObject {
    /**
     * Used by getTableName and as the FROM table of the targeting DAO's queries.
     */
    public static final String TABLE_NAME = "AnnouncementTargetings";

    // DB Column
    public static final String AnnouncementTargetingId = "announcementTargetingId";
    public static final String AnnouncementId = "announcementId";
    /**
     * Holds either an attendee column name or "category", which selects the attendee's category
     * titles instead of a column.
     */
    public static final String Field = "field";
    /**
     * '' counts as 'equal', so an empty condition still compares the values for equality.
     */
    public static final String Condition = "condition";
    public static final String Value = "value";
    /**
     * 'AND' or 'OR', combining this rule with the result of the rules sorted before it.
     */
    public static final String Operation = "operation";
    /**
     * Sorted ascending together with _id by the DAO queries, and the only integer column of the
     * rule.
     */
    public static final String SortOrder = "sortOrder";
    /**
     * The DAO queries keep only rows whose value here is "1"; this class has no accessor for it.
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

    public QMAnnouncementTargeting(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMAnnouncementTargeting(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMAnnouncementTargeting(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int position) {
        super(context, databaseManager, c, position);
    }

    public QMAnnouncementTargeting(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    public QMAnnouncementTargeting(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    public QMAnnouncementTargeting(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    public String getAnnouncementTargetingId() {
        return getDataMapper().getString(AnnouncementTargetingId);
    }

    public void setAnnouncementTargetingId(String value) {
        getDataMapper().setValue(AnnouncementTargetingId, value);
    }

    public String getAnnouncementId() {
        return getDataMapper().getString(AnnouncementId);
    }

    public void setAnnouncementId(String value) {
        getDataMapper().setValue(AnnouncementId, value);
    }

    public String getField() {
        return getDataMapper().getString(Field);
    }

    public void setField(String value) {
        getDataMapper().setValue(Field, value);
    }

    public String getCondition() {
        return getDataMapper().getString(Condition);
    }

    public void setCondition(String value) {
        getDataMapper().setValue(Condition, value);
    }

    public String getValue() {
        return getDataMapper().getString(Value);
    }

    public void setValue(String value) {
        getDataMapper().setValue(Value, value);
    }

    public String getOperation() {
        return getDataMapper().getString(Operation);
    }

    public void setOperation(String value) {
        getDataMapper().setValue(Operation, value);
    }

    /**
     * Read through getInt, unlike the other columns, which are read as strings.
     */
    public int getSortOrder() {
        return getDataMapper().getInt(SortOrder);
    }

    public void setSortOrder(int value) {
        // Boxed to Integer because the data mapper's setValue stores objects.
        getDataMapper().setValue(SortOrder, Integer.valueOf(value));
    }
}
