/*
 * Holds one gallery row of the Gallerys table. The column-name constants are used as keys by typed
 * getters and setters, which read and write through the data mapper inherited from QMObject. The
 * constructors cover an empty object, a cursor, a cursor at a position, an object id, a numeric id
 * and an existing mapper.
 */
package com.dralatix.conference.gallery.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * Photo gallery in the Gallerys table of ConferenceDB. The gallery whose id is "userGallery" takes
 * photos uploaded by attendees.
 */
public class QMGallery extends QMObject {
    /**
     * Together with getDbName's "ConferenceDB", this tells the base class where rows of this type
     * live.
     */
    public static final String TABLE_NAME = "Gallerys";

    // DB Column
    public static final String GalleryId = "galleryId";
    /**
     * Each constant is both the database column name and the data mapper key that its accessor
     * uses.
     */
    public static final String Title = "title";
    public static final String Description = "description";
    public static final String SmallImageUrl = "smallImageUrl";
    public static final String Publish = "publish";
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

    /**
     * Each constructor only forwards its arguments to QMObject. Which row, if any, gets loaded is
     * decided there.
     */
    public QMGallery(QMDBContext context, QMDatabaseManager databaseManager) {
        super(context, databaseManager);
    }

    public QMGallery(QMDBContext context, QMDatabaseManager databaseManager, Cursor c) {
        super(context, databaseManager, c);
    }

    public QMGallery(QMDBContext context, QMDatabaseManager databaseManager, Cursor c, int position) {
        super(context, databaseManager, c, position);
    }

    public QMGallery(QMDBContext context, QMDatabaseManager databaseManager, String objectId) {
        super(context, databaseManager, objectId);
    }

    public QMGallery(QMDBContext context, QMDatabaseManager databaseManager, long id) {
        super(context, databaseManager, id);
    }

    public QMGallery(QMDBContext context, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(context, databaseManager, dataMapper);
    }

    public String getGalleryId() {
        return getDataMapper().getString(GalleryId);
    }

    public void setGalleryId(String value) {
        getDataMapper().setValue(GalleryId, value);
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

    public String getSmallImageUrl() {
        return getDataMapper().getString(SmallImageUrl);
    }

    public void setSmallImageUrl(String value) {
        getDataMapper().setValue(SmallImageUrl, value);
    }

    /**
     * Read as a boolean from the stored value, which setPublish writes in text form.
     */
    public boolean getPublish() {
        return getDataMapper().getBoolean(Publish);
    }

    public void setPublish(boolean value) {
        // true is stored as "1" and false as "0", rather than as a Boolean object.
        getDataMapper().setValue(Publish, value ? "1" : "0");
    }

    public int getSortOrder() {
        return getDataMapper().getInt(SortOrder);
    }

    public void setSortOrder(int value) {
        // The sort order is stored as a boxed Integer, unlike the text columns.
        getDataMapper().setValue(SortOrder, Integer.valueOf(value));
    }
}
