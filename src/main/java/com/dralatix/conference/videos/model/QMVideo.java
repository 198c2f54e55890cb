/*
 * Maps one row of the Videos table of ConferenceDB to typed getters and setters. Each accessor
 * goes through the data mapper inherited from QMObject, keyed by the matching column-name
 * constant. Duration and sortOrder are read and written as ints; the other columns as strings. The
 * constructors mirror QMObject's and only forward their arguments.
 */
package com.dralatix.conference.videos.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * Video in the Videos table of ConferenceDB. duration is in seconds (0 when unknown); androidUrl is
 * the address played on Android.
 */
public class QMVideo extends QMObject {
    public static final String TABLE_NAME = "Videos";

    // DB Column
    public static final String VideoId = "videoId";
    public static final String Title = "title";
    public static final String Duration = "duration";
    public static final String ImageUrl = "imageUrl";
    public static final String AndroidUrl = "androidUrl";
    public static final String SortOrder = "sortOrder";
    public static final String QmActive = "qmActive";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "ConferenceDB";
    }

    public QMVideo(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMVideo(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMVideo(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int position) {
        super(context, databaseManager, c, position);
    }

    public QMVideo(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    public QMVideo(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    public QMVideo(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    public String getVideoId() {
        return getDataMapper().getString(VideoId);
    }

    /**
     * Setters only change the value held by the data mapper; nothing in this class writes it to
     * the database.
     */
    public void setVideoId(String value) {
        getDataMapper().setValue(VideoId, value);
    }

    public String getTitle() {
        return getDataMapper().getString(Title);
    }

    public void setTitle(String value) {
        getDataMapper().setValue(Title, value);
    }

    public int getDuration() {
        return getDataMapper().getInt(Duration);
    }

    public void setDuration(int value) {
        // The int is boxed to an Integer before it goes to setValue; setSortOrder does the same.
        getDataMapper().setValue(Duration, Integer.valueOf(value));
    }

    public String getImageUrl() {
        return getDataMapper().getString(ImageUrl);
    }

    public void setImageUrl(String value) {
        getDataMapper().setValue(ImageUrl, value);
    }

    public String getAndroidUrl() {
        return getDataMapper().getString(AndroidUrl);
    }

    public void setAndroidUrl(String value) {
        getDataMapper().setValue(AndroidUrl, value);
    }

    public int getSortOrder() {
        return getDataMapper().getInt(SortOrder);
    }

    public void setSortOrder(int value) {
        getDataMapper().setValue(SortOrder, Integer.valueOf(value));
    }
}
