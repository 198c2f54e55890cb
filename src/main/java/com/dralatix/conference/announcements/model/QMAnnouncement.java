/*
 * Wraps one announcement row. Typed getters and setters read and write named columns through the
 * data mapper inherited from QMObject. The column-name constants let queries and the mapper
 * address the same columns. The constructors only pass through to QMObject's ways of building a
 * row object: empty, from a cursor, a cursor and position, an object id, a row id or an existing
 * data mapper. This class adds no logic of its own to any of them.
 */
package com.dralatix.conference.announcements.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * Announcement in the Announcements table of ConferenceDB. It is shown from scheduledDate
 * (yyyy-MM-dd) and scheduledTime (HH:mm:ss) on, or at once when postLater is '0'. With
 * userTargeting '1' its AnnouncementTargetings rules decide who sees it. description is HTML.
 */
public class QMAnnouncement extends QMObject {
    /**
     * Returned by getTableName, so the mapper and queries use the same table.
     */
    public static final String TABLE_NAME = "Announcements";

    // DB Column
    public static final String AnnouncementId = "announcementId";
    /**
     * Each constant must equal the column name in ConferenceDB, because the getters and setters
     * look values up by it.
     */
    public static final String Title = "title";
    public static final String Description = "description";
    public static final String ScheduledDate = "scheduledDate";
    public static final String ScheduledTime = "scheduledTime";
    /**
     * Stored and read as text rather than a boolean, so callers compare it with '0' or '1'.
     */
    public static final String PostLater = "postLater";
    public static final String UserTargeting = "userTargeting";
    public static final String AnnouncementImageUrl = "announcementImageUrl";
    /**
     * Has no getter or setter here; it serves only as a column name.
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

    public QMAnnouncement(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMAnnouncement(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMAnnouncement(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int position) {
        super(context, databaseManager, c, position);
    }

    public QMAnnouncement(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    public QMAnnouncement(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    public QMAnnouncement(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    /**
     * Every getter returns the mapper's string as-is. scheduledDate and scheduledTime stay text in
     * their stored formats, and callers parse them.
     */
    public String getAnnouncementId() {
        return getDataMapper().getString(AnnouncementId);
    }

    /**
     * Setters only change the values held in the data mapper; nothing in this class writes them to
     * the database.
     */
    public void setAnnouncementId(String value) {
        getDataMapper().setValue(AnnouncementId, value);
    }

    public String getTitle() {
        return getDataMapper().getString(Title);
    }

    public void setTitle(String value) {
        getDataMapper().setValue(Title, value);
    }

    public String getDescription() {
        return getDataMapper().getString(Description);
    }

    public void setDescription(String value) {
        getDataMapper().setValue(Description, value);
    }

    public String getScheduledDate() {
        return getDataMapper().getString(ScheduledDate);
    }

    public void setScheduledDate(String value) {
        getDataMapper().setValue(ScheduledDate, value);
    }

    public String getScheduledTime() {
        return getDataMapper().getString(ScheduledTime);
    }

    public void setScheduledTime(String value) {
        getDataMapper().setValue(ScheduledTime, value);
    }

    public String getPostLater() {
        return getDataMapper().getString(PostLater);
    }

    public void setPostLater(String value) {
        getDataMapper().setValue(PostLater, value);
    }

    public String getUserTargeting() {
        return getDataMapper().getString(UserTargeting);
    }

    public void setUserTargeting(String value) {
        getDataMapper().setValue(UserTargeting, value);
    }

    public String getAnnouncementImageUrl() {
        return getDataMapper().getString(AnnouncementImageUrl);
    }

    public void setAnnouncementImageUrl(String value) {
        getDataMapper().setValue(AnnouncementImageUrl, value);
    }
}
