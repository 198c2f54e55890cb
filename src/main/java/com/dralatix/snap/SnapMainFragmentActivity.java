/*
 * Home screen of a container app that lists downloaded events, finds new ones by PIN or QR code,
 * downloads them through a service and launches them. Lifecycle callbacks wire up views, DAOs and
 * receivers. Download broadcasts come back through the OnDownloadReceiver methods, and event
 * lookups come back through the SnapFactory callbacks. Language changes start in
 * onContainerLangNameSelected or onLocaleSelected. Each registers an event-bus receiver keyed by a
 * QMDBContext, shows a UI blocker and waits for the data update to end. Fragment work is gated by
 * canPerformFragmentTransactions, which is true only between onResume and onPause. Pending work is
 * handed to onResume through hasLanguageDownloadCompleted and mScannedQRCodeContents.
 */
package com.dralatix.snap;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.dralatix.conference.languages.AvailableLanguagesListFragment;
import com.dralatix.conference.languages.data.QMLocale;
import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.conference.container.QMContainerComponent;
import com.dralatix.core.conference.update.eventReceiver.DataUpdateEventBusReceiverBase;
import com.dralatix.core.conference.update.events.OnDataUpdateCancelledEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateCompleteEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateFailedEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateNotFoundEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateProgressUpdateEvent;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.model.QMMySnapEvent;
import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.upgrade.AppUpgradeInfoAccessor;
import com.dralatix.core.upgrade.AppUpgradeStatus;
import com.dralatix.core.upgrade.AppUpgradeType;
import com.dralatix.qmactivity.AlertDialogFragmentListener;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.quickstart.configuration.QMLocaleManager;
import com.dralatix.quickstart.configuration.QMLocaleManagerCore;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.service.OnDownloadReceiver;
import com.dralatix.quickstart.service.SnapDownloadReceiverHelper;
import com.dralatix.quickstart.service.SnapEventDownloadService;
import com.dralatix.ui.UiBlockerFragment;
import com.dralatix.utility.ActivityUtility;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;

public class SnapMainFragmentActivity extends QMActionBarFragmentActivity
        implements
        MySnapEventsFragment.OnSnapEventActionListener,
        SnapFindEventsFragment.SnapEventDownloadListener,
        SnapFactory.SnapFactoryGetSnapInfoCallback,
        AvailableLanguagesListFragment.OnLocaleSelectedListener,
        OnDownloadReceiver,
        AvailableLanguagesListFragment.OnContainerLangNameSelectedListener,
        AlertDialogFragmentListener {

    /**
     * Dialog ids passed to QMAlertDialogFragment.newInstance; the button callbacks at the end of
     * this class receive them but take no action.
     */
    static final int DIALOG_SNAP_DOWNLOAD_ERROR = 234;
    static final int DIALOG_LANGUAGE_CHANGE_ERROR = 235;
    static final int DIALOG_UPGRADE_MESSAGE = 236;

    private SlidingDrawer mSlidingDrawer;
    private SnapEventDAO mSnapEventDAO;
    private MySnapEventDAO mMySnapEventDAO;

    private ImageView mHeaderImageView, mLangSettingBtn, mRefreshBtn;
    private RelativeLayout mHeaderLayout;
    private ImageView mHandleLeft, mHandleRight;
    private TextView mEventHandleView;
    private LinearLayout mSlideDrawerHeaderLayout;

    private QuickEventDownloadStateManager mSnapFileManager;
    private MySnapEventsFragment mMySnapEventsFragment;
    private SnapFindEventsFragment mFindEventsFragment;
    private AvailableLanguagesListFragment mAvailableLanguagesFragment;

    private QMContainerComponent mQPContainerComponent;
    private ContainerDataUpdateEventReceiver mContainerDataUpdateReceiverHelper;

    /**
     * ANIMATION_TIME is the header animator duration and the delay before reset restores fragment
     * controls. ANIMATION_FRAME divides the header height into steps: a 200 px header moves 40 px
     * per animator update.
     */
    private final static int ANIMATION_TIME = 250;
    private final static int ANIMATION_FRAME = 5;
    private SnapEventDownloadService mSnapEventDownloadService;

    /**
     * Bundle key written by onSaveInstanceState and read back in onCreate to reopen the drawer.
     */
    private static final String DRAWER_OPEN = "draweropen";

    private SnapDownloadReceiverHelper mSnapDownloadReceiverHelper;
    private SnapFactory mFactory;
    private ProgressDialog dialog;

    private QuickEventLanguageSwitchDownloadEventReceiver mQuickEventLanguageSwitchDownloadEventReceiver;
    private ContainerLanguageSwitchDownloadEventReceiver mContainerLanguageSwitchDownloadEventReceiver;
    private UiBlockerFragment mBlockerFragment;
    /**
     * Set true in onResume and false in onPause. Dialog shows and back-stack pops are skipped
     * while it is false, so they do not run after state has been saved.
     */
    private boolean canPerformFragmentTransactions = false;
    /**
     * Counts first-press back events. It is reset to 0 on the exit press and on every path of
     * onKeyDown that does not show the exit toast.
     */
    private int backCounter = 0;

    @Inject
    QMMultiEventManager multiEventManager;

    /**
     * Set by the language-switch receivers when a download ends. If that happened while paused,
     * onResume removes the language fragment; removeLanguageFragment clears the flag again.
     */
    private boolean hasLanguageDownloadCompleted = false;

    @Inject
    AppUpgradeInfoAccessor mAppUpgradeInfoAccessor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fills the @Inject fields through the generated adapter, so multiEventManager and
        // mAppUpgradeInfoAccessor are set before any later code uses them.
        super.onCreate(savedInstanceState);

        inject(this);

        // The layout must be inflated before setupActivity, because setupActivity looks up every
        // view and fragment by id.
        setContentView(R.layout.snap_main);

        setupActivity();
        // bindContents uses mRefreshBtn, which setupActivity assigns, so this order is required.
        bindContents();
        styleViews();

        mSnapEventDownloadService = new SnapEventDownloadService();
        // Created after setupActivity because it needs mMySnapEventDAO, which is assigned there.
        mFactory = new SnapFactory(this, mMySnapEventDAO, null, this, null);
        mSnapDownloadReceiverHelper = new SnapDownloadReceiverHelper(this);
        // Registers for download broadcasts; onDestroy unregisters this helper.
        mSnapDownloadReceiverHelper.register(this);

        if (savedInstanceState != null) {
            // A missing key reads as false, so the drawer is left as setupActivity placed it.
            boolean drawerOpen = savedInstanceState.getBoolean(DRAWER_OPEN);
            if (drawerOpen) {
                mSlidingDrawer.open();
            }
        }

        // First-run locale handling; each branch requires the
        // "applicationHasShownEnterpriseLocale" preference to be unset and then sets it, so this
        // runs until one branch succeeds. With exactly one locale, that locale is applied without
        // asking, even if lang is non-null. With several locales and a null lang, the picker is
        // shown. With locales and a non-null lang, lang is applied. With no locales, nothing runs
        // and the preference stays unset.
        String lang = getQMQuickEvent().getSnapAppAvailableLocale();
        if (getQMQuickEvent().getLocales().size() == 1 && !mSharedPrefUtil.getBooleanSharedPreferences("applicationHasShownEnterpriseLocale", false)) {
            // The first entry's value is the locale string. The receiver is registered before
            // triggerUpdate below starts the download, so no progress or completion event is
            // missed.
            onContainerLangNameSelected((String) ((Map.Entry) getQMQuickEvent().getLocales().entrySet().iterator().next()).getValue());
            qmQuickEvent.getDataUpdateManager().triggerUpdate((String) ((Map.Entry) getQMQuickEvent().getLocales().entrySet().iterator().next()).getValue());
            mSharedPrefUtil.putBooleanSharedPreferences("applicationHasShownEnterpriseLocale", true);
        } else if (!getQMQuickEvent().getLocales().isEmpty() && lang == null && !mSharedPrefUtil.getBooleanSharedPreferences("applicationHasShownEnterpriseLocale", false)) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            mAvailableLanguagesFragment = new AvailableLanguagesListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("activityArgument", "container");
            mAvailableLanguagesFragment.setArguments(bundle);
            // The container picker sits in setting_language_fragment under the "language" tag and
            // back-stack name. Later code finds it or pops it by that name.
            ft.add(R.id.setting_language_fragment, mAvailableLanguagesFragment, "language");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack("language");
            ft.commitAllowingStateLoss();
            mSharedPrefUtil.putBooleanSharedPreferences("applicationHasShownEnterpriseLocale", true);

        } else if (!getQMQuickEvent().getLocales().isEmpty() && !mSharedPrefUtil.getBooleanSharedPreferences("applicationHasShownEnterpriseLocale", false)) {
            onContainerLangNameSelected(lang);
            qmQuickEvent.getDataUpdateManager().triggerUpdate(lang);
            mSharedPrefUtil.putBooleanSharedPreferences("applicationHasShownEnterpriseLocale", true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each time the activity starts, the database is switched back to the container's app id
        // and selected locale. This undoes any swap made for a launched event or a language
        // switch.
        String locale = qmQuickEvent.getQMEventLocaleManager().getSelectedLocale();
        QMDBContext dbContext = new QMDBContext(qmQuickEvent.getAppId(), locale);
        QMDatabaseManager dbManager = getDatabaseManager();
        dbManager.swapDatabase(dbContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the event list so progress and changes made while paused are shown.
        refreshMyEventsFragmentContents();

        canPerformFragmentTransactions = true;

        // A language download that ended while fragment transactions were blocked has its picker
        // and blocker removed here.
        if (hasLanguageDownloadCompleted) {
            removeLanguageFragment();
        }

        // A scan stored by onActivityResult is handled only once the activity is resumed, then
        // cleared so it runs once.
        if (!TextUtils.isEmpty(mScannedQRCodeContents)) {
            handleQRCodeScanedUrl(mScannedQRCodeContents);
            mScannedQRCodeContents = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        canPerformFragmentTransactions = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setupActivity() {
        super.setupActivity();
        // The component must be a QMContainerComponent; any other type throws ClassCastException
        // here.
        mQPContainerComponent = (QMContainerComponent) qmComponent;
        mSnapEventDAO = mQPContainerComponent.getSnapEventDAO();
        mMySnapEventDAO = mQPContainerComponent.getMySnapEventDAO();
        mSnapFileManager = new QuickEventDownloadStateManager(this);
        mSlidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
        mHeaderImageView = (ImageView) findViewById(R.id.snap_header);
        mLangSettingBtn = (ImageView) findViewById(R.id.snap_lang_setting);
        mLangSettingBtn.setOnClickListener(launchLanguageSetting());
        mRefreshBtn = (ImageView) findViewById(R.id.snap_db_refresh);

        // Both fragments are declared in the layout and found by id, so they exist once
        // setContentView has run.
        mMySnapEventsFragment = (MySnapEventsFragment) getSupportFragmentManager().findFragmentById(R.id.event_fragment);
        mFindEventsFragment = (SnapFindEventsFragment) getSupportFragmentManager().findFragmentById(R.id.search_dropdown_fragment);
        mEventHandleView = (TextView) findViewById(R.id.handle);
        mEventHandleView.setText(L.getString(L.LABEL_EVENTS_HEADER, getString(R.string.LABEL_EVENTS_HEADER)));

        mHeaderLayout = (RelativeLayout) findViewById(R.id.snap_header_layout);
        mHandleLeft = (ImageView) findViewById(R.id.handleSideBarL);
        mHandleRight = (ImageView) findViewById(R.id.handleSideBarR);
        mSlideDrawerHeaderLayout = (LinearLayout) findViewById(R.id.handleLayout);
        mSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                // When the header is hidden (zero height or GONE), closing the drawer brings the
                // header and search controls back through reset.
                if (mHeaderImageView.getMeasuredHeight() == 0 || mHeaderImageView.getVisibility() == View.GONE) {
                    reset();
                }
            }
        });

        // In the non-enterprise case, this opens and locks the drawer whatever the flag.
        setDrawerLock(false);
        // isContainerEnterprise returns false in this class, so unless a subclass overrides it,
        // the handle views are hidden and the handle row collapses to zero height.
        if (!isContainerEnterprise()) {
            mEventHandleView.setVisibility(View.GONE);
            mHandleLeft.setVisibility(View.GONE);
            mHandleRight.setVisibility(View.GONE);
            mSlideDrawerHeaderLayout.setBackgroundResource(R.drawable.image_snap_handle_divider);
            mSlideDrawerHeaderLayout.getLayoutParams().height = 0;
        }
        qComponentAnalyticsNameOverride = "SnapApp";
    }

    /**
     * Overridable switch. It decides whether the drawer can move and whether search slides the
     * header away.
     */
    protected boolean isContainerEnterprise() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void styleViews() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void bindContents() {
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityUtility.isOnline(SnapMainFragmentActivity.this)) {
                    // The button stays disabled until ContainerDataUpdateEventReceiver sees the
                    // update complete, fail or find nothing.
                    qmQuickEvent.getDataUpdateManager().triggerUpdate();
                    setRefreshActionActive(false);
                } else {
                    ActivityUtility.showMissingInternetToast(SnapMainFragmentActivity.this);
                }
            }
        });
    }

    /**
     * override of registration to include container update requests during
     * element downloads
     */
    @Override
    protected void registerDBUpdateReceiver() {
        super.registerDBUpdateReceiver();

        // Built once, with the locale selected at the first registration. Later registrations
        // reuse the same receiver and context.
        if (mContainerDataUpdateReceiverHelper == null) {
            QMDBContext dbContext = new QMDBContext(qmQuickEvent.getAppId(), qmQuickEvent.getQMEventLocaleManager().getSelectedLocale());
            mContainerDataUpdateReceiverHelper = new ContainerDataUpdateEventReceiver(dbContext);
        }

        mContainerDataUpdateReceiverHelper.registerToListenForEvents();
    }

    /**
     * override unregistration to include container update requests during
     * element downloads
     */
    @Override
    protected void unregisterBusStops() {
        super.unregisterBusStops();

        // The receiver is null if registration never ran, so unregistering is skipped.
        if (mContainerDataUpdateReceiverHelper != null) {
            mContainerDataUpdateReceiverHelper.unregisterToListenForEvents();
        }
    }

    /**
     * Raw QR contents held from onActivityResult until onResume processes them.
     */
    String mScannedQRCodeContents;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Only successful results for the scanner's request code are read; other results are
       // ignored here.
       if (resultCode == RESULT_OK && requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult != null) {
                QL.with(qmContext, this).d("Scanned contents: " + scanResult.getContents());
                mScannedQRCodeContents = scanResult.getContents();
            }
        }
    }

    /**
     * Unlocks the drawer in the enterprise case and slides the header back. Fragment controls are
     * reset after ANIMATION_TIME, once the 250 ms header animation has finished.
     */
    public void reset() {
        setDrawerLock(false);
        hideHeader(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mMySnapEventsFragment.resetControls();
            }
        }, ANIMATION_TIME);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key priority: close the search first, then the language picker. Otherwise two first
        // presses in a row exit to the background. The first press shows the toast and sets the
        // counter to 1; the second resets it and moves the task back. The search and picker
        // branches, and held-key repeats, fall through to return false, so the key is not
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMySnapEventsFragment.isSearchVisible()) {
                reset();
            } else if (mAvailableLanguagesFragment != null && mAvailableLanguagesFragment.isAdded()) {
                hideLanguageSelection();
            } else if (event.getRepeatCount() == 0) {
                backCounter++;
                if (backCounter == 2){
                    backCounter = 0;
                    moveTaskToBack(true);
                    return true; // so the framework doesn't continue handling the event
                }
                else{
                    ActivityUtility.showShortToastMessage(this, L.getString(L.ALERT_APP_EXIT_MESSAGE,
                            getString(R.string.ALERT_APP_EXIT_MESSAGE)));
                    return true;
                }
            }
        }
        backCounter = 0;
        return false;
    }

    private void handleQRCodeScanedUrl(String url) {
        if (ActivityUtility.isOnline(this)) {
            // The container's own snap event record supplies the query suffix appended to the
            // scanned URL. The record is released right after use.
            QMSnapEvent snapEvent = mSnapEventDAO.init(qmComponent.getQMQuickEvent().getAppId());

            String snapUrl = SnapUrlHelper.getInstance().getSnapEventDownloadUrl(snapEvent, true, "", multiEventManager);
            snapEvent.invalidate();

            url += snapUrl;

            // The dialog is kept in a field so getInfoDidFinish or getInfoDidFailWithMessage can
            // dismiss it.
            dialog = new ProgressDialog(this);
            dialog.setMessage(L.getString(L.SNAP_LOOKING_FOR_EVENT, getString(R.string.SNAP_LOOKING_FOR_EVENT)));
            dialog.setIndeterminate(true);
            dialog.show();
            // The qrscan target lets the failure callback pick the invalid-QR message, by
            // comparing the bundle's "category" with the qrscan name.
            mQPContainerComponent.getEventInfo(mFactory.getSnapEventSynopsisCallback(SnapFactory.SNAP_GET_INFO_TARGET.qrscan), url);
        } else {
            ActivityUtility.showMissingInternetToast(
                    SnapMainFragmentActivity.this);
        }
    }

    @Override
    public void downloadSnapEvent(String appId, String password) {
        // An empty appId does nothing at all. An appId already in
        // MySnapEventsFragment.mDownloading skips the download, but the UI reset below still runs.
        if (!TextUtils.isEmpty(appId)) {
            boolean isDownloadingAlready = MySnapEventsFragment.mDownloading.containsKey(appId);
            if (!isDownloadingAlready) {
                QMSnapEvent sEvent = mSnapEventDAO.init(appId);
                QMContext qmContext = new QMContext(appId);
                // A locked event with no password opens the lock dialog and returns before the UI
                // reset. Calling again with a password continues past this check.
                if (SnapEventStatusUtil.getInstance().isLocked(sEvent.getStatus()) && TextUtils.isEmpty(password)) {
                    mFactory.showEventLockDialog(appId);
                    sEvent.invalidate();
                    return; // user must reenter the password to continue
                }

                // Events not enabled for this platform show an error and stop here, after
                // releasing the record.
                if (!SnapEventStatusUtil.getInstance().isEnabledOnThisPlatform(sEvent.getPlatforms())) {
                    mFactory.showErrorDialog(L.getString(L.LABEL_DOWNLOAD, getString(R.string.LABEL_DOWNLOAD)),
                            L.getString(L.ALERT_SNAPAPP_NOT_AVAILABLE_MESSAGE, getString(R.string.ALERT_SNAPAPP_NOT_AVAILABLE_MESSAGE)));
                    sEvent.invalidate();
                    return;
                }

                if (mSnapFileManager.isReady(qmContext)) {
                }
                if (ActivityUtility.isOnline(this)) {
                    mSnapEventDownloadService.startDownload(this, sEvent, mSnapEventDAO, mMySnapEventDAO, password);
                    mMySnapEventsFragment.updateMyEventProgress(-1, sEvent.getAppId());
                } else {
                    ActivityUtility.showMissingInternetToast(this);
                }

                sEvent.invalidate();
            }
            // Restores the header and drawer and refreshes the list after any attempt, whether it
            // started, was skipped or was offline.
            hideHeader(false);
            setDrawerLock(false);
            refreshMyEventsFragmentContents();
            mMySnapEventsFragment.resetControls();
        }
    }

    public void addEvent(String pin) {
        if (ActivityUtility.isOnline(this)) {
            // Looks up the event by PIN. The result comes back through getInfoDidFinish or
            // getInfoDidFailWithMessage, which dismiss the dialog created next.
            mQPContainerComponent.getEventSynopsis(mFactory.getSnapEventSynopsisCallback(SnapFactory.SNAP_GET_INFO_TARGET.synopsis), pin);
            dialog = new ProgressDialog(this);
            dialog.setMessage(L.getString(L.ALERT_VERIFYING_EVENT_ID,
                    getString(R.string.SNAP_LOOKING_FOR_EVENT)));
            dialog.setIndeterminate(true);
            dialog.show();
        } else {
            ActivityUtility.showMissingInternetToast(SnapMainFragmentActivity.this);
        }
    }

    private void notifySnapEventDownloadProgress(int progress, String appId) {
        mMySnapEventsFragment.updateMyEventProgress(progress, appId);
    }

    /**
     * flag true hides the header and false shows it. The guard runs a hide only if the header is
     * not already GONE, and a show only if it is not already VISIBLE. The three views are made
     * visible first so they can be seen during either slide.
     */
    private void hideHeader(final boolean flag) {
        if ((mHeaderImageView.getVisibility() != View.VISIBLE || flag) && (mHeaderImageView.getVisibility() != View.GONE || !flag)) {
            // Step size for each update callback: for example, a 150 px header gives 30 px.
            final int fixedHeight = mHeaderLayout.getMeasuredHeight() / ANIMATION_FRAME;
            mHeaderImageView.setVisibility(View.VISIBLE);
            mLangSettingBtn.setVisibility(View.VISIBLE);
            mRefreshBtn.setVisibility(View.VISIBLE);

            // The animated value is never read. Each update callback moves the margin by one step,
            // so the distance moved depends on how many frames arrive.
            int range = 5;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, range);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeaderLayout.getLayoutParams();
                    // Hiding subtracts a step and showing adds one. From margin 0 with 30 px
                    // steps, a hide goes -30, -60, and so on. When showing, the margin is clamped
                    // to stay at or above 0.
                    int topMargin = params.topMargin - (flag ? fixedHeight : -fixedHeight);
                    if (!flag) {
                        topMargin = Math.max(topMargin, 0);
                    }
                    params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
                    mHeaderLayout.setLayoutParams(params);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeaderLayout.getLayoutParams();
                    // After a hide the views are set to GONE and the find fragment updates. After
                    // a show the margin is set to exactly 0, whatever the steps added up to.
                    if (flag) {
                        mHeaderImageView.setVisibility(View.GONE);
                        mLangSettingBtn.setVisibility(View.GONE);
                        mRefreshBtn.setVisibility(View.GONE);
                        mFindEventsFragment.update();
                    } else {
                        params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
                        mHeaderLayout.setLayoutParams(params);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // Ending at the first repeat means a single 250 ms pass plays, even though the
                    // repeat count is 1.
                    animation.end();
                }
            });
            valueAnimator.setDuration(ANIMATION_TIME).setRepeatCount(1);
            valueAnimator.start();
        }
    }

    private void checkAndShowUpgradePopup() {
        // Skipped while paused, so no popup is queued after the state has been saved. It is called
        // when a container language switch completes, fails or finds nothing.
        if (canPerformFragmentTransactions) {
            AppUpgradeStatus upgradeStatus = mAppUpgradeInfoAccessor.getMostRecentUpgradeStatus();

            String okayButtonText = localer.getString(L.BUTTON_OK,
                    getString(R.string.BUTTON_OK));
            String dialogTitle = localer.getString(L.LABEL_APP_UPDATE_TITLE,
                    getString(R.string.LABEL_APP_UPDATE_TITLE));
            QMAlertDialogFragment updateAlertDialog = null;

            // A popup is shown for any upgrade type other than none; otherwise updateAlertDialog
            // stays null and nothing is shown.
            if (!AppUpgradeType.none.equals(upgradeStatus.getUpgradeType())) {
                String dialogMessage = localer.getString(L.LABEL_APP_UPDATE_MESSAGE,
                        getString(R.string.LABEL_APP_UPDATE_MESSAGE));
                updateAlertDialog = QMAlertDialogFragment.newInstance(DIALOG_UPGRADE_MESSAGE,
                        null,
                        dialogTitle,
                        dialogMessage,
                        okayButtonText,
                        null);
            }


            if (updateAlertDialog != null) {
                updateAlertDialog.show(getSupportFragmentManager(), QMAlertDialogFragment.TAG);
            }
        }
    }

    public void refreshMyEventsFragmentContents() {
        mMySnapEventsFragment.refresh();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can reopen the drawer after recreation.
        outState.putBoolean(DRAWER_OPEN, mSlidingDrawer.isOpened());
    }

    @Override
    public void onDestroy() {
        // Each language receiver exists only after a language was selected, hence the null checks
        // before unregistering.
        if (mSnapDownloadReceiverHelper != null) {
            mSnapDownloadReceiverHelper.unregisterReceiver();
        }
        if (mContainerLanguageSwitchDownloadEventReceiver != null) {
            mContainerLanguageSwitchDownloadEventReceiver.unregisterToListenForEvents();
        }
        if (mQuickEventLanguageSwitchDownloadEventReceiver != null) {
            mQuickEventLanguageSwitchDownloadEventReceiver.unregisterToListenForEvents();
        }
        super.onDestroy();
    }

    /*********************************************************************
     * MY EVENTS
     ********************************************************************/

    @Override
    public void onSnapSearchClicked() {
        // The drawer is locked while search is open. The enterprise layout slides the header away
        // and refreshes the find fragment when the slide ends; otherwise the find fragment is
        // refreshed at once.
        setDrawerLock(true);
        if (isContainerEnterprise()) {
            hideHeader(true);
        } else {
            mFindEventsFragment.update();
        }
    }

    @Override
    public void onEnterKeyClicked() {
    }

    @Override
    public void onMySnapEventLaunch(QMMySnapEvent myEvent) {
        // Shown under QMProgressDialogFragment.TAG so LaunchSnapEventAsyncTask can find and remove
        // it by that tag.
        QMProgressDialogFragment dialogFragment = QMProgressDialogFragment.newInstance(
                L.getString(L.ALERT_LOADING_MESSAGE, getString(R.string.ALERT_LOADING_MESSAGE)),
                false
        );
        dialogFragment.show(getSupportFragmentManager(), QMProgressDialogFragment.TAG);
        LaunchSnapEventAsyncTask initTask = new LaunchSnapEventAsyncTask(myEvent.getObjectId());
        initTask.execute();
    }

    /**
     * The constructor loads the event record on the calling thread. doInBackground makes it the
     * current quick event and loads it off the UI thread. onPostExecute then removes the progress
     * dialog, launches the event and releases the record.
     */
    private class LaunchSnapEventAsyncTask extends AsyncTask<Void, Void, Void> {

        private QMMySnapEvent myEvent;

        public LaunchSnapEventAsyncTask(String mySnapEventId) {
            myEvent = (QMMySnapEvent) mMySnapEventDAO.init(mySnapEventId);
        }

        @Override
        protected Void doInBackground(Void... params) {
            mQPContainerComponent.setAsCurrentQuickEvent(myEvent);
            multiEventManager.loadQuickEvents(SnapMainFragmentActivity.this, myEvent.getAppId());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Fragment frag = getSupportFragmentManager().findFragmentByTag(QMProgressDialogFragment.TAG);
            if (frag != null) {
                // Allows state loss because the task can finish after onSaveInstanceState.
                getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
            }
            launchSnapEvent(myEvent);
            myEvent.invalidate();
        }
    }

    private void launchSnapEvent(QMMySnapEvent mySnapEvent) {
        // The event is launched directly if it has a selected locale, or if SnapLocaleManager
        // finds one of its locales that fits the system locale. Otherwise it becomes the current
        // quick event and its picker is shown; the choice then reaches onLocaleSelected.
        QMLocaleManager localeManager = multiEventManager.getQMLocaleManager(mySnapEvent.getAppId());
        String locale = localeManager.getSelectedLocale();
        boolean isLocaleSeleted = true;
        if (TextUtils.isEmpty(locale) &&
                SnapLocaleManager.getInstance().getSnapEventAvailableLocale(
                        mySnapEvent.getLocales(), QMLocale.getSystemLocale()) == null) {
            isLocaleSeleted = false;
        }
        if (isLocaleSeleted) {
            mMySnapEventsFragment.launchEvent(mySnapEvent);
        } else {
            multiEventManager.setCurrentQuickEventId(
                    mySnapEvent.getAppId());
            showLanguageSelection(mySnapEvent.getAppId());
        }
    }




    @Override
    public void onShouldCancelSnapEventDownload(QMMySnapEvent myEvent) {
        // The service is cancelled first; then the record is deactivated and its files are deleted
        // through onDownloadCanceled(String).
        mSnapEventDownloadService.cancelDownload(this);
        onDownloadCanceled(myEvent.getAppId());
    }

    private void setDrawerLock(boolean flag) {
        // Non-enterprise: always opened and locked, so flag is ignored. Enterprise: flag true
        // locks and false unlocks.
        if (!isContainerEnterprise()) {
            if (!mSlidingDrawer.isOpened()) {
                mSlidingDrawer.toggle();
            }
            mSlidingDrawer.lock();
        } else if (flag) {
            mSlidingDrawer.lock();
        } else if (!flag) {
            mSlidingDrawer.unlock();
        }

    }

    private void showLanguageSelection(String appId) {
        FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // Any earlier "language" fragment is removed in the same transaction, so only one picker
        // exists. This per-event picker covers R.id.content rather than the container slot.
        Fragment prev = fm.findFragmentByTag("language");
        if (prev != null) {
            ft.remove(prev);
        }

        mAvailableLanguagesFragment = AvailableLanguagesListFragment.newInstance(appId);
        ft.add(R.id.content, mAvailableLanguagesFragment, "language");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack("language");
        ft.commitAllowingStateLoss();
    }

    private void hideLanguageSelection() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("language");
        // Only when a picker exists is the current snap event that launchSnapEvent set cleared,
        // and the picker removed.
        if (prev != null) {
            multiEventManager.resetCurrentSnapEvent();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.remove(prev);
            ft.commitAllowingStateLoss();
        }
    }


    @Override
    public void getInfoDidFinish(final QMSnapEvent event, Bundle bundle) {

        // The callback may arrive on another thread, so the work runs on the UI thread, where the
        // progress dialog and fragments can be touched.
        runOnUiThread(new Runnable() {
            // continue execution on main UI thread
            public void run() {
                if(SnapMainFragmentActivity.this.dialog!=null&&SnapMainFragmentActivity.this.dialog.isShowing()){
                    SnapMainFragmentActivity.this.dialog.dismiss();
                }

                final SnapEventDAO snapEventDAO = mQPContainerComponent.getSnapEventDAO();
                // Re-reads the record by object id to check the lookup actually saved it; the
                // record is released as soon as exists() is read.
                QMSnapEvent newlyInsertedSnapEvent = snapEventDAO.init(event.getObjectId());
                boolean newSnapEventExists = newlyInsertedSnapEvent.exists();

                newlyInsertedSnapEvent.invalidate();

                if (!newSnapEventExists) {

                    QL.with(qmContext, this).d("No snap app found. Failed to save" + event.toString());

                    mFactory.showErrorDialog(L.getString(L.ALERT_ERROR_TITLE, getString(R.string.ALERT_ERROR_TITLE)),
                            L.getString(L.ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE, getString(R.string.ALERT_SNAPAPP_EVENT_DOWNLOAD_FAIL_MESSAGE)));
                } else {
                    QMMySnapEvent mSnapEvent = (QMMySnapEvent) mMySnapEventDAO.init(event.getAppId());
                    // An event already in My Events gets the "existing event" message with its
                    // name; otherwise the info dialog offers the download.
                    if (mSnapEvent.exists()) {
                        mFactory.showErrorDialog(L.getString(L.ALERT_EXISTING_EVENT, getString(R.string.ALERT_EXISTING_EVENT)),
                                L.format(L.getString(L.ALERT_EVENT_EXISTING_MESSAGE, getString(R.string.ALERT_EVENT_EXISTING_MESSAGE)), event.getName()));
                    } else {
                        mFactory.showEventInfo(event.getAppId());
                    }

                    mSnapEvent.invalidate();
                }
            }
        });
    }

    @Override
    public void getInfoDidFailWithMessage(String error, final Bundle bundle) {
        runOnUiThread(new Runnable() {
            public void run() {
                if(SnapMainFragmentActivity.this.dialog!=null&&SnapMainFragmentActivity.this.dialog.isShowing()){
                    SnapMainFragmentActivity.this.dialog.dismiss();
                }
                // A null bundle, or any category other than qrscan, falls to the invalid event ID
                // message.
                if (bundle != null && SnapFactory.SNAP_GET_INFO_TARGET.qrscan.name().equals(bundle.getString("category"))) {
                    mFactory.showErrorDialog(L.getString(L.LABEL_INVALID_QR, getString(R.string.LABEL_INVALID_QR)),
                            L.getString(L.LABEL_INVALID_QR_MSG, getString(R.string.LABEL_INVALID_QR_MSG)));
                } else {
                    mFactory.showErrorDialog(L.getString(L.ALERT_EVENT_ID_INVALID_TITLE, getString(R.string.ALERT_EVENT_ID_INVALID_TITLE)),
                            L.getString(L.ALERT_EVENT_ID_INVALID_MESSAGE, getString(R.string.ALERT_EVENT_ID_INVALID_MESSAGE)));
                }
            }
        });
    }

    @Override
    public void onLocaleSelected(String appId, QMLocale locale) {
        // Per-event language switch: the receiver listens only for this app id and locale. The UI
        // stays blocked over R.id.content until the receiver unblocks it, or launches the event on
        // completion.
        QMDBContext dbContext = new QMDBContext(appId, locale.getLocale());

        mQuickEventLanguageSwitchDownloadEventReceiver = new QuickEventLanguageSwitchDownloadEventReceiver(dbContext);
        mQuickEventLanguageSwitchDownloadEventReceiver.registerToListenForEvents();

        mBlockerFragment = UiBlockerFragment.block(getSupportFragmentManager(),
                R.id.content,
                false,
                L.getString(L.ALERT_SETTING_LANGUAGE, getString(R.string.LABEL_SETTING_LANGUAGE)));
    }

    @Override
    public void onLocaleListLoaded(String appId, ArrayList<QMLocale> locales) {
        // With no locales to choose from, the current quick event is launched directly.
        if ((locales == null || locales.isEmpty()) && mMySnapEventsFragment != null) {
            mMySnapEventsFragment.launchEvent(multiEventManager.getCurrentQuickEventId());
        }
    }

    /**
     * Tracks container data updates started by the refresh button, re-enabling it when an update
     * ends. On completion it also refreshes the event list.
     */
    class ContainerDataUpdateEventReceiver extends DataUpdateEventBusReceiverBase {

        public ContainerDataUpdateEventReceiver(QMDBContext dbContext) {
            super(dbContext);
        }

        @Override
        @Subscribe
        public void onDataUpdateCompleteEvent(final OnDataUpdateCompleteEvent event) {
            super.onDataUpdateCompleteEvent(event);

            runOnUiThread(new Runnable() {
                public void run() {
                    // The button is re-enabled on completion only when the finished update belongs
                    // to the container app, not to a downloaded event. Failure and not-found
                    // re-enable it unconditionally.
                    if (multiEventManager
                            .getContainerQuickEvent()
                            .getAppId().equals(event.qmContext.getAppId())) {
                        setRefreshActionActive(true);
                    }
                    refreshMyEventsFragmentContents();
                }
            });
        }

        @Override
        @Subscribe
        public void onDataUpdateFailedEvent(final OnDataUpdateFailedEvent event) {
            super.onDataUpdateFailedEvent(event);

            runOnUiThread(new Runnable() {
                public void run() {
                    setRefreshActionActive(true);
                }
            });
        }

        @Override
        @Subscribe
        public void onDataUpdateNotFoundEvent(final OnDataUpdateNotFoundEvent event) {
            super.onDataUpdateNotFoundEvent(event);

            runOnUiThread(new Runnable() {
                public void run() {
                    setRefreshActionActive(true);
                }
            });
        }
    }

    @Override
    public boolean shouldReportScreenIsActiveAnalytics() {
        return false;
    }

    @Override
    public void onDownloadFinished(final Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the "snapAppId" extra and forces the row to 100 percent before rebuilding
                // the list.
                String appId = intent.getExtras().getString("snapAppId");
                notifySnapEventDownloadProgress(100, appId);
                refreshMyEventsFragmentContents();

                QMSnapEvent event = mSnapEventDAO.init(appId);
                // Success analytics are reported only when the event record exists.
                if (event.exists()) {
                    reportAnalytics("success:primary", appId);
                }
                event.invalidate();
            }
        });
    }

    @Override
    public void onDownloadStarted(Intent intent) {

    }

    @Override
    public void onDownloadCanceled(Intent intent) {
    }

    protected void onDownloadCanceled(String appId) {
        QMMySnapEvent mySnapEvent = mMySnapEventDAO.init(appId);
        // The record may fail to deactivate; the exception is printed and file deletion still goes
        // ahead. The list is refreshed even when no record exists.
        if (mySnapEvent.exists()) {
            try {
                mySnapEvent.inActivate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            QuickEventFileManager quickEventFileManager = new QuickEventFileManager(this, this);
            quickEventFileManager.deleteContents(mySnapEvent.getAppId());
        }
        mySnapEvent.invalidate();
        refreshMyEventsFragmentContents();
    }

    @Override
    public void onDownloadFailed(Intent intent) {
        // Nothing happens once the activity is finishing. The error dialog needs the resumed
        // state, while the list refresh does not.
        if (!this.isFinishing()) {
            if (canPerformFragmentTransactions) {
                String message = localer.getString(L.ALERT_EVENT_INSTALL_ERROR, getString(R.string.ALERT_EVENT_INSTALL_ERROR));
                String positiveButton = localer.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK));

                QMAlertDialogFragment dialogFrag = QMAlertDialogFragment.newInstance(
                        DIALOG_SNAP_DOWNLOAD_ERROR,
                        null,
                        null,
                        message,
                        positiveButton,
                        null);

                dialogFrag.show(getSupportFragmentManager(), QMAlertDialogFragment.TAG);
            }

            refreshMyEventsFragmentContents();
        }
    }

    @Override
    public void onDownloadProgressChange(final Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress and app id come from the "SnapAppDownloadProgress" and "snapAppId"
                // extras.
                notifySnapEventDownloadProgress(intent.getExtras().getInt("SnapAppDownloadProgress"),
                        intent.getExtras().getString("snapAppId"));
            }
        });
    }

    private void setRefreshActionActive(final boolean isActive) {
        // Posted to the UI thread so bus and background callers can call this directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRefreshBtn.setEnabled(isActive);
            }
        });
    }

    private View.OnClickListener launchLanguageSetting() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = fm.findFragmentByTag("language");
                // The button toggles the container picker: an open picker is popped by its
                // back-stack name, otherwise a new one is added. The transaction begun above is
                // left uncommitted when popping.
                if (prev != null) {
                    fm.popBackStack("language", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    mAvailableLanguagesFragment = new AvailableLanguagesListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("activityArgument", "container");
                    mAvailableLanguagesFragment.setArguments(bundle);
                    ft.add(R.id.setting_language_fragment, mAvailableLanguagesFragment, "language");
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack("language");
                    ft.commitAllowingStateLoss();
                }
            }
        };
    }


    private void unblockUIBlocker() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = getSupportFragmentManager();
                UiBlockerFragment.unblock(fm);
            }
        });
    }

    /**
     * Sets the locale manager to asynchronously download the locale sent
     */
    @Override
    public void onContainerLangNameSelected(String locale) {
        QMLocaleManager localeManager = qmQuickEvent.getQMEventLocaleManager();
        // The new locale is only a candidate here; it becomes the selected locale after its
        // download completes or finds nothing. The receiver is keyed to the container app id and
        // this locale. The caller in onCreate starts the download with triggerUpdate after this
        // returns.
        localeManager.setCandidateLocale(locale);

        QMDBContext dbContext = new QMDBContext(qmQuickEvent.getAppId(), locale);
        mContainerLanguageSwitchDownloadEventReceiver = new ContainerLanguageSwitchDownloadEventReceiver(dbContext);
        mContainerLanguageSwitchDownloadEventReceiver.registerToListenForEvents();
        mBlockerFragment = UiBlockerFragment.block(getSupportFragmentManager(),
                R.id.setting_language_fragment,
                false,
                L.getString(L.ALERT_SETTING_LANGUAGE, getString(R.string.LABEL_SETTING_LANGUAGE)));
    }

    /**
     * Follows the container language download. Every handler acts only when the event's context
     * equals this receiver's QMDBContext. Each end event (complete, failed, cancelled, not found)
     * sets hasLanguageDownloadCompleted and unregisters the receiver.
     */
    class ContainerLanguageSwitchDownloadEventReceiver extends DataUpdateEventBusReceiverBase {

        public ContainerLanguageSwitchDownloadEventReceiver(QMDBContext dbContext) {
            super(dbContext);
        }

        @Override
        @Subscribe
        public void onDataUpdateProgressEvent(final OnDataUpdateProgressUpdateEvent event) {
            super.onDataUpdateProgressEvent(event);

            if (getDBContext().equals(event.qmContext)) {
                runOnUiThread(new Runnable() {
                    // continue execution on main UI thread
                    public void run() {
                        if (mBlockerFragment != null) {
                            mBlockerFragment.updateProgress(event.progress);
                        }
                    }
                });
            }
        }

        @Override
        @Subscribe
        public void onDataUpdateCompleteEvent(final OnDataUpdateCompleteEvent event) {
            super.onDataUpdateCompleteEvent(event);

            if (getDBContext().equals(event.qmContext)) {
                runOnUiThread(new Runnable() {
                    // continue execution on main UI thread
                    public void run() {
                        // The locale is promoted to selected first, so the database swap and
                        // labels below read it.
                        qmQuickEvent.getQMEventLocaleManager().setSelectedLocale(event.qmContext.getLocale());
                        // While paused the picker stays up; hasLanguageDownloadCompleted lets
                        // onResume remove it later.
                        if (canPerformFragmentTransactions) {
                            final FragmentManager fm = getSupportFragmentManager();
                            UiBlockerFragment.unblock(fm);
                            fm.popBackStack("language", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }

                        hasLanguageDownloadCompleted = true;
                        // The database is swapped to the new locale before the fragments rebind,
                        // so they read data in the new language.
                        String locale = qmQuickEvent.getQMEventLocaleManager().getSelectedLocale();
                        QMDBContext dbContext = new QMDBContext(qmQuickEvent.getAppId(), locale);
                        QMDatabaseManager dbManager = getDatabaseManager();
                        dbManager.swapDatabase(dbContext);

                        mEventHandleView.setText(L.getString(L.LABEL_EVENTS_HEADER, getString(R.string.LABEL_EVENTS_HEADER)));

                        mMySnapEventsFragment.bindContents();
                        mMySnapEventsFragment.refresh();
                        mFindEventsFragment.refresh();
                        checkAndShowUpgradePopup();
                    }
                });
                // Unregisters right after posting; the posted runnable still runs.
                unregisterToListenForEvents();
            }
        }

        @Override
        @Subscribe
        public void onDataUpdateFailedEvent(final OnDataUpdateFailedEvent event) {
            super.onDataUpdateFailedEvent(event);

            if (getDBContext().equals(event.qmContext)) {
                runOnUiThread(new Runnable() {
                    // continue execution on main UI thread
                    public void run() {
                        if (canPerformFragmentTransactions) {
                            final FragmentManager fm = getSupportFragmentManager();
                            UiBlockerFragment.unblock(fm);
                            fm.popBackStack("language", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        // On failure the candidate locale is not promoted, so the previous locale
                        // stays selected. The error dialog appears only while resumed.
                        hasLanguageDownloadCompleted = true;
                        final String message = localer.getString(L.ALERT_LANGUAGE_SELECT_ERROR, getString(R.string.ALERT_LANGUAGE_SELECT_ERROR));
                        final String positiveButton = localer.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK));
                        QMAlertDialogFragment langNoNetworkAlert = QMAlertDialogFragment.newInstance(DIALOG_LANGUAGE_CHANGE_ERROR, null, null, message, positiveButton, null);
                        if (canPerformFragmentTransactions) {
                            langNoNetworkAlert.show(getSupportFragmentManager(), QMAlertDialogFragment.TAG);
                        }

                        checkAndShowUpgradePopup();
                    }
                });
                unregisterToListenForEvents();
            }
        }

        @Override
        @Subscribe
        public void onDataUpdateCancelledEvent(OnDataUpdateCancelledEvent event) {
            super.onDataUpdateCancelledEvent(event);

            if (getDBContext().equals(event.qmContext)) {
                // The unblock is skipped while paused; the flag set next makes onResume unblock
                // and pop the picker.
                if (canPerformFragmentTransactions) {
                    unblockUIBlocker();
                }
                hasLanguageDownloadCompleted = true;
                unregisterToListenForEvents();
            }
        }

        @Override
        @Subscribe
        public void onDataUpdateNotFoundEvent(final OnDataUpdateNotFoundEvent event) {
            super.onDataUpdateNotFoundEvent(event);
            if (getDBContext().equals(event.qmContext)) {
                runOnUiThread(new Runnable() {
                    // continue execution on main UI thread
                    public void run() {
                        // Not found is handled like completion, except the database is not
                        // swapped.
                        qmQuickEvent.getQMEventLocaleManager().setSelectedLocale(event.qmContext.getLocale());
                        if (canPerformFragmentTransactions) {
                            final FragmentManager fm = getSupportFragmentManager();
                            UiBlockerFragment.unblock(fm);
                            fm.popBackStack("language", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }

                        hasLanguageDownloadCompleted = true;
                        mEventHandleView.setText(L.getString(L.LABEL_EVENTS_HEADER, getString(R.string.LABEL_EVENTS_HEADER)));

                        mMySnapEventsFragment.bindContents();
                        mMySnapEventsFragment.refresh();
                        mFindEventsFragment.refresh();
                        checkAndShowUpgradePopup();
                    }
                });
                unregisterToListenForEvents();
            }
        }
    }

    /**
     * Follows the data download of a language switch for a single quick event
     * and launches the event once it is done.
     */
    class QuickEventLanguageSwitchDownloadEventReceiver extends DataUpdateEventBusReceiverBase {

        public QuickEventLanguageSwitchDownloadEventReceiver(QMDBContext dbContext) {
            super(dbContext);
        }

        @Override
        @Subscribe
        public void onDataUpdateProgressEvent(final OnDataUpdateProgressUpdateEvent event) {
            super.onDataUpdateProgressEvent(event);

            if (getDBContext().equals(event.qmContext)) {
                runOnUiThread(new Runnable() {
                    // continue execution on main UI thread
                    public void run() {
                        if (mBlockerFragment != null) {
                            mBlockerFragment.updateProgress(event.progress);
                        }
                    }
                });
            }
        }

        @Override
        @Subscribe
        public void onDataUpdateCompleteEvent(final OnDataUpdateCompleteEvent event) {
            super.onDataUpdateCompleteEvent(event);

            // Follows one event's language download and launches that event when it completes.
            if (getDBContext().equals(event.qmContext)) {
                runOnUiThread(new Runnable() {
                    // continue execution on main UI thread
                    public void run() {
                        // A locale manager built for the event's own context records the locale
                        // for that event, not for the container.
                        QMLocaleManager localeManager = new QMLocaleManagerCore(event.qmContext);
                        localeManager.setSelectedLocale(event.qmContext.getLocale());
                        hasLanguageDownloadCompleted = true;
                        if (canPerformFragmentTransactions) {
                            removeLanguageFragment();
                        }
                        QMDatabaseManager dbManager = getDatabaseManager();
                        // The database is switched to the event's app id and locale before
                        // launching it.
                        dbManager.swapDatabase(getDBContext());

                        String appId = getDBContext().getAppId();
                        mMySnapEventsFragment.launchEvent(appId);
                    }
                });

                unregisterToListenForEvents();
            }
        }

        @Override
        @Subscribe
        public void onDataUpdateFailedEvent(OnDataUpdateFailedEvent event) {
            super.onDataUpdateFailedEvent(event);
            if (getDBContext().equals(event.qmContext)) {
                // On failure or cancel only the blocker is removed; the picker stays and the event
                // is not launched.
                unblockUIBlocker();
                unregisterToListenForEvents();
            }
        }

        @Override
        @Subscribe
        public void onDataUpdateCancelledEvent(OnDataUpdateCancelledEvent event) {
            super.onDataUpdateCancelledEvent(event);
            if (getDBContext().equals(event.qmContext)) {
                unblockUIBlocker();
                unregisterToListenForEvents();
            }
        }
    }

    private void removeLanguageFragment() {
        // Does nothing unless a download has ended. The picker is popped only if it is present and
        // visible, and the flag is cleared so onResume does not repeat this.
        if (hasLanguageDownloadCompleted) {
            FragmentManager fm = getSupportFragmentManager();
            UiBlockerFragment.unblock(fm);
            if (fm.findFragmentByTag("language") != null && fm.findFragmentByTag("language").isVisible()) {
                fm.popBackStack("language", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            hasLanguageDownloadCompleted = false;
        }
    }

    @Override
    public void onPositiveButtonClicked(int dialogId, Bundle bundle) {

    }

    @Override
    public void onNegativeButtonClicked(int dialogId, Bundle bundle) {

    }

}
