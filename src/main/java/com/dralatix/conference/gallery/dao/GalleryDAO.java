/*
 * Declares the gallery queries that callers such as the list adapter depend on, leaving the query
 * and the user-gallery test to subclasses.
 */
package com.dralatix.conference.gallery.dao;

import android.database.Cursor;

import com.dralatix.conference.gallery.model.QMGallery;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public abstract class GalleryDAO extends QMBaseDAO<QMGallery> {

	public GalleryDAO(QMContext mContext,
					  QMLocaleAccessor localeAccessor, QMDatabaseManager mDBManager) {
		super(mContext, localeAccessor, mDBManager);
	}

	/**
	 * When limit is true, offset and limitTo bound the page returned; otherwise both are expected
	 * to be ignored.
	 */
	public abstract Cursor getGalleriesOrderbyTimeThatHavePhoto(boolean limit, int offset, int limitTo);

	public abstract boolean isUserGallery(QMGallery gallery);
}
