/*
 * Builds photo models and runs the photo queries against ConferenceDB. Each query keeps only
 * active, approved photos that have a large or medium image URL. The listing queries return open
 * cursors for the caller. The timestamp lookup closes its own cursor and returns plain text.
 */
package com.dralatix.conference.gallery.dao;

import android.database.Cursor;

import com.dralatix.conference.gallery.model.QMPhoto;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;
import com.dralatix.utility.TextUtility;

public class PhotoDAOImpl extends PhotoDAO {

    public PhotoDAOImpl(QMContext mContext,
                        QMLocaleAccessor localeAccessor, QMDatabaseManager mDBManager) {
        super(mContext, localeAccessor, mDBManager);
    }

    public QMPhoto init() {
        return new QMPhoto(getDbContext(), getDBManager());
    }

    public QMPhoto init(Cursor cursor) {
        return new QMPhoto(getDbContext(), getDBManager(), cursor);
    }

    public QMPhoto init(Cursor cursor, int version) {
        return new QMPhoto(getDbContext(), getDBManager(), cursor, version);
    }

    public QMPhoto init(String id) {
        return new QMPhoto(getDbContext(), getDBManager(), id);
    }

    public QMPhoto init(long id) {
        return new QMPhoto(getDbContext(), getDBManager(), id);
    }

    /**
     * Results are ordered by sortOrder and, within equal sortOrder, newest created first.
     */
    public Cursor getListingData() {
        QMDatabaseQuery query = createQuery(getDbContext(), "ConferenceDB");
        query.setSelect("*")
                .setFrom("Photos")
                .setWhereClause("qmActive", "1").setWhereClause("status", "Approved")
                .setWhere("(LENGTH(largeImageUrl) > 0 OR LENGTH(mediumImageUrl) > 0)") //only photos that have an image URL
                .setOrderBy("sortOrder", "created DESC"); //descending order
        return query.execute();
    }

    /**
     * Same filters and order as the unfiltered listing, restricted to one gallery.
     */
    public Cursor getListingData(String galleryId) {
        QMDatabaseQuery query = createQuery(getDbContext(), "ConferenceDB");
        query.setSelect("*")
                .setFrom("Photos")
                .setWhereClause("qmActive", "1").setWhereClause("status", "Approved").setWhereClause("galleryId", galleryId)
                .setWhere("(LENGTH(largeImageUrl) > 0 OR LENGTH(mediumImageUrl) > 0)") //only photos that have an image URL
                .setOrderBy("sortOrder", "created DESC"); //descending order
        return query.execute();
    }

    /**
     * Returns the modifiedTimestamp text of the most recent matching photo, or "" when the gallery
     * has no such photo.
     */
    public String modifiedTimeOfGalleryBasedOnMostRecentPhoto(String galleryId) {
        QMDatabaseQuery query = createQuery(getDbContext(), "ConferenceDB");
        query.setSelect("modifiedTimestamp")
                .setFrom("Photos")
                .setWhereClause("status", "Approved")
                .setWhereClause("qmActive", "1")
                .setWhereClause("galleryId", galleryId)
                .setWhere("(LENGTH(largeImageUrl) > 0 OR LENGTH(mediumImageUrl) > 0)") //only photos that have an image URL
                .setOrderBy("modifiedTimestamp DESC"); //most recent photo first
        // The cursor is closed before returning, so only the extracted string leaves this method.
        Cursor cursor = query.execute();
        String toReturn = "";
        if (cursor.getCount() > 0) {
            toReturn = cursor.getString(0);
        }
        cursor.close();
        return toReturn;
    }

    /**
     * Returns up to numberOfRecentPhotos photos, most recently modified first. The limit starts at
     * offset 0.
     */
    public Cursor getRecentPhotos(String galleryId, int numberOfRecentPhotos) {
        QMDatabaseQuery query = createQuery(getDbContext(), "ConferenceDB");
        query.setSelect("*")
                .setFrom("Photos")
            .setWhereClause("status", "Approved")
            .setWhereClause("qmActive", "1")
            .setWhere("(LENGTH(largeImageUrl) > 0 OR LENGTH(mediumImageUrl) > 0)") //only photos that have an image URL
            .setOrderBy("modifiedTimestamp DESC"); //descending order
        // An empty or null galleryId skips the gallery filter. For example, galleryId "" with a
        // count of 3 yields the three most recently modified qualifying photos across all
        // galleries.
        if(!TextUtility.isEmpty(galleryId))
            query.setWhereClause("galleryId", galleryId);
        query.setLimit(0, numberOfRecentPhotos);
        return query.execute();
    }

}
