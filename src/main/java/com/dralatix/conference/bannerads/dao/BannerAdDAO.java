package com.dralatix.conference.bannerads.dao;

import com.dralatix.conference.bannerads.model.QMBannerAd;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Reads the banner ads of an event. getListingData() gives the ads to rotate, in display order.
 */
public abstract class BannerAdDAO extends QMBaseDAO<QMBannerAd> {

    public BannerAdDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }
}
