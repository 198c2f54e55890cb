/*
 * Wraps one banner ad row in a QMObject whose data mapper holds the column values. Each getter and
 * setter pair reads and writes the mapper under one of the column constants. BannerAdDAOImpl uses
 * the same constants to filter and order its query, so a renamed column has to be changed in this
 * one place only. The constructors only forward their arguments to QMObject, which fills the
 * mapper from a cursor, an id or a given mapper.
 */
package com.dralatix.conference.bannerads.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * One row of the BannerAds table in ConferenceDB: an image shown in the rotating banner and the
 * link opened when it is tapped.
 */
public class QMBannerAd extends QMObject {

    /**
     * Returned by getTableName() and used as the FROM table of BannerAdDAOImpl.getListingData().
     */
    public static final String TABLE_NAME = "BannerAds";

    /**
     * The column constants are the SQL column names, used both as data mapper keys and in query
     * clauses.
     */
    public static final String BannerAdId = "bannerAdId";
    public static final String ImageUrl = "imageUrl";
    public static final String Link = "link";
    /**
     * Seconds the ad stays on screen; 0 keeps the interval of the previous ad.
     */
    public static final String RotateInterval = "rotateInterval";
    public static final String SortOrder = "sortOrder";
    /**
     * Publish and QmActive have no accessors here; only the listing query reads them, each
     * compared with "1".
     */
    public static final String Publish = "publish";
    public static final String QmActive = "qmActive";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        // Must match the "ConferenceDB" name that BannerAdDAOImpl passes to createQuery.
        return "ConferenceDB";
    }

    public QMBannerAd(QMDBContext dbContext, QMDatabaseManager dbManager) {
        super(dbContext, dbManager);
    }

    public QMBannerAd(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor) {
        super(dbContext, dbManager, cursor);
    }

    public QMBannerAd(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor, int position) {
        super(dbContext, dbManager, cursor, position);
    }

    public QMBannerAd(QMDBContext dbContext, QMDatabaseManager dbManager, String id) {
        super(dbContext, dbManager, id);
    }

    public QMBannerAd(QMDBContext dbContext, QMDatabaseManager dbManager, long id) {
        super(dbContext, dbManager, id);
    }

    /**
     * Wraps a data mapper that already exists instead of loading a row.
     */
    public QMBannerAd(QMDBContext dbContext, QMDatabaseManager dbManager, QMDatabaseDataMapper dbMapper) {
        super(dbContext, dbManager, dbMapper);
    }

    public String getBannerAdId() {
        // Every getter reads from the data mapper, not from a cursor, so it also sees values set
        // through the setters.
        return getDataMapper().getString(BannerAdId);
    }

    public void setBannerAdId(String bannerAdId) {
        getDataMapper().setValue(BannerAdId, bannerAdId);
    }

    public String getImageUrl() {
        return getDataMapper().getString(ImageUrl);
    }

    public void setImageUrl(String imageUrl) {
        getDataMapper().setValue(ImageUrl, imageUrl);
    }

    public String getLink() {
        return getDataMapper().getString(Link);
    }

    public void setLink(String link) {
        getDataMapper().setValue(Link, link);
    }

    public int getRotateInterval() {
        // Read as an int. A value of 0 keeps the interval of the previous ad, as noted on the
        // constant.
        return getDataMapper().getInt(RotateInterval);
    }

    public void setRotateInterval(int rotateInterval) {
        // Each setter stores the value in the mapper under the same key that its getter reads.
        getDataMapper().setValue(RotateInterval, rotateInterval);
    }

    public int getSortOrder() {
        return getDataMapper().getInt(SortOrder);
    }

    public void setSortOrder(int sortOrder) {
        getDataMapper().setValue(SortOrder, sortOrder);
    }
}
