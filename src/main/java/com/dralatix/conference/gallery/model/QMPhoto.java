/*
 * Holds one photo row of the Photos table, in the same shape as the gallery model. Column-name
 * constants double as data mapper keys for string and int accessors, and the constructors only
 * delegate to QMObject. The photo pager uses three image URL columns: PhotoFragment.newInstance
 * takes the large URL and falls back to the medium one when the large one is empty. Created,
 * status and modifiedTimestamp are all kept as plain strings, so comparing or ordering them is
 * left to callers or queries.
 */
package com.dralatix.conference.gallery.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * Photo of a gallery in the Photos table of ConferenceDB. Only approved photos (status Approved)
 * are shown. modifiedTimestamp holds Unix seconds as text.
 */
public class QMPhoto extends QMObject {
    /**
     * Paired with getDbName's "ConferenceDB" to locate photo rows.
     */
    public static final String TABLE_NAME = "Photos";

    // DB Column
    public static final String PhotoId = "photoId";
    /**
     * Links the photo to the gallery row with the same galleryId value.
     */
    public static final String GalleryId = "galleryId";
    public static final String Caption = "caption";
    public static final String SmallImageUrl = "smallImageUrl";
    /**
     * PhotoFragment uses this URL only when the large URL is empty.
     */
    public static final String MediumImageUrl = "mediumImageUrl";
    /**
     * The first choice for the full-screen image in PhotoFragment.
     */
    public static final String LargeImageUrl = "largeImageUrl";
    /**
     * Free text with no enum behind it, so getStatus returns whatever string is stored.
     */
    public static final String Status = "status";
    public static final String SortOrder = "sortOrder";
    public static final String Created = "created";
    /**
     * Held as a string, so for example "1700000000" and "999" compare as text unless they are
     * converted.
     */
    public static final String ModifiedTimestamp = "modifiedTimestamp";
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
     * Each constructor forwards to QMObject unchanged. Loading by cursor, id or mapper happens
     * there.
     */
    public QMPhoto(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMPhoto(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMPhoto(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int position) {
        super(context, databaseManager, c, position);
    }

    public QMPhoto(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    public QMPhoto(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    public QMPhoto(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    public String getPhotoId() {
        return getDataMapper().getString(PhotoId);
    }

    public void setPhotoId(String value) {
        getDataMapper().setValue(PhotoId, value);
    }

    public String getGalleryId() {
        return getDataMapper().getString(GalleryId);
    }

    public void setGalleryId(String value) {
        getDataMapper().setValue(GalleryId, value);
    }

    public String getCaption() {
        return getDataMapper().getString(Caption);
    }

    public void setCaption(String value) {
        getDataMapper().setValue(Caption, value);
    }

    public String getSmallImageUrl() {
        return getDataMapper().getString(SmallImageUrl);
    }

    public void setSmallImageUrl(String value) {
        getDataMapper().setValue(SmallImageUrl, value);
    }

    public String getMediumImageUrl() {
        return getDataMapper().getString(MediumImageUrl);
    }

    public void setMediumImageUrl(String value) {
        getDataMapper().setValue(MediumImageUrl, value);
    }

    public String getLargeImageUrl() {
        return getDataMapper().getString(LargeImageUrl);
    }

    public void setLargeImageUrl(String value) {
        getDataMapper().setValue(LargeImageUrl, value);
    }

    public String getStatus() {
        return getDataMapper().getString(Status);
    }

    public void setStatus(String value) {
        getDataMapper().setValue(Status, value);
    }

    public int getSortOrder() {
        return getDataMapper().getInt(SortOrder);
    }

    public void setSortOrder(int value) {
        // Boxed to Integer before being stored, while the other setters here store strings.
        getDataMapper().setValue(SortOrder, Integer.valueOf(value));
    }

    public String getCreated() {
        return getDataMapper().getString(Created);
    }

    public void setCreated(String value) {
        getDataMapper().setValue(Created, value);
    }

    public String getModifiedTimestamp() {
        return getDataMapper().getString(ModifiedTimestamp);
    }

    public void setModifiedTimestamp(String value) {
        getDataMapper().setValue(ModifiedTimestamp, value);
    }
}
