/*
 * Builds gallery models from cursors or ids and runs the gallery queries against the ConferenceDB
 * database. It recognises the one gallery whose object id is "userGallery" as the user gallery.
 */
package com.dralatix.conference.gallery.dao;

import android.database.Cursor;

import com.dralatix.conference.gallery.model.QMGallery;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public class GalleryDAOImpl extends GalleryDAO {

	/**
	 * The object id that marks the user gallery, compared in isUserGallery.
	 */
	final public String userGalleryId;
	public GalleryDAOImpl(QMContext mContext,
						  QMLocaleAccessor localeAccessor, QMDatabaseManager mDBManager) {
		super(mContext, localeAccessor, mDBManager);
		userGalleryId = "userGallery";
	}

	@Override
	public QMGallery init() {
		return new QMGallery(getDbContext(), getDBManager());
	}

	@Override
	public QMGallery init(Cursor cursor) {
		return new QMGallery(getDbContext(), getDBManager(), cursor);
	}

	@Override
	public QMGallery init(Cursor cursor, int version) {
		return new QMGallery(getDbContext(), getDBManager(), cursor, version);
	}

	@Override
	public QMGallery init(String id) {
		return new QMGallery(getDbContext(), getDBManager(), id);
	}

	@Override
	public QMGallery init(long id) {
		return new QMGallery(getDbContext(), getDBManager(), id);
	}

	/**
	 * Returns every published gallery, ordered by sortOrder and then by lower-cased title, so
	 * titles that differ only in case sort together.
	 */
	@Override
	public Cursor getListingData() {
		QMDatabaseQuery query = createQuery(getDbContext(), "ConferenceDB");
		query.setSelect("*")
				.setFrom("Gallerys")
				.setWhereClause("publish", "1")
				.setOrderBy("sortOrder", QMDatabaseQuery.lowerFunction("title"));
		return query.execute();
	}

	@Override
	public boolean isUserGallery(QMGallery gallery) {
		// All four checks must hold. A gallery with the matching id that is inactive or
		// unpublished is not treated as the user gallery.
		return gallery.exists() && gallery.isActive() && gallery.getPublish() && userGalleryId.equals(gallery.getObjectId());
	}

	public Cursor getGalleriesOrderbyTimeThatHavePhoto(boolean limit, int offset, int limitTo) {
		QMDatabaseQuery dq = createQuery(getDbContext(), "ConferenceDB");
		// DISTINCT is needed because the two inner joins produce one row per matching feed entry
		// and photo. A gallery with three approved photos would otherwise appear three times.
		dq.setSelect(
						"DISTINCT Gallerys.*")
						.setFrom("Gallerys")
						.setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN,
								"ActivityFeed",
								QMDatabaseQuery.createParameter("ActivityFeed", "entityTableName", "Gallerys") +
										" and " +
										QMDatabaseQuery.createParameter("ActivityFeed",
												"entityId",
												"Gallerys",
												"galleryId"),
								true)
						.setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN,
								"Photos",
								"galleryId")
						.setWhereClause("Gallerys.publish", "1")
						.setWhereClause("Photos", "status", "Approved")
						.setWhereClause("Photos", "qmActive", "1")
						.setWhereClause("ActivityFeed", "qmActive", "1")
						.setWhereClause("Gallerys", "qmActive", "1");
		// Paging applies only when limit is true; otherwise every matching gallery is returned.
		if (limit) {
			dq.setLimit(offset, limitTo);
		}
		return dq.execute();
	}
}
