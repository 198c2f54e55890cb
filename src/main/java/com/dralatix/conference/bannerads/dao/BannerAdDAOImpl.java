/*
 * Makes QMBannerAd objects for the DAO base class and lists the ads that may be shown. Each init
 * overload hands the DAO's database context and manager to the matching QMBannerAd constructor:
 * empty, from a cursor row, from a cursor and position, or from a string or long id.
 * getListingData() queries the BannerAds table of ConferenceDB.
 */
package com.dralatix.conference.bannerads.dao;

import android.database.Cursor;

import com.dralatix.conference.bannerads.model.QMBannerAd;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;


/**
 * Banner ad queries against the BannerAds table in ConferenceDB.
 */
public class BannerAdDAOImpl extends BannerAdDAO {

    public BannerAdDAOImpl(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    @Override
    public QMBannerAd init() {
        // The ad is not tied to any row yet; its values are set through the setters.
        return new QMBannerAd(getDbContext(), getDBManager());
    }

    @Override
    public QMBannerAd init(Cursor cursor) {
        return new QMBannerAd(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMBannerAd init(Cursor cursor, int position) {
        // Reads the row at the given position of the cursor rather than at the cursor's current
        // position.
        return new QMBannerAd(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMBannerAd init(String bannerAdId) {
        return new QMBannerAd(getDbContext(), getDBManager(), bannerAdId);
    }

    @Override
    public QMBannerAd init(long _id) {
        return new QMBannerAd(getDbContext(), getDBManager(), _id);
    }

    /**
     * Active, published ads in rotation order (sortOrder, then row order).
     */
    @Override
    public Cursor getListingData() {
        // An ad is listed only when both qmActive and publish equal "1". Ties on sortOrder fall
        // back to _id. For example, rows (_id 5, sortOrder 1), (_id 3, sortOrder 1) and (_id 9,
        // sortOrder 0) come out in the order 9, 3, 5.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom(QMBannerAd.TABLE_NAME)
                .setWhereClause(QMBannerAd.QmActive, "1")
                .setWhereClause(QMBannerAd.Publish, "1")
                .setOrderBy(QMBannerAd.SortOrder, "_id")
                .execute();
    }
}
