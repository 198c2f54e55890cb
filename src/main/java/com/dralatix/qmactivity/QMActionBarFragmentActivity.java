/*
 * Base activity for the app's screens that wires each one to a quick event, the component it
 * shows, analytics, data-update and event-bus receivers, push registration and the support action
 * bar. onCreate resolves `qmQuickEvent`, `qmComponent`, `qmContext`, `localer` and the style sheet
 * from the intent extras through `QMCommon` and `QMCommonActionsImpl`. The rest of the class reads
 * these fields: titles, menus, backgrounds, analytics and receivers all depend on them. onStart
 * registers the receivers, reports the screen to analytics and registers the push client, and
 * onStop unregisters the receivers, so each visible period gets one registration. Subclasses
 * supply `styleViews` and `bindContents` and can override the analytics, menu and action-bar
 * hooks.
 */
package com.dralatix.qmactivity;

import android.content.BroadcastReceiver;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.dralatix.application.QMApplication;
import com.dralatix.conference.analytics.QMAnalyticsHelper;
import com.dralatix.conference.analytics.eventReceiver.AnalyticsEventReceiver;
import com.dralatix.conference.pushmessaging.PushRegisterManager;
import com.dralatix.conference.pushmessaging.QMPushMessagingComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.conference.update.eventReceiver.DataUpdateEventReceiverBase;
import com.dralatix.core.conference.update.eventReceiver.DataUpdateEventReceiverChecker;
import com.dralatix.core.conference.update.eventReceiver.DataUpdateEventReceiverCroutonNotifier;
import com.dralatix.core.conference.update.eventReceiver.DataUpdateEventReceiverDBSwapListener;
import com.dralatix.core.conference.update.eventReceiver.EventNotifierReceiverNotifier;
import com.dralatix.core.conference.update.eventReceiver.QMEventBusReceiverBase;
import com.dralatix.core.data.DatabaseManagerAccessor;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.core.pattern.observer.ObserverableSubjectImpl;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMLayout;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.receiver.ScreenReceiver;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Hashtable;

/**
 * Abstract base for screens: a subclass must implement `styleViews` and `bindContents`, and can
 * override hooks such as `shouldShowActionBar`, `getAnalyticsParams` and `getAnalyticsViewKey` to
 * change the defaults.
 */
public abstract class QMActionBarFragmentActivity extends InjectingActionBarActivity
        implements QMInterface, QMFragmentManager, ObservableSubject,
        AlertDialogFragmentListener {

    /**
     * Resolved from the intent extras in onCreate and may stay null. When it is null, analytics
     * fall back to an empty key, onCreateOptionsMenu shows no menu, and the background uses the
     * name "Home".
     */
    protected QMComponent qmComponent = null;
    /**
     * Null when no quick event could be resolved. Many methods (onStart, the lifecycle logging,
     * `registerPushRegisterEventReceiver`) dereference it without a check, so they need it set.
     */
    protected QMQuickEvent qmQuickEvent = null;
    protected QMAnalyticsHelper qmAnalyticsHelper;
    protected QMContext qmContext;

    /**
     * The event-bus receivers are created on their first registration and then kept, so each
     * onStart/onStop cycle registers and unregisters the same instance.
     */
    private QMEventBusReceiverBase mEventNotifierReceiverBase;
    private QMEventBusReceiverBase mInvalidStateEventReceiver;

    /**
     * Read from the extras key "component_name_analytics_override". When non-empty, it takes
     * precedence over the component's analytics name in every analytics report.
     */
    protected String qComponentAnalyticsNameOverride = null;
    private DataUpdateEventReceiverBase mDataUpdateEventReceiverNotifier;
    private DataUpdateEventReceiverBase mDataUpdateEventReceiverArchivedChecker;

    /**
     * Built in `registerPushRegisterEventReceiver`, which onStart reaches through
     * `registerBusStops` before `registerGCMClient` uses it.
     */
    private PushRegisterManager mPushRegisterManager;

    protected Localer localer;

    protected Menu mActionMenu;
    private BroadcastReceiver mScreenReceiver;
    private AnalyticsEventReceiver mAnalyticsEventReceiver;

    /**
     * Records the indeterminate spinner state, but only as last applied through the
     * `setSupportProgressBarIndeterminateVisibility` override while the action bar was showing.
     */
    protected boolean isProgressBarIndeterminateVisible = false;

    protected QMSharedPreferenceManager mSharedPrefUtil;

    /**
     * Shared cursor repository taken from `QMCommon`. Cursors are added by `manageCursor` and the
     * repository is handed back to `QMCommon.onDestroy`.
     */
    private Hashtable<String, Cursor> qCursorsRepo;
    /**
     * onCreate sets this right after `initActivity`, so onStart calls `QMCommon.onStart` only
     * while the flag is still false.
     */
    private boolean hasAttemptedQMComponentInitialization = false;
    protected ObserverableSubjectImpl mObservable;
    private DataUpdateEventReceiverDBSwapListener mDataUpdateEventReceiverDBSwapListener;
    protected QMStyleSheet styleSheet = null;
    /**
     * Both accessors are created first in onCreate because `getMultiEventManager` and
     * `getDatabaseManager` delegate to them.
     */
    private MultiEventManagerAccessor multiEventManagerAccessor;
    private DatabaseManagerAccessor databaseManagerAccessor;
    protected QMCommonActions qmCommonActions;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        multiEventManagerAccessor = new MultiEventManagerAccessor(this);
        databaseManagerAccessor = new DatabaseManagerAccessor(this);
        qmCommonActions = new QMCommonActionsImpl();
        mScreenReceiver = new ScreenReceiver();
        Bundle bundle = getIntent().getExtras();
        // On recreation the saved state is used in place of the intent extras. onSaveInstanceState
        // copies the extras into that state, so both bundles carry the same keys.
        QMCommon.initActivity(savedInstanceState == null ? bundle : savedInstanceState, this,
                mScreenReceiver, getMultiEventManager());
        hasAttemptedQMComponentInitialization = true;

        qCursorsRepo = QMCommon.getCursorsRepo();

        // The quick event and the component are resolved from the intent extras, even when the
        // activity is recreated from saved state.
        qmQuickEvent = qmCommonActions.initQMQuickEvent(this,
                bundle,
                getMultiEventManager());

        qmComponent = qmCommonActions.initQMComponent(bundle, getMultiEventManager());

        if (qmQuickEvent != null) {
            qmContext = qmQuickEvent.getQMContext();
            localer = qmQuickEvent.getLocaler();
        }

        if (bundle != null) {
            qComponentAnalyticsNameOverride = bundle
                    .getString("component_name_analytics_override");
        }
        // Window features have to be requested before any content view is set, so this stays in
        // onCreate ahead of any subclass layout.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        if (shouldRequestActionBarDeterminateProgressBar()){
            supportRequestWindowFeature(Window.FEATURE_PROGRESS);
        }

        mObservable = new ObserverableSubjectImpl();

        // `getStyleSheet` looks up the multi-event manager's current quick event, not the
        // `qmQuickEvent` field, and builds a default sheet when there is none.
        styleSheet = getStyleSheet();
        if (qmQuickEvent != null) {
            QL.with(qmQuickEvent.getQMContext(), this)
                    .key(QL.LOG_KEY.Lifecycle)
                    .i("onCreate()");
            qmAnalyticsHelper = qmQuickEvent.getQMAnalyticsHelper();
        }

        // The shared-preference helper is bound to this activity instance.
        mSharedPrefUtil = new QMSPManagerImpl(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!hasAttemptedQMComponentInitialization) {
            QMCommon.onStart(this, getIntent().getExtras(), getMultiEventManager());
            hasAttemptedQMComponentInitialization = true;
        }
        // Receivers are registered here and unregistered in onStop, so each visible period gets
        // exactly one registration.
        registerDBUpdateReceiver();
        registerBusStops();

        reportScreenIsActiveAnalytics();
        // On API level 15 and below, the spinner is hidden explicitly at start. The call posts to
        // the UI thread and only applies when an action bar exists.
        if (Build.VERSION.SDK_INT <= 15) {
            setLoadingProgressBarVisible(false);
        }
        // Both log calls dereference `qmQuickEvent` directly, so a screen without a resolved quick
        // event cannot get past this point.
        QL.with(qmQuickEvent.getQMContext(), this)
                .key(QL.LOG_KEY.Lifecycle)
                .i("onStart()");
        QL.with(qmQuickEvent.getQMContext(), this)
        .key(QL.LOG_KEY.Navigation)
        .i(QL.logActivity(getIntent(), getQMQuickEvent()));

        registerGCMClient();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        QL.with(qmQuickEvent.getQMContext(), this)
                .key(QL.LOG_KEY.Lifecycle)
                .i("onRestart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        QL.with(qmQuickEvent.getQMContext(), this)
                .key(QL.LOG_KEY.Lifecycle)
                .i("onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        QL.with(qmQuickEvent.getQMContext(), this)
                .key(QL.LOG_KEY.Lifecycle)
                .i("onPause()");
    }

    /**
     * Creates up to four receivers lazily and keeps them for reuse, then registers every one that
     * exists. The crouton notifier and the DB-swap listener are only created when a quick event is
     * present.
     */
    protected void registerDBUpdateReceiver() {

        if (mDataUpdateEventReceiverNotifier == null && qmQuickEvent != null) {
            QMDBContext dbContext = new QMDBContext(
                    qmQuickEvent.getAppId(),
                    qmQuickEvent.getQMEventLocaleManager().getSelectedLocale());
            mDataUpdateEventReceiverNotifier = new DataUpdateEventReceiverCroutonNotifier(this, this, getSupportFragmentManager(), dbContext, localer);
        }

        // Unlike the notifier, this branch reads `qmQuickEvent` with no null check, so a quick
        // event must be present when this first runs.
        if (mDataUpdateEventReceiverArchivedChecker == null) {
            QMDBContext dbContext = new QMDBContext(
                    qmQuickEvent.getAppId(),
                    qmQuickEvent.getQMEventLocaleManager().getSelectedLocale());
            mDataUpdateEventReceiverArchivedChecker = new DataUpdateEventReceiverChecker(this, dbContext);
        }

        if (mDataUpdateEventReceiverNotifier != null) {
            mDataUpdateEventReceiverNotifier
                    .registerToListenForEvents();
        }
        if (mDataUpdateEventReceiverArchivedChecker != null) {
            mDataUpdateEventReceiverArchivedChecker
                    .registerToListenForEvents();
        }

        if (mAnalyticsEventReceiver == null) {
            // Built with `qmContext`, which stays null when onCreate resolved no quick event.
            mAnalyticsEventReceiver = new AnalyticsEventReceiver(qmContext);
        }

        if (mAnalyticsEventReceiver != null) {
            mAnalyticsEventReceiver.registerToListenForEvents();
        }

        if (mDataUpdateEventReceiverDBSwapListener == null && qmQuickEvent != null) {
            QMDBContext dbContext = new QMDBContext(
                    qmQuickEvent.getAppId(),
                    qmQuickEvent.getQMEventLocaleManager().getSelectedLocale());
            mDataUpdateEventReceiverDBSwapListener = new DataUpdateEventReceiverDBSwapListener(this, this, dbContext);
        }

        if (mDataUpdateEventReceiverDBSwapListener != null) {
            mDataUpdateEventReceiverDBSwapListener.registerToListenForEvents();
        }
    }

    /**
     * Only unregisters. The instances stay in their fields, so the next onStart re-registers the
     * same objects.
     */
    protected void unregisterDBUpdateReceiver() {
        if (mDataUpdateEventReceiverNotifier != null) {
            mDataUpdateEventReceiverNotifier.unregisterToListenForEvents();
        }
        if (mDataUpdateEventReceiverDBSwapListener != null) {
            mDataUpdateEventReceiverDBSwapListener.unregisterToListenForEvents();
        }
        if (mDataUpdateEventReceiverArchivedChecker != null) {
            mDataUpdateEventReceiverArchivedChecker.unregisterToListenForEvents();
        }
        if (mAnalyticsEventReceiver != null) {
            mAnalyticsEventReceiver.unregisterToListenForEvents();
        }
    }

    /**
     * Same lazy create-then-register pattern as the DB receivers: nothing is created without a
     * quick event.
     */
    protected void registerEventNotifierReceiver() {

        if (mEventNotifierReceiverBase == null && qmQuickEvent != null) {
            mEventNotifierReceiverBase = new EventNotifierReceiverNotifier(this);
        }

        if (mEventNotifierReceiverBase != null) {
            mEventNotifierReceiverBase
                    .registerToListenForEvents();
        }
    }

    protected void unregisterEventNotifierReceiver() {
        if (mEventNotifierReceiverBase != null) {
            mEventNotifierReceiverBase.unregisterToListenForEvents();
        }
    }

    protected void registerInvalidStateEventReceiver() {

        if (mInvalidStateEventReceiver == null && qmQuickEvent != null) {
            mInvalidStateEventReceiver = new QMInvalidStateEventListenerImpl(qmContext, this);
        }

        if (mInvalidStateEventReceiver != null) {
            mInvalidStateEventReceiver
                    .registerToListenForEvents();
        }
    }

    protected void unregisterInvalidStateEventReceiver() {
        if (mInvalidStateEventReceiver != null) {
            mInvalidStateEventReceiver.unregisterToListenForEvents();
        }
    }

    protected void registerPushRegisterEventReceiver() {
        // Looks up the push messaging component by its registered name. A missing entry gives a
        // null `pushComponent` that is still passed to the manager.
        if (mPushRegisterManager == null) {
            QMPushMessagingComponent pushComponent = (QMPushMessagingComponent) qmQuickEvent.getQMComponentsByName().get(QMPushMessagingComponent.getComponentName());
            mPushRegisterManager = new PushRegisterManager(this, qmQuickEvent, pushComponent);
        }

        if (mPushRegisterManager != null) {
            mPushRegisterManager.registerToListenForEvents();
        }
    }

    protected void unregisterPushRegisterEventReceiver() {
        if (mPushRegisterManager != null) {
            mPushRegisterManager.unregisterToListenForEvents();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled;
        // `&&` binds tighter than `||`, so every key except SEARCH goes to super. Trace for
        // KEYCODE_SEARCH: the BACK clause is false and `keyCode != SEARCH` is false, so it reaches
        // the else branch and opens search.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                || keyCode != KeyEvent.KEYCODE_SEARCH) {
            handled = super.onKeyDown(keyCode, event);
        } else {
            ActivityUtility.showDebugMessage(this, "Search clicked");
            launchSearchView();
            handled = true;
        }
        return handled;
    }

    /**
     * Call after the content is set up. It applies the title and background, then tints a visible
     * action bar with the style sheet's bar color and enables up navigation, which
     * onOptionsItemSelected handles by finishing.
     */
    protected void setupActivity() {
        setTitle();
        setBackground();
        if (this.getSupportActionBar() != null && this.getSupportActionBar().isShowing()) {
            // Uses the `styleSheet` field, which onCreate assigns.
            this.getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(styleSheet.getBarTintColor()));
            this.getSupportActionBar().setHomeButtonEnabled(true);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void launchSearchView() {
        QMCommon.launchSearchView(this, qmQuickEvent);
    }

    public boolean shouldReportScreenIsActiveAnalytics() {
        return true;
    }

    /**
     * Final so the name precedence cannot change: first the analytics override, then the
     * component's analytics name, then an empty key. Subclasses can only switch reporting off or
     * change the params and view key.
     */
    public final void reportScreenIsActiveAnalytics() {
        String[] params = getAnalyticsParams();
        if (shouldReportScreenIsActiveAnalytics()) {
            if (!TextUtils.isEmpty(qComponentAnalyticsNameOverride)) {
                reportAnalyticsWithName(qComponentAnalyticsNameOverride,
                        getAnalyticsViewKey(),
                        params);
            } else if (qmComponent != null) {
                reportAnalyticsWithName(qmComponent.getAnalyticsName(),
                        getAnalyticsViewKey(),
                        params);
            } else {
                // `qmAnalyticsHelper` is only assigned when onCreate had a quick event.
                qmAnalyticsHelper.reportAnalyticsByKey("",
                        getAnalyticsViewKey(),
                        params);
            }
        }
    }

    /**
     * Same name precedence as the screen report, but with a caller-supplied event and params.
     */
    public void reportAnalytics(String event, String... param) {
        if (!TextUtils.isEmpty(qComponentAnalyticsNameOverride)) {
            reportAnalyticsWithName(qComponentAnalyticsNameOverride, event, param);
        } else if (qmComponent != null) {
            reportAnalyticsWithName(qmComponent.getAnalyticsName(), event, param);
        } else {
            qmAnalyticsHelper.reportAnalyticsByKey("", event, param);
        }
    }

    public void reportAnalyticsWithName(String compName, String event, String... param) {
        qmAnalyticsHelper.reportAnalyticsByKey(compName, event, param);
    }

    public String[] getAnalyticsParams() {
        // Default is a one-element array holding an empty string, not an empty array.
        String[] params = {""};
        return params;
    }

    protected String getAnalyticsViewKey() {
        return "details:primary";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without a component no menu is shown. Otherwise the menu is kept in `mActionMenu`, and
        // `shouldShowActionBar` decides whether it is displayed.
        if (qmComponent == null)
            return false;

        mActionMenu = menu;

        return shouldShowActionBar();
    }

    /**
     * Treats each item's current title as a string key. If a string resource of that name exists
     * in this package, its text becomes the default; `L.getString` then may replace it with a
     * localized value. Example: a title "menu_share" with a matching resource gives that
     * resource's text as the default, and with no resource the key itself. Every item needs a
     * non-null title.
     */
    protected void updateOptionsMenuTitle(Menu menu){
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            String titleStringKey = item.getTitle().toString();
            String defaultString = titleStringKey;
            // `getIdentifier` returns 0 when no resource of that name and type exists, which keeps
            // the key as the default.
            int stringId = getResources().getIdentifier(titleStringKey, "string", getPackageName());
            if (stringId != 0) {
                defaultString = getString(stringId);
            }
            String newString = L.getString(titleStringKey, defaultString);
            item.setTitle(newString);
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean handled = super.onPrepareOptionsMenu(menu);
        // Runs on every menu preparation, including after `supportInvalidateOptionsMenu`, so
        // titles follow the current localization.
        updateOptionsMenuTitle(menu);
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        switch (mi.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Items left with id 0 only show a debug message and then fall through to super.
            case 0:
                ActivityUtility.showDebugMessage(this, "Menu item not initialized");
                break;
            case R.id.search:
                launchSearchView();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(mi);
    }

    protected boolean getMenuItemIsVisible(int menuId) {
        return true;
    }

    protected int getNumberOfActions() {
        return 3;
    }

    /**
     * Determines whether subclasses of the QMActionBarFragmentActivity should show the action bar.
     * @return
     * Default {@link QMActionBarFragmentActivity::shouldShowActionBar} will return true
     */
    protected boolean shouldShowActionBar() {
        return true;
    }

    /**
     * Determines whether subclasses of the QMActionBarFragmentActivity should request the
     * determinate progress bar window feature.
     * @return
     * Default {@link QMActionBarFragmentActivity::shouldRequestActionBarDeterminateProgressBar} will return false
     */
    protected boolean shouldRequestActionBarDeterminateProgressBar() {
        return false;
    }

    /**
     * An empty title falls back to the component's title. If there is no component the empty title
     * stays, and nothing is applied unless the action bar is showing.
     */
    protected final void setTitle(String title, QMStyleSheet styleSheet) {
        if (android.text.TextUtils.isEmpty(title) && qmComponent != null) {
            title = qmComponent.getTitle();
        }
        if (this.getSupportActionBar() != null && this.getSupportActionBar().isShowing()) {
            this.getSupportActionBar().setTitle(title);
        }
    }

    protected final void resetActionBarTitle() {
        if (this.getSupportActionBar() != null && this.getSupportActionBar().isShowing()) {
            this.getSupportActionBar().setTitle("");
        }

    }

    /**
     * Returns null when the action bar is absent or hidden. When it is showing, its title must be
     * non-null because `toString` is called on it.
     */
    public final String getActionBarTitle() {
        String title = null;
        if (this.getSupportActionBar() != null && this.getSupportActionBar().isShowing()) {
            title = this.getSupportActionBar().getTitle().toString();
        }
        return title;
    }

    protected final void setSubTitle(String subtitle) {
        if (this.getSupportActionBar() != null && this.getSupportActionBar().isShowing()) {
            this.getSupportActionBar().setSubtitle(subtitle);
        }
    }

    /**
     * An "activity_title" extra is applied whenever an action bar exists, even a hidden one.
     * Otherwise the component title is used, through the empty-title fallback of `setTitle(String,
     * QMStyleSheet)`.
     */
    protected final void setTitle() {
        Bundle bundle = getIntent().getExtras();
        if (this.getSupportActionBar() != null && bundle != null && bundle.containsKey("activity_title")) {
            String activityTitle = bundle.getString("activity_title");
            this.getSupportActionBar().setTitle(activityTitle);
        } else {
            setTitle("", styleSheet);
        }
    }

    protected void setBackground() {
        try {
            QMQuickEvent event = getQMQuickEvent();

            QMLayout layout = event.getLayout();
            // The component name picks the background for the layout, with "Home" used when the
            // screen has no component. Any exception is logged and swallowed.
            QMCommon.setBackground(this,
                    qmComponent == null ? "Home" : qmComponent.getName(),
                    layout,
                    qmQuickEvent);

        } catch (Exception e) {
            QL.with(qmQuickEvent.getQMContext(), this)
                    .d("Error: " + e.getMessage() + "Failed to load background from resource.");
        }
    }

    protected void setBackground(int resource) {
        try {
            QMCommon.setBackground(this, resource, getStyleSheet());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setBackground(Drawable drawable) {
        try {
            QMCommon.setBackground(this, drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setBackgroundColor(int color) {
        try {
            QMCommon.setBackgroundColor(this, color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void launchDialog(DialogFragment dialogFrag, String tag) {
        FragmentManager qFragManager = getSupportFragmentManager();

        if (qFragManager == null) {
            QL.with(qmQuickEvent.getQMContext(), this)
                    .d("FragmentManager is null. Is the activity a QMSherlockFragmentActivity");
        } else {
            // Removing a fragment with the same tag in the same transaction keeps only one dialog
            // per tag. The back-stack entry lets Back dismiss the dialog, and `show` commits the
            // transaction.
            FragmentTransaction ft = qFragManager.beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in,
                    android.R.anim.fade_out);

            Fragment prev = qFragManager.findFragmentByTag(tag);
            if (prev != null) {
                ft.remove(prev);
            }

            ft.addToBackStack(null);
            dialogFrag.show(ft, tag);
        }
    }

    @Override
    public void onPositiveButtonClicked(int fragId, Bundle bundle) {
    }

    @Override
    public void onNegativeButtonClicked(int fragId, Bundle bundle) {
    }

    /**
     * Attaches this activities AppId to the provided bundle for use throughout
     * the QuickEvent application.
     *
     * @param extras
     */
    protected void attachAppIdToBundle(Bundle extras) {
        // Does nothing when the bundle or the quick event is null, and otherwise overwrites any
        // existing "snapEventAppId" value.
        if (extras != null && qmQuickEvent != null) {
            extras.putString("snapEventAppId", qmQuickEvent.getAppId());
        }
    }

    public void resetActionBarCustomView() {
        if (this.getSupportActionBar() != null && this.getSupportActionBar().isShowing()) {
            this.getSupportActionBar().setCustomView(null);
            this.getSupportActionBar().setDisplayShowCustomEnabled(false);
        }
    }

    @Override
    public void setActivityCustomView(View customView) {
        if (this.getSupportActionBar() != null && this.getSupportActionBar().isShowing()) {
            this.getSupportActionBar().setCustomView(customView);
            this.getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    public void resetActivityActionBarTitle() {
        if (this.getSupportActionBar() != null && this.getSupportActionBar().isShowing()) {
            this.getSupportActionBar().setTitle("");
        }
    }

    @Override
    public void popBackStack(String tag, int flags) {
        getSupportFragmentManager().popBackStack(tag, flags);
    }

    @Override
    public QMMultiEventManager getMultiEventManager() {
        return multiEventManagerAccessor.getMultiEventManager();
    }

    @Override
    public QMDatabaseManager getDatabaseManager() {
        return databaseManagerAccessor.getDBManager();
    }

    @Override
    public void setActivityTitle(String title) {
        // An empty or null title clears the action bar title instead of being set literally.
        if (this.getSupportActionBar() != null && this.getSupportActionBar().isShowing()) {
            if (TextUtils.isEmpty(title)) {
                resetActionBarTitle();
            } else {
                this.getSupportActionBar().setTitle(title);
            }
        }
    }

    @Override
    public void setActivitySubTitle(String subtitle) {
        setSubTitle(subtitle);
    }

    protected abstract void styleViews();

    @Override
    public QMComponent getQMComponent() {
        return qmComponent;
    }

    @Override
    public QMQuickEvent getQMQuickEvent() {
        return qmQuickEvent;
    }

    /**
     * Retrieves a QMComponent from the current active QMQuickEvent of the
     * application.
     *
     * @param componentName
     * the name of the QMComponent by its type.
     * @return
     * the QMComponent or null if there is no active QMQuickEvent
     */
    public QMComponent getQMComponentByName(String componentName) {
        // The local variable shadows the field, so this lookup never changes `qmComponent`. It
        // returns null when there is no quick event; otherwise it returns the lookup result cast
        // to `QMComponent`.
        QMComponent qmComponent = null;
        if (qmQuickEvent != null) {
            qmComponent = (QMComponent) qmQuickEvent.getQMComponentsByName().get(componentName);
        }
        return qmComponent;
    }

    @Override
    public QMApplication getQMApplication() {
        return (QMApplication) getApplication();
    }

    protected void manageCursor(Cursor cursor, String name) {
        // The cursor is stored under `name` in the shared repository, which `QMCommon.onDestroy`
        // receives when the activity is destroyed.
        QMCommon.manageCursor(qCursorsRepo, cursor, name);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart: the DB, analytics and event-bus receivers are unregistered before the
        // application status is reset.
        unregisterDBUpdateReceiver();
        unregisterBusStops();
        QMCommon.resetApplicationStatus(this, qmQuickEvent);
    }

    protected abstract void bindContents();

    /**
     * For onCreate: a recreated activity keeps the fragment restored into R.id.content, so the
     * contents are bound only when it holds none.
     */
    protected void bindContentsUnlessRestored() {
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            bindContents();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before `super.onDestroy` so the screen receiver and the managed cursors are handed
        // to `QMCommon` while the activity is still alive.
        QMCommon.onDestroy(this, mScreenReceiver, qCursorsRepo);

        if (mObservable != null) {
            // Drops every registered Handler so no observer is notified by this activity after it
            // is destroyed.
            mObservable.removeAllObservers();
        }

        // Clears crouton if showing on lifecycle of activity
        Crouton.clearCroutonsForActivity(this);

        super.onDestroy();

        QL.with(qmQuickEvent.getQMContext(), this)
                .key(QL.LOG_KEY.Lifecycle)
                .i("onDestroy()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Copying all intent extras into the saved state lets onCreate hand the same keys to
        // `initActivity` when it receives a non-null `savedInstanceState`.
        if (getIntent().getExtras() != null) {
            outState.putAll(getIntent().getExtras());
        }
    }

    @Override
    public void setProgressBarStatus(int progress) {
        // scale a 0..100 progress to the window progress range of 0..10000
        int displayProgress = progress * 100;
        // Example: progress 45 becomes 4500 of the 10000 window range.
        setSupportProgress(displayProgress);
    }

    @Override
    public boolean isLoadingProgressBarVisible() {
        return isProgressBarIndeterminateVisible;
    }

    @Override
    public void setLoadingProgressBarVisible(final boolean isVisible) {
        // Posts to the UI thread so background threads can call it. The menu is invalidated
        // afterwards so it is rebuilt with the new state.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if ( getSupportActionBar() != null) {
                    setSupportProgressBarIndeterminateVisibility(isVisible);
                    supportInvalidateOptionsMenu();
                }
            }
        });
    }

    @Override
    public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
        // Applies and records the state only while the action bar is showing. When the bar is
        // absent or hidden, `isProgressBarIndeterminateVisible` keeps its previous value.
        if (getSupportActionBar() != null && this.getSupportActionBar().isShowing()) {
            super.setSupportProgressBarIndeterminateVisibility(visible);
            isProgressBarIndeterminateVisible = visible;
        }
    }

    @Override
    public void registerObserver(Object tag, Handler handler) {
        // `mObservable` is created in onCreate, so the observer methods need onCreate to have run.
        mObservable.registerObserver(tag, handler);
    }

    @Override
    public void unRegisterObserver(Object tag) {
        mObservable.unRegisterObserver(tag);
    }

    @Override
    public void notifyObservers() {
        mObservable.notifyObservers();
    }

    @Override
    public void notifyObservers(int what, Object args) {
        mObservable.notifyObservers(what, args);
    }

    @Override
    public void refresh() {
        // After `QMCommon.refresh`, the subclass rebinds its contents with no check for a restored
        // fragment.
        QMCommon.refresh(this);
        bindContents();
    }

    @Override
    public void requestReturnToPreviousState() {
        finish();
    }

    @Override
    public void runOnActivityUiThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    public void invalidateActivityOptionsMenu() {
        // Posts the invalidation to the UI thread so it can be requested from any thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                supportInvalidateOptionsMenu();
            }
        });
    }

    /**
     * The event notifier, invalid-state receiver and push manager are registered in that order.
     * The push manager is created here, before `registerGCMClient` uses it in onStart.
     */
    protected void registerBusStops() {
        registerEventNotifierReceiver();
        registerInvalidStateEventReceiver();
        registerPushRegisterEventReceiver();
    }

    protected void unregisterBusStops() {
        unregisterEventNotifierReceiver();
        unregisterInvalidStateEventReceiver();
        unregisterPushRegisterEventReceiver();
    }

    private void registerGCMClient() {
        // Guards only on the quick event and relies on `mPushRegisterManager` having been created
        // by `registerBusStops`.
        if (qmQuickEvent != null) {
            mPushRegisterManager.register();
        }

    }

    public QMStyleSheet getStyleSheet() {
        QMMultiEventManager eventManager = getMultiEventManager();
        // Uses the multi-event manager's current quick event id rather than the `qmQuickEvent`
        // field. With no matching event, a new sheet is initialized with its defaults.
        String currentQickEventId = eventManager.getCurrentQuickEventId();
        QMQuickEvent qmQuickEvent = eventManager.getQuickEvent(currentQickEventId);
        QMStyleSheet styleSheet;
        if (qmQuickEvent == null) {
            styleSheet = new QMStyleSheet();
            styleSheet.init();
        } else {
            styleSheet = qmQuickEvent.getStyleSheet();
        }
        return styleSheet;
    }

}
