/*
 * Holds the data access object for the event's banner ads and otherwise reports that it has no
 * views of its own. setup() builds a BannerAdDAOImpl from the quick event's context, its locale
 * manager and the component's database manager; getBannerAdDAO() returns that DAO, and
 * setBannerAdDAO() can replace it. Every view and detail getter logs a warning and returns null.
 * The search getter returns null without logging.
 */
package com.dralatix.conference.bannerads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.bannerads.dao.BannerAdDAO;
import com.dralatix.conference.bannerads.dao.BannerAdDAOImpl;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Banner ads component. It has no screen of its own: the home screen shows its ads through a
 * BannerAdControllerCore, which reads them with getBannerAdDAO().
 */
public class QMBannerAdsComponent extends QMComponentBase {

    /**
     * Stays null until setup() runs, so getBannerAdDAO() returns null before that.
     */
    private BannerAdDAO bannerAdDAO;

    public QMBannerAdsComponent(Context context, QMQuickEvent qmQuickEvent, Injector injector) {
        super(context, qmQuickEvent, injector);
    }

    /**
     * Components are looked up by this name, and it is the analytics component name of the ads.
     */
    public static String getComponentName() {
        return "Banner Ads";
    }

    @Override
    public void setup(Context context) {
        // Each call creates a new DAO, so calling setup() after setBannerAdDAO() drops the
        // replaced DAO.
        bannerAdDAO = new BannerAdDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
    }

    /**
     * Leaves bannerAdDAO in place, so getBannerAdDAO() still returns it after tear down.
     */
    @Override
    public void tearDown() {
    }

    @Override
    public void refresh() {
    }

    /**
     * Nothing is reloaded here and the callback is not invoked.
     */
    @Override
    public void refresh(QMCallback callback) {
    }

    public BannerAdDAO getBannerAdDAO() {
        return bannerAdDAO;
    }

    /**
     * Overwrites the DAO built in setup(), for as long as setup() is not called again.
     */
    public void setBannerAdDAO(BannerAdDAO dao) {
        bannerAdDAO = dao;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        // These four getters log through QL and then return null, so any caller asking for a
        // banner ads view must handle a null result.
        QL.with(getQMQuickEvent().getQMContext(), this).w("Banner Ads have no main view; they are shown by a BannerAdController");
        return null;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("Banner Ads have no main fragment; they are shown by a BannerAdController");
        return null;
    }

    @Override
    public Intent getDetailIntent(Context context, QMObject qmObject) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("Banner Ads have no detail view; a tap opens the ad's link");
        return null;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject qmObject) {
        QL.with(getQMQuickEvent().getQMContext(), this).w("Banner Ads have no detail fragment; a tap opens the ad's link");
        return null;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        // Returns null like the view getters, but without logging a warning.
        return null;
    }
}
