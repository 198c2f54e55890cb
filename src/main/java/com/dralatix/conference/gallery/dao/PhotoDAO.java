package com.dralatix.conference.gallery.dao;

import android.database.Cursor;

import com.dralatix.conference.gallery.model.QMPhoto;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Photo data access. Only approved, active photos with an image are listed.
 */
public abstract class PhotoDAO extends QMBaseDAO<QMPhoto> {

    public PhotoDAO(QMContext mContext, QMLocaleAccessor localeAccessor, QMDatabaseManager mDBManager) {
        super(mContext, localeAccessor, mDBManager);
    }

    /**
     * Photos of one gallery in display order.
     */
    public abstract Cursor getListingData(String galleryId);

    /**
     * modifiedTimestamp of the gallery's most recent photo, or "" without photos.
     */
    public abstract String modifiedTimeOfGalleryBasedOnMostRecentPhoto(String galleryId);

    /**
     * At most numberOfRecentPhotos photos, newest first; all galleries for an empty id.
     */
    public abstract Cursor getRecentPhotos(String galleryId, int numberOfRecentPhotos);
}
