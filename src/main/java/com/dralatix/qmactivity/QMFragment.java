package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.conference.analytics.QMAnalyticsHelper;
import com.dralatix.core.QMContext;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.ActivityUtility;

/**
 * Base fragment of the event screens. It takes its event and component from the host activity
 * (or from the "snapEventAppId"/"component_id" arguments), then runs initData and initUI once the
 * activity is created. Subclasses call setupFragment, styleViews and bindContents themselves.
 * Observer messages of the host are handled between initData and onDestroy, bus receivers are
 * registered between onStart and onStop.
 */
public abstract class QMFragment extends android.support.v4.app.Fragment {

    /**
     * The support Fragment's own mView is package-private, so the inflated root is kept here.
     */
    protected View mView;
    protected Context mContext;
    protected int mLayout;

    protected QMContext qmContext;
    protected QMQuickEvent qmQuickEvent;
    protected QMComponent qmComponent;
    protected QMStyleSheet styleSheet;
    protected Localer localer;
    protected QMAnalyticsHelper qmAnalyticsHelper;
    protected String qComponentAnalyticsNameOverride = null;

    protected ObservableSubject mObserverable;
    protected QMFragmentManager mQMFragmentManager;

    private Handler mObserverHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The host may not implement QMFragmentManager or ObservableSubject. A failed cast leaves
        // the field null, and the steps that need it are skipped.
        try {
            mQMFragmentManager = (QMFragmentManager) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        try {
            mObserverable = (ObservableSubject) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // A fragment restored by the activity's own onCreate is attached before the activity has
        // read its event, so this may leave both null; onActivityCreated tries again.
        resolveEventAndComponent(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = getFragmentLayout();
        setHasOptionsMenu(providesOptionsMenu());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = mLayout != 0 ? mLayout : getFragmentLayout();
        mView = inflater.inflate(layout, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The event and component are known before initData, because subclasses read them at the
        // top of their initData override, before calling super.
        resolveEventAndComponent(true);
        // initData runs first, so initUI in subclasses can use the event, component and styles.
        initData();
        // Providers decide about the options menu only once initData has found them, which is
        // after onCreate asked. A menu turned on elsewhere is never turned off here.
        if (providesOptionsMenu()) {
            setHasOptionsMenu(true);
        }
        initUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBusStops();
        if (shouldReportFragmentIsActiveAnalytics()) {
            reportAnalytics(getAnalyticsViewKey(), getAnalyticsParams());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBusStops();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mObserverable != null && mObserverHandler != null) {
            mObserverable.unRegisterObserver(ActivityUtility.getObjectTag(this));
        }
    }

    /**
     * Reads the event, context, localizer, style sheet and analytics helper of the event, and
     * starts listening to the host's observer messages.
     */
    protected void initData() {
        resolveEventAndComponent(true);

        if (qmQuickEvent != null) {
            qmContext = qmQuickEvent.getQMContext();
            localer = qmQuickEvent.getLocaler();
            styleSheet = qmQuickEvent.getStyleSheet();
            qmAnalyticsHelper = qmQuickEvent.getQMAnalyticsHelper();
        }
        if (styleSheet == null) {
            styleSheet = new QMStyleSheet();
        }

        if (mObserverable != null) {
            // Registered under this fragment's object tag; onDestroy unregisters the same tag.
            mObserverable.registerObserver(ActivityUtility.getObjectTag(this), getFragmentObserverHandler());
        }
    }

    /**
     * Fills the event and the component when they are not set yet. The event is the host
     * activity's. Arguments that carry "component_id" (and optionally "list_item_index") of that
     * event name the component this fragment shows, which may differ from the activity's;
     * otherwise the activity's component is used. When the host has no event, the event named by
     * "snapEventAppId" is taken from the multi-event manager, once the activity is created.
     */
    private void resolveEventAndComponent(boolean activityCreated) {
        if (mQMFragmentManager == null) {
            return;
        }
        Bundle args = getArguments();
        String argAppId = args != null ? args.getString("snapEventAppId") : null;
        String argComponentId = args != null ? args.getString("component_id") : null;

        if (qmQuickEvent == null) {
            qmQuickEvent = mQMFragmentManager.getQMQuickEvent();
        }
        if (qmQuickEvent == null && activityCreated && !TextUtils.isEmpty(argAppId)) {
            QMMultiEventManager multiEventManager = mQMFragmentManager.getMultiEventManager();
            if (multiEventManager != null) {
                qmQuickEvent = multiEventManager.getQuickEvent(argAppId);
            }
        }

        if (qmComponent == null) {
            if (qmQuickEvent != null && !TextUtils.isEmpty(argComponentId)
                    && (TextUtils.isEmpty(argAppId) || argAppId.equals(qmQuickEvent.getAppId()))) {
                QMComponent component = (QMComponent) qmQuickEvent.getQMComponentsById().get(argComponentId);
                if (component != null && args.containsKey("list_item_index")) {
                    component = (QMComponent) component.getComponentListItems().get(args.getInt("list_item_index"));
                }
                qmComponent = component;
            }
            if (qmComponent == null) {
                qmComponent = mQMFragmentManager.getQMComponent();
            }
        }
    }

    protected void initUI() {
    }

    protected void setupFragment(View view) {
    }

    protected void bindContents() {
    }

    protected abstract void styleViews();

    protected abstract int getFragmentLayout();

    public void refresh() {
    }

    protected void registerBusStops() {
    }

    protected void unregisterBusStops() {
    }

    /**
     * Subclasses return true for the observer messages they handle.
     */
    protected boolean handleObserverMessage(Message msg) {
        return false;
    }

    private Handler getFragmentObserverHandler() {
        if (mObserverHandler == null) {
            mObserverHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    boolean wasHandled = handleObserverMessage(msg);
                    if (!wasHandled) {
                        super.handleMessage(msg);
                    }
                }
            };
        }
        return mObserverHandler;
    }

    /*
     * ***************************************************
     * Options menu
     */
    protected boolean providesOptionsMenu() {
        return false;
    }

    protected boolean getMenuItemIsVisible(int itemId) {
        return true;
    }

    /**
     * Each item's title is used as a string-resource name, as in
     * QMActionBarFragmentActivity.updateOptionsMenuTitle: the resource gives the default text and
     * L may replace it with a localized value.
     */
    protected void updateOptionsMenuTitle(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle() == null) {
                continue;
            }
            String titleStringKey = item.getTitle().toString();
            String defaultString = titleStringKey;
            int stringId = getResources().getIdentifier(titleStringKey, "string", mContext.getPackageName());
            if (stringId != 0) {
                defaultString = getString(stringId);
            }
            item.setTitle(L.getString(titleStringKey, defaultString));
        }
    }

    public void invalidateOptionsMenu() {
        if (mQMFragmentManager != null) {
            mQMFragmentManager.invalidateActivityOptionsMenu();
        }
    }

    /*
     * ***************************************************
     * Host activity services
     */
    public QMQuickEvent getQMQuickEvent() {
        return qmQuickEvent;
    }

    public QMComponent getQMComponent() {
        return qmComponent;
    }

    public QMComponent getQMComponentByName(String componentName) {
        QMComponent component = null;
        if (qmQuickEvent != null) {
            component = (QMComponent) qmQuickEvent.getQMComponentsByName().get(componentName);
        }
        return component;
    }

    public QMStyleSheet getStyleSheet() {
        if (qmQuickEvent != null) {
            return qmQuickEvent.getStyleSheet();
        }
        if (styleSheet == null) {
            styleSheet = new QMStyleSheet();
        }
        return styleSheet;
    }

    public QMMultiEventManager getMultiEventManager() {
        return mQMFragmentManager != null ? mQMFragmentManager.getMultiEventManager() : null;
    }

    /**
     * Injects through the graph of the host activity.
     */
    public void inject(Object object) {
        ((Injector) getActivity()).inject(object);
    }

    public boolean isLoadingProgressBarVisible() {
        return mQMFragmentManager != null && mQMFragmentManager.isLoadingProgressBarVisible();
    }

    public void setLoadingProgressBarVisible(boolean isVisible) {
        if (mQMFragmentManager != null) {
            mQMFragmentManager.setLoadingProgressBarVisible(isVisible);
        }
    }

    /**
     * The action is dropped when the host is not a QMFragmentManager.
     */
    public void runOnUiThread(Runnable action) {
        if (mQMFragmentManager != null) {
            mQMFragmentManager.runOnActivityUiThread(action);
        }
    }

    public void setActivityTitle(String title) {
        if (mQMFragmentManager != null) {
            mQMFragmentManager.setActivityTitle(title);
        }
    }

    public void setActivitySubtitle(String subtitle) {
        if (mQMFragmentManager != null) {
            mQMFragmentManager.setActivitySubTitle(subtitle);
        }
    }

    public void requestReturnToPreviousState() {
        if (mQMFragmentManager != null) {
            mQMFragmentManager.requestReturnToPreviousState();
        }
    }

    /**
     * Attaches the event's app id to the bundle under "snapEventAppId".
     */
    protected void attachAppIdToBundle(Bundle extras) {
        if (extras != null && qmQuickEvent != null) {
            extras.putString("snapEventAppId", qmQuickEvent.getAppId());
        }
    }

    /**
     * Whether this fragment has anything to show for the given arguments. Called on a new
     * instance before it is added.
     */
    public boolean hasContentToShow(Bundle args) {
        return true;
    }

    /*
     * ***************************************************
     * Analytics
     */
    public boolean shouldReportFragmentIsActiveAnalytics() {
        return false;
    }

    protected String getAnalyticsViewKey() {
        return "details:primary";
    }

    public String[] getAnalyticsParams() {
        String[] params = {""};
        return params;
    }

    /**
     * The name used is the first that applies: a non-empty override, the component's analytics
     * name, then an empty name.
     */
    public void reportAnalytics(String event, String... params) {
        if (!TextUtils.isEmpty(qComponentAnalyticsNameOverride)) {
            reportAnalyticsWithName(qComponentAnalyticsNameOverride, event, params);
        } else if (qmComponent != null) {
            reportAnalyticsWithName(qmComponent.getAnalyticsName(), event, params);
        } else {
            reportAnalyticsWithName("", event, params);
        }
    }

    public void reportAnalyticsWithName(String componentName, String event, String... params) {
        if (qmAnalyticsHelper != null) {
            qmAnalyticsHelper.reportAnalyticsByKey(componentName, event, params);
        }
    }
}
