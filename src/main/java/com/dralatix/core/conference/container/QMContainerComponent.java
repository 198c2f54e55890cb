/*
 * Manages the events a multi-event app can open, under the component name "Container", and
 * switches which event is current. setup injects this component, which fills the multi-event
 * manager, and creates the shared-preference manager. onPostSetup then builds both event DAOs, a
 * network helper over the snap-event DAO and an analytics helper, and injects the last two. The
 * network methods and stopAnalyticsSession therefore need onPostSetup to have run first.
 * getMainViewIntent picks the entry screen. setAsCurrentQuickEvent closes the previous event's
 * databases, sends the analytics session and records the new event id.
 */
package com.dralatix.core.conference.container;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.analytics.QMAnalyticsHelper;
import com.dralatix.conference.analytics.QMAnalyticsHelperImpl;
import com.dralatix.core.conference.container.service.ContainerNetworkHelper;
import com.dralatix.core.conference.container.service.ContainerNetworkHelperImpl;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.dao.MySnapEventDAOImpl;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.dao.SnapEventDAOImpl;
import com.dralatix.core.data.model.QMMySnapEvent;
import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMLocaleManager;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.snap.SingleEventFragmentActivity;
import com.dralatix.snap.SnapMainFragmentActivity;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

import javax.inject.Inject;

public class QMContainerComponent extends QMComponentBase {

    public static final String ANALYTICS_CONTAINER_COMPONENT_NAME = "SnapApp";

    public static String getComponentName() { return "Container"; }
    /**
     * getTitle returns this single-space string instead of a component-specific title.
     */
    static final String TITLE = " ";

    @Inject
    QMMultiEventManager mMultiEventManager;
    protected QMSharedPreferenceManager mQPSharedPreferenceManager;
    protected QMAnalyticsHelper mQPAnalyticsHelper;
    protected ContainerNetworkHelper mContainerNetworkHelper;
    protected SnapEventDAO mSnapEventDAO;
    protected MySnapEventDAO mMySnapEventDAO;

    public QMContainerComponent(Context context, QMQuickEvent qmQuickEvent, Injector injector) {
        super(context, qmQuickEvent, injector);
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public void setup(Context context) {
        // Injection comes first, so that mMultiEventManager is set before getMainViewIntent or
        // setAsCurrentQuickEvent can use it.
        getInjector().inject(this);
        mQPSharedPreferenceManager = new QMSPManagerImpl(context);
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
        mSnapEventDAO = new SnapEventDAOImpl(getQMQuickEvent().getQMContext(),
                    getQMQuickEvent().getQMEventLocaleManager(),
                    getDatabaseManager());
        mMySnapEventDAO = new MySnapEventDAOImpl(getQMQuickEvent().getQMContext(),
                                                 getQMQuickEvent().getQMEventLocaleManager(),
                                                 getDatabaseManager());
        // The network helper reads and writes through the snap-event DAO, so that DAO must be
        // built before this line.
        mContainerNetworkHelper = new ContainerNetworkHelperImpl(getQMQuickEvent(), mSnapEventDAO);
        // The helper is built by its constructor and then injected, so its injected fields are
        // only set after this call.
        getInjector().inject(mContainerNetworkHelper);
        // Built through the overridable factory below and then injected in the same way as the
        // network helper.
        mQPAnalyticsHelper = createAnalyticsHelper();
        getInjector().inject(mQPAnalyticsHelper);
    }

    @Override
    public void refresh() {
        // No op
    }

    @Override
    public void refresh(QMCallback callback) {
        // No op
    }

    @Override
    public void tearDown() {}

    @Override
    public Intent getDetailIntent(Context context, QMObject qmObject) {
        // This component offers no detail screen, detail fragment, main fragment or search, so
        // those methods return null.
        return null;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject qmObject) {
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = null;
        Bundle bundle = new Bundle();
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        bundle.putString("component_id", getComponentId());
        // An intent is built only when no event is current. For example, an empty current id with
        // the container enabled gives SnapMainFragmentActivity, and with it disabled gives
        // SingleEventFragmentActivity. A non-empty current id makes the method return null.
        if (TextUtility.isEmpty(mMultiEventManager.getCurrentQuickEventId())){
            if (mMultiEventManager.getContainerQuickEvent().isContainerEnabled()){
                intent = new Intent(context, SnapMainFragmentActivity.class);
                intent.putExtras(bundle);
            }else{ // Show single event snap screen
                intent = new Intent(context, SingleEventFragmentActivity.class);
                intent.putExtras(bundle);
            }
        }
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        return null;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        return null;
    }


    /**
     * Forwards the varargs app ids unchanged; the result arrives later through the callback, not
     * as a return value.
     */
    public void getEvents(QMCallback<ArrayList<QMSnapEvent>> callback, String... appIds) {
        mContainerNetworkHelper.getEvents(callback, appIds);
    }

    public void getEventSynopsis(QMCallback<QMSnapEvent> callback, String key) {
        mContainerNetworkHelper.getEventSynopsis(callback, key);
    }

    public void getEventInfo(QMCallback<QMSnapEvent> callback, String url) {
        mContainerNetworkHelper.getEventInfo(callback, url);
    }

    /**
     * The password check is done by the network helper, and the Boolean outcome is delivered to
     * the callback.
     */
    public void verifyEventPassword(QMCallback<Boolean> callback, String appId, String password) {
        mContainerNetworkHelper.verifyEventPassword(callback, appId, password);
    }

    public SnapEventDAO getSnapEventDAO() {
        return mSnapEventDAO;
    }

    public MySnapEventDAO getMySnapEventDAO() {
        return mMySnapEventDAO;
    }
    
    /**
     * Sets this event as the current event. If another event was current, its databases
     * are closed and the Multi Event Manager's current snap event is reset.
     */
    public void setAsCurrentQuickEvent(QMMySnapEvent qpMySnapEvent){
        // A hook that does nothing in this class; subclasses override it to clear notifications
        // before switching events.
        resetNotifications();
        String previousQuickEventAppId = getMultiEventManager().getCurrentQuickEventId();
        if(!TextUtils.isEmpty(previousQuickEventAppId)){
            // Uses the locale the previous event had selected, so the database context matches the
            // databases opened for that event and locale.
            QMLocaleManager localeManager = getMultiEventManager().getQMLocaleManager(previousQuickEventAppId);
            String previousQuickEventLocaleSelected = localeManager.getSelectedLocale();
            QMDBContext dbContext = new QMDBContext(previousQuickEventAppId, previousQuickEventLocaleSelected);
            getQPDatabaseManager().closeDBsForContext(dbContext);
            // The current event is reset only when a previous event existed; its databases are
            // closed first.
            getMultiEventManager().resetCurrentSnapEvent();
        }

        // Runs whether or not a previous event existed, so a session is sent on every switch.
        stopAnalyticsSession();
        // Stores the flag before the new id is recorded.
        mQPSharedPreferenceManager.putBooleanSharedPreferences("shouldShowSnapSplash", true);

        // The new id is recorded last, after the previous event's state has been torn down.
        getMultiEventManager().setCurrentQuickEventId(qpMySnapEvent.getAppId());
    }

    protected void resetNotifications() {}

    protected QMMultiEventManager getMultiEventManager(){
        return mMultiEventManager;
    }

    protected QMDatabaseManager getQPDatabaseManager() {
        return getDatabaseManager();
    }

    /**
     * Always returns true, whatever the helper does.
     */
    protected boolean stopAnalyticsSession(){
        mQPAnalyticsHelper.sendAnalyticsSession();
        return true;
    }

    /**
     * Overridable factory for the analytics helper; whatever it returns is injected in
     * onPostSetup.
     */
    protected QMAnalyticsHelper createAnalyticsHelper(){
        return new QMAnalyticsHelperImpl(getQMQuickEvent());
    }
}
