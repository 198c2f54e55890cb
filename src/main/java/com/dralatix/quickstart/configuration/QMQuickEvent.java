package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.conference.analytics.QMAnalyticsHelper;
import com.dralatix.conference.analytics.QMAnalyticsHelperImpl;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.core.user.QMUserManagerCore;
import com.dralatix.core.QMContext;
import com.dralatix.core.conference.update.DataUpdateManager;
import com.dralatix.core.conference.update.DataUpdateScheduler;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.data.DatabaseManagerAccessor;
import com.dralatix.core.data.dao.LastServerUpdateDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.tools.download.FileDownloader;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.event.QMListItem;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.quickstart.localization.LocalerCore;
import com.dralatix.snap.SnapLocaleManager;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;
import com.dralatix.utility.picasso.QPicQMContext;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One event app (the container app is one too) as configured by its globals XML: its components
 * and the per-event services they share (locale, user, localized text, styles, images, data
 * updates, downloads). It injects through the object graph it was loaded with.
 */
public class QMQuickEvent implements Injector {

    /**
     * Name of the system property and of the app preference that replace the configured server
     * address (rpcUrl) of every event, e.g. "http://127.0.0.1:8080/rpc".
     */
    public static final String RPC_URL_OVERRIDE_KEY = "dralatix.rpcUrl";

    private static volatile String sRPCUrlOverride = null;

    private final Context mContext;
    private final QMContext mQMContext;
    private final Injector mAppInjector;
    private QMGlobalsXMLParser mGlobals;

    private final HashMap<String, QMComponent> mComponentsByName = new HashMap<String, QMComponent>();
    private final HashMap<String, QMComponent> mComponentsById = new HashMap<String, QMComponent>();
    private final ArrayList<QMComponent> mComponents = new ArrayList<QMComponent>();
    private final QMComponentFactory mComponentFactory = new QMComponentFactory();

    private QMLocaleManager mLocaleManager;
    private QMUserManager mUserManager;
    private Localer mLocaler;
    private QMStyleSheet mStyleSheet;
    private QMAnalyticsHelper mAnalyticsHelper;
    private QPicQMContext mQPicContext;
    private LastServerUpdateDAO mLastServerUpdateDAO;
    private LiteralDAO mLiteralDAO;
    private FileDownloader mFileDownloader;
    private DataUpdateManager mDataUpdateManager;
    private DataUpdateScheduler mDataUpdateScheduler;
    private LocaleNetworkHelper mLocaleNetworkHelper;
    private QMDatabaseManager mDatabaseManager;

    private volatile boolean isLoaded = false;
    private boolean isLoading = false;

    public QMQuickEvent(Context context, QMContext qmContext, Injector appInjector) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mQMContext = new QMContext(qmContext.getAppId());
        mAppInjector = appInjector;
    }

    /**
     * Replaces the configured server address of every event for the rest of the process; null or
     * "" restores the configured one (unless the system property or preference is set).
     */
    public static void setRPCUrlOverride(String rpcUrl) {
        sRPCUrlOverride = rpcUrl;
    }

    /**
     * The override in force: the one set through setRPCUrlOverride, else the system property,
     * else the app preference named RPC_URL_OVERRIDE_KEY; null when none is set.
     */
    public static String getRPCUrlOverride() {
        if (!TextUtils.isEmpty(sRPCUrlOverride)) {
            return sRPCUrlOverride;
        }
        String property = System.getProperty(RPC_URL_OVERRIDE_KEY);
        if (!TextUtils.isEmpty(property)) {
            return property;
        }
        if (QMApplication.context != null) {
            QMSharedPreferenceManager preferences = new QMSPManagerImpl(QMApplication.context);
            String preference = preferences.getStringSharedPreferences(RPC_URL_OVERRIDE_KEY, "");
            if (!TextUtils.isEmpty(preference)) {
                return preference;
            }
        }
        return null;
    }

    /**
     * Reads the configuration and builds the components; true when the event is ready for use.
     * Components get onPostSetup once all configured ones exist.
     */
    synchronized boolean load() {
        // A component that reaches for this event while it is being built gets it as it is.
        if (isLoaded || isLoading) {
            return isLoaded;
        }
        isLoading = true;
        try {
            QMGlobalsXMLParser globals = new QMGlobalsXMLParser(mContext, mQMContext, mAppInjector);
            if (!globals.isParsed()) {
                return false;
            }
            mGlobals = globals;
            mStyleSheet = buildStyleSheet(globals.getStyle());

            List<QMComponent> created = new ArrayList<QMComponent>();
            for (QMGlobalsXMLParser.ComponentConfig config : globals.getComponents()) {
                QMComponent component = createComponent(config, -1, created);
                if (component != null) {
                    registerComponent(component);
                }
            }
            isLoaded = true;
            for (QMComponent component : created) {
                try {
                    component.onPostSetup(mContext);
                } catch (RuntimeException e) {
                    // One component that cannot finish its setup does not take the event down.
                    QL.with(mQMContext, this).e("Post-setup of " + component.getName() + " failed.", e);
                }
            }
            return true;
        } catch (RuntimeException e) {
            QL.with(mQMContext, this).e("Could not load the event " + mQMContext.getAppId(), e);
            clearComponents();
            isLoaded = false;
            return false;
        } finally {
            isLoading = false;
        }
    }

    /**
     * Creates and configures the component and its list item components, adding each to
     * created.
     */
    private QMComponent createComponent(QMGlobalsXMLParser.ComponentConfig config, int listItemIndex, List<QMComponent> created) {
        QMComponent component = mComponentFactory.createQMComponent(mContext, this, mAppInjector, config.name);
        if (component == null) {
            QL.with(mQMContext, this).w("Unknown component " + config.name + " is skipped.");
            return null;
        }
        created.add(component);
        if (component instanceof QMComponentBase) {
            QMComponentBase base = (QMComponentBase) component;
            base.setName(config.name);
            if (!TextUtils.isEmpty(config.id)) {
                base.setComponentId(config.id);
            }
            if (config.title != null) {
                base.setTitle(config.title);
            }
            if (config.subTitle != null) {
                base.setSubTitle(config.subTitle);
            }
            if (config.stringKey != null) {
                base.setStringKey(config.stringKey);
            }
            base.setVisible(config.visible);
            base.setRequireLogin(config.requireLogin);
            base.setListItemIndex(listItemIndex);
            base.getFields().putAll(config.fields);
            for (QMListItem listItem : config.listItems) {
                base.addToComponentGeneralListItem(listItem);
            }
            ArrayList<QMComponentBase> subComponents = new ArrayList<QMComponentBase>();
            for (QMGlobalsXMLParser.ComponentConfig subConfig : config.subComponents) {
                QMComponent subComponent = createComponent(subConfig, subComponents.size(), created);
                if (subComponent instanceof QMComponentBase) {
                    subComponents.add((QMComponentBase) subComponent);
                    mComponentsById.put(subComponent.getComponentId(), subComponent);
                }
            }
            base.setComponentListItems(subComponents);
        }
        return component;
    }

    private void registerComponent(QMComponent component) {
        mComponentsByName.put(component.getName(), component);
        mComponentsById.put(component.getComponentId(), component);
        mComponents.add(component);
    }

    private QMStyleSheet buildStyleSheet(Map<String, String> style) {
        QMStyleSheet styleSheet = new QMStyleSheet();
        styleSheet.init();
        if (style.containsKey("backgroundColor")) {
            styleSheet.setBackgroundColor(style.get("backgroundColor"));
        }
        if (style.containsKey("barTintColor")) {
            styleSheet.setBarTintColor(style.get("barTintColor"));
        }
        if (style.containsKey("primaryColor")) {
            styleSheet.setPrimaryColor(style.get("primaryColor"));
        }
        if (style.containsKey("secondaryColor")) {
            styleSheet.setSecondaryColor(style.get("secondaryColor"));
        }
        if (style.containsKey("tertiaryColor")) {
            styleSheet.setTertiaryColor(style.get("tertiaryColor"));
        }
        return styleSheet;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Drops the loaded state: components are torn down and the data checks stop; the next load
     * builds everything again. An event that is the current one stops being current, so the app
     * returns to the container.
     */
    public synchronized void reset() {
        unload();
        QMMultiEventManager multiEventManager = QMMultiEventManagerImpl.getInstance();
        if (mQMContext.getAppId().equals(multiEventManager.getCurrentQuickEventId())) {
            multiEventManager.resetCurrentSnapEvent();
        }
    }

    /**
     * Like reset, but the event stays current (it is about to be loaded again).
     */
    synchronized void unload() {
        if (mDataUpdateScheduler != null) {
            mDataUpdateScheduler.stopScheduler();
        }
        if (mDataUpdateManager != null) {
            mDataUpdateManager.cancelUpdates();
        }
        for (QMComponent component : new ArrayList<QMComponent>(mComponents)) {
            try {
                component.tearDown();
            } catch (RuntimeException e) {
                QL.with(mQMContext, this).w("Tear down of " + component.getName() + " failed.", e);
            }
        }
        clearComponents();
        isLoaded = false;
    }

    private void clearComponents() {
        mComponentsByName.clear();
        mComponentsById.clear();
        mComponents.clear();
    }

    @Override
    public ObjectGraph getObjectGraph() {
        return mAppInjector.getObjectGraph();
    }

    @Override
    public void inject(Object object) {
        mAppInjector.inject(object);
    }

    public String getAppId() {
        return mQMContext.getAppId();
    }

    public QMContext getQMContext() {
        return mQMContext;
    }

    public HashMap<String, QMComponent> getQMComponentsByName() {
        return mComponentsByName;
    }

    public HashMap<String, QMComponent> getQMComponentsById() {
        return mComponentsById;
    }

    /**
     * The configured top-level components in configuration order.
     */
    public ArrayList<QMComponent> getQMComponents() {
        return new ArrayList<QMComponent>(mComponents);
    }

    public QMComponentFactory getQMComponentFactory() {
        return mComponentFactory;
    }

    public synchronized QMLocaleManager getQMEventLocaleManager() {
        if (mLocaleManager == null) {
            mLocaleManager = new QMLocaleManagerCore(mQMContext);
        }
        return mLocaleManager;
    }

    public QMLocaleAccessor getQMLocaleAccessor() {
        return getQMEventLocaleManager();
    }

    public synchronized QMUserManager getQMUserManager() {
        if (mUserManager == null) {
            mUserManager = new QMUserManagerCore(mQMContext, this);
        }
        return mUserManager;
    }

    public synchronized Localer getLocaler() {
        if (mLocaler == null) {
            mLocaler = new LocalerCore(mQMContext, getQMEventLocaleManager(), getDatabaseManager());
        }
        return mLocaler;
    }

    public synchronized QMStyleSheet getStyleSheet() {
        if (mStyleSheet == null) {
            QMStyleSheet styleSheet = new QMStyleSheet();
            styleSheet.init();
            return styleSheet;
        }
        return mStyleSheet;
    }

    public QMLayout getLayout() {
        return mGlobals != null ? mGlobals.getLayout() : new QMLayout();
    }

    public synchronized QMAnalyticsHelper getQMAnalyticsHelper() {
        if (mAnalyticsHelper == null) {
            QMAnalyticsHelperImpl analyticsHelper = new QMAnalyticsHelperImpl(this);
            inject(analyticsHelper);
            mAnalyticsHelper = analyticsHelper;
        }
        return mAnalyticsHelper;
    }

    public synchronized QPicQMContext getQPicContext() {
        if (mQPicContext == null) {
            mQPicContext = new QPicQMContext(mContext, this);
        }
        return mQPicContext;
    }

    public synchronized LastServerUpdateDAO getLastServerUpdateDAO() {
        if (mLastServerUpdateDAO == null) {
            mLastServerUpdateDAO = new LastServerUpdateDAO(mQMContext, getQMEventLocaleManager(), getDatabaseManager());
        }
        return mLastServerUpdateDAO;
    }

    public synchronized LiteralDAO getLiteralDAO() {
        if (mLiteralDAO == null) {
            mLiteralDAO = new LiteralDAO(mQMContext, getQMEventLocaleManager(), getDatabaseManager());
        }
        return mLiteralDAO;
    }

    public synchronized FileDownloader getFileDownloader() {
        if (mFileDownloader == null) {
            mFileDownloader = new FileDownloader(mQMContext, this);
        }
        return mFileDownloader;
    }

    public synchronized DataUpdateManager getDataUpdateManager() {
        if (mDataUpdateManager == null) {
            mDataUpdateManager = new DataUpdateManager(this);
        }
        return mDataUpdateManager;
    }

    public synchronized DataUpdateScheduler getDataUpdateScheduler() {
        if (mDataUpdateScheduler == null) {
            int intervalMinutes = mGlobals != null ? mGlobals.getDataUpdateIntervalMinutes() : 0;
            mDataUpdateScheduler = new DataUpdateScheduler(getDataUpdateManager(), intervalMinutes);
        }
        return mDataUpdateScheduler;
    }

    public synchronized LocaleNetworkHelper getLocaleNetworkHelper() {
        if (mLocaleNetworkHelper == null) {
            LocaleNetworkHelperImpl localeNetworkHelper = new LocaleNetworkHelperImpl(this);
            inject(localeNetworkHelper);
            mLocaleNetworkHelper = localeNetworkHelper;
        }
        return mLocaleNetworkHelper;
    }

    /**
     * The database manager of the object graph this event injects with.
     */
    public synchronized QMDatabaseManager getDatabaseManager() {
        if (mDatabaseManager == null) {
            mDatabaseManager = new DatabaseManagerAccessor(this).getDBManager();
        }
        return mDatabaseManager;
    }

    /**
     * Server address of an RPC method: the base address (override or configured rpcUrl)
     * followed by "/", the app id and "/" and the method name, so the server knows the event.
     */
    public String getRPCUrl(String methodName) {
        String baseUrl = getRPCUrlOverride();
        if (TextUtils.isEmpty(baseUrl) && mGlobals != null) {
            baseUrl = mGlobals.getRPCUrl();
        }
        if (baseUrl == null) {
            baseUrl = "";
        }
        while (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl + "/" + getAppId() + "/" + methodName;
    }

    /**
     * Display name to locale code of the event's locales, in configuration order.
     */
    public Map<String, String> getLocales() {
        return mGlobals != null ? mGlobals.getLocales() : new LinkedHashMap<String, String>();
    }

    /**
     * The event locale that matches the device locale (same code, else same language); null when
     * the event offers none of them and the user has to choose.
     */
    public String getSnapAppAvailableLocale() {
        return SnapLocaleManager.getInstance().getSnapEventAvailableLocale(
                TextUtils.join(",", getLocales().values()), Locale.getDefault().toString());
    }

    public String getSingleEventAppId() {
        return mGlobals != null ? mGlobals.getSingleEventAppId() : "";
    }

    public boolean isContainerEnabled() {
        return mGlobals != null && mGlobals.isContainerEnabled();
    }

    public boolean isGlobalLogin() {
        return mGlobals != null && mGlobals.isGlobalLogin();
    }

    public boolean isLocaleEnabled() {
        return mGlobals == null || mGlobals.isLocaleEnabled();
    }

    public boolean isMessagingAvailable() {
        return mGlobals != null && mGlobals.isMessagingAvailable();
    }

    public String getTimezone() {
        return mGlobals != null ? mGlobals.getTimezone() : "";
    }

    public String getAppShortName() {
        return mGlobals != null ? mGlobals.getAppShortName() : "";
    }

    /**
     * Host names whose requests carry the app's credentials.
     */
    public List<String> getTrustedDomains() {
        return mGlobals != null ? mGlobals.getTrustedDomains() : new ArrayList<String>();
    }
}
