/*
 * A start screen that takes the user through downloading one event's data before that event is
 * launched. onResume calls refresh, which shows either a download prompt or a network error.
 * Confirming the prompt runs a version-status check: an archived status opens
 * MandatoryUpdateActivity, and any other status requests the event list. The first event returned
 * is saved, a locale is picked automatically or through LanguageSelectDialogFragment, and the
 * download service starts. Download broadcasts then drive the progress bar and switch between the
 * finished, failed and cancelled views, and each show method rewires the single confirm button.
 */
package com.dralatix.snap;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.MandatoryUpdateActivity;
import com.dralatix.conference.languages.LanguageSelectDialogFragment;
import com.dralatix.conference.languages.data.QMLocale;
import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.conference.container.QMContainerComponent;
import com.dralatix.core.conference.update.DataUpdateCheckVersionStatusType;
import com.dralatix.core.conference.update.QMVersionStatusChecker;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.model.QMMySnapEvent;
import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMLocaleManager;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.service.OnDownloadReceiver;
import com.dralatix.quickstart.service.SnapDownloadReceiverHelper;
import com.dralatix.quickstart.service.SnapEventDownloadService;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Acts as its own language-dialog listener, event-list callback and download receiver, so all
 * three flows report back to this instance.
 */
public class SingleEventFragmentActivity extends QMActionBarFragmentActivity implements
        LanguageSelectDialogFragment.OnLanguageSelectedListener, SnapFactory.SnapFactoryGetSnapEventsCallback, OnDownloadReceiver {

    /**
     * Filled by the inject(this) call in onCreate and read by the download-finished,
     * download-failed and launch paths.
     */
    @Inject
    QMMultiEventManager multiEventManager;
    /**
     * Built in setupActivity with this activity as the callback target; its event callback is what
     * getEvents reports through.
     */
    private SnapFactory mFactory;
    private MySnapEventDAO mMySnapEventDAO;
    private SnapEventDownloadService mSnapEventDownloadService;
    private QMContainerComponent qmContainerComponent;

    // UI Controls
    private ProgressBar mProgressBar;
    private TextView mMsgTitle;
    private TextView mMsgBody;
    private Button mConfirmBtn;

    /**
     * Set true only by showDownloading and showUpdateComplete, and set false by every other show
     * method; refresh does nothing while it is true.
     */
    private boolean isRefreshing = false;
    /**
     * Holds the event saved from the first entry of the event list; starting, retrying and
     * cancelling a download all read it, and onDestroy invalidates it.
     */
    private QMMySnapEvent mSingleSnapEvent;
    private SnapEventDAO mSnapEventDAO;
    private SnapDownloadReceiverHelper mSnapDownloadReceiverHelper;
    /**
     * Created once in setupActivity and passed to every QMVersionStatusChecker that runStatusCheck
     * creates.
     */
    private QMVersionStatusChecker.SimpleStatusCheckCallback mCheckStatusCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inject(this);
        setContentView(R.layout.single_event_start);

        mSnapEventDownloadService = new SnapEventDownloadService();
        mSnapDownloadReceiverHelper = new SnapDownloadReceiverHelper(this);
        // Registered here and unregistered in onDestroy, so download broadcasts reach this
        // activity for as long as it exists.
        mSnapDownloadReceiverHelper.register(this);

        qComponentAnalyticsNameOverride = "SnapApp";
        setupActivity();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        // The cast relies on super.setupActivity having set qmComponent to a QMContainerComponent,
        // so it must come after that call; any other type throws ClassCastException.
        qmContainerComponent = (QMContainerComponent) qmComponent;
        mSnapEventDAO = qmContainerComponent.getSnapEventDAO();
        mMySnapEventDAO = qmContainerComponent.getMySnapEventDAO();

        mMsgTitle = (TextView) findViewById(R.id.msgTitle);
        mMsgBody = (TextView) findViewById(R.id.msgBody);
        mProgressBar = (ProgressBar) findViewById(R.id.downloadingProgress);
        mConfirmBtn = (Button) findViewById(R.id.confirmBtn);

        // hide the home and up buttons
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setLoadingProgressBarVisible(false);

        // Must follow the DAO lookups above, because it is given mMySnapEventDAO.
        mFactory = new SnapFactory(this, mMySnapEventDAO, this, null, null);

        setTitle("");
        mProgressBar.setContentDescription(getString(R.string.SINGLE_EVENT_DOWNLOADING_PROGRESS_BAR));
        // Built after mFactory is assigned, since the callback's non-archived path reads mFactory.
        mCheckStatusCallback = getCheckStatusCallback();
    }

    @Override
    protected void bindContents() {
    }

    @Override
    protected void styleViews() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The confirm handlers disable the button after a tap, so it is turned back on each time
        // the screen resumes.
        mConfirmBtn.setEnabled(true);
        refresh();
    }

    @Override
    public void refresh() {
        // While a download runs or its success view is showing, this keeps a resume from replacing
        // that view with the prompt.
        if (isRefreshing) {
            return;
        }

        // When offline, a toast is shown and then the error view, whose button calls refresh again
        // as a retry.
        if (ActivityUtility.isOnline(this)) {
            showDownloadUpdates();
        } else {
            ActivityUtility
                    .showSmartToastMessage(this, "Please check your connection.");
            showNetworkError();
        }
    }

    @Override
    protected boolean shouldShowActionBar() {
        return false;
    }

    @Override
    public void onDestroy() {
        // The held event is invalidated and the receiver unregistered before teardown, so no
        // download callback reaches this activity after it is destroyed.
        if (mSingleSnapEvent != null) {
            mSingleSnapEvent.invalidate();
        }
        if (mSnapDownloadReceiverHelper != null) {
            mSnapDownloadReceiverHelper.unregisterReceiver();
        }
        super.onDestroy();
    }

    private void popLanguageSelectDialog(QMSnapEvent sp) {
        // The event's locales are matched against the system locale; with a match the dialog
        // selects that locale directly with this activity as listener, and launchDialog is not
        // called in that branch.
        String locale = SnapLocaleManager.getInstance().getSingleEventAvailableLocale(sp.getLocales(), QMLocale.getSystemLocale());
        LanguageSelectDialogFragment frag = LanguageSelectDialogFragment.getInstance();
        if (locale != null) {
            frag.setOnSelected(this);
            frag.selectLocale(getMultiEventManager(), locale, sp.getAppId());
        } else {
            // With no match, the dialog is given the event, shown under the tag "language", and
            // lists its cached locales so the user can choose.
            frag.setCurrentEvent(sp);
            launchDialog(frag, "language");
            frag.showCachedLocales();
        }
    }

    private void launchSingleEvent() {
        QMLogonComponent qmLogonComponent = (QMLogonComponent) multiEventManager.getCurrentQuickEvent().getQMComponentsByName().get(QMLogonComponent.getComponentName());
        // The event starts only if its logon type is not Invalid and the component is configured;
        // otherwise a toast is shown and the screen stays open.
        if (!qmLogonComponent.getLogonType().equals(QMLogonComponent.LOGON_TYPE.Invalid) && qmLogonComponent.isConfigured()) {
            Bundle qBundle = new Bundle();
            qBundle.putBoolean(QMBundleKeys.APPLICATION_START_EVENT_CHOSEN, true);
            // The flag goes onto the launching intent itself, which is then returned as the
            // RESULT_OK result before finishing.
            getIntent().putExtras(qBundle);
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            ActivityUtility.showShortToastMessage(this, getString(R.string.LABEL_LOGIN_NOT_CONFIGURED));
        }
    }

    private void runStatusCheck() {
        QMQuickEvent event = getQMQuickEvent();
        // The checker reports its status to mCheckStatusCallback; see getCheckStatusCallback for
        // both outcomes.
        new QMVersionStatusChecker(event, event, mCheckStatusCallback).execute();
    }

    private void showNetworkError() {
        // Clearing the guard lets the retry button's refresh call go through.
        isRefreshing = false;
        TextUtility.setText(mMsgTitle, getString(R.string.LABEL_NETWORK_ERROR_TITLE));
        mMsgBody.setVisibility(View.VISIBLE);
        TextUtility.setText(mMsgBody, getString(R.string.LABEL_NETWORK_ERROR_MSG));
        mProgressBar.setVisibility(View.GONE);

        mMsgTitle.setContentDescription(getString(R.string.SINGLE_EVENT_NETWORK_ERROR_TITLE));
        mMsgBody.setContentDescription(getString(R.string.SINGLE_EVENT_NETWORK_ERROR_MESSAGE));
        mConfirmBtn.setContentDescription(getString(R.string.SINGLE_EVENT_NETWORK_ERROR_OK));
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refresh();
            }
        });
    }

    private void showDownloadUpdates() {
        isRefreshing = false;
        // Each label takes localer's string for the L key and falls back to the bundled resource
        // string.
        String msgTitleStr = localer.getString(L.LABEL_DOWNLOAD_UPDATES_TITLE, getString(R.string.LABEL_DOWNLOAD_UPDATES_TITLE));

        TextUtility.setText(mMsgTitle, msgTitleStr);
        mMsgBody.setVisibility(View.VISIBLE);

        String msgBodyStr = localer.getString(L.LABEL_DOWNLOAD_UPDATES_MSG, getString(R.string.LABEL_DOWNLOAD_UPDATES_MSG));
        TextUtility.setText(mMsgBody, msgBodyStr);

        String confirmStr = localer.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK));
        mConfirmBtn.setText(confirmStr);

        mProgressBar.setVisibility(View.GONE);

        mMsgTitle.setContentDescription(getString(R.string.SINGLE_EVENT_DOWNLOAD_UPDATE_TITLE));
        mMsgBody.setContentDescription(getString(R.string.SINGLE_EVENT_DOWNLOAD_UPDATE_MESSAGE));
        mConfirmBtn.setContentDescription(getString(R.string.SINGLE_EVENT_DOWNLOAD_UPDATE_OK));

        // A tap starts one status check and disables the button against a second tap; onResume, a
        // failed event request or a dismissed language dialog turn it back on.
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                runStatusCheck();
                mConfirmBtn.setEnabled(false);
            }
        });
    }

    private void showDownloading() {
        // Marked as refreshing so that a resume during the download keeps the progress view in
        // place.
        isRefreshing = true;
        String title = localer.getString(L.LABEL_DOWNLOADING, getString(R.string.LABEL_DOWNLOADING));
        TextUtility.setText(mMsgTitle, title);

        mMsgBody.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        String cancelStr = localer.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL));
        mConfirmBtn.setText(cancelStr);

        mMsgTitle.setContentDescription(getString(R.string.SINGLE_EVENT_DOWNLOADING_PROGRESS_TITLE));
        mMsgBody.setContentDescription(getString(R.string.SINGLE_EVENT_DOWNLOADING_PROGRESS_MESSAGE));
        mConfirmBtn.setContentDescription(getString(R.string.SINGLE_EVENT_DOWNLOADING_PROGRESS_CANCEL));

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancelling calls markInProgress on the event's download state, asks the service
                // to cancel, and moves to the cancelling view; onDownloadCanceled later shows the
                // error view.
                QMContext singleQuickEventContext = new QMContext(mSingleSnapEvent.getAppId());
                QuickEventDownloadStateManager snapFileManager = new QuickEventDownloadStateManager(SingleEventFragmentActivity.this);
                snapFileManager.markInProgress(singleQuickEventContext);
                mSnapEventDownloadService.cancelDownload(SingleEventFragmentActivity.this);
                showCancellingDownloading();
            }
        });
    }

    private void showCancellingDownloading() {
        isRefreshing = false;
        String cancellingStr = localer.getString(L.ALERT_CANCELLING, getString(R.string.ALERT_CANCELLING));
        TextUtility.setText(mMsgTitle, cancellingStr);

        mMsgBody.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        String cancelStr = localer.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL));
        mConfirmBtn.setText(cancelStr);

        // The button stays disabled in this view until the cancel callback replaces it with the
        // error view, which enables it.
        mConfirmBtn.setEnabled(false);
    }

    private void showDownloadError() {
        isRefreshing = false;
        String errorHeading = localer.getString(L.ALERT_ERROR_TITLE, getString(R.string.ALERT_ERROR_TITLE));
        TextUtility.setText(mMsgTitle, errorHeading);

        String errorMessage = localer.getString(L.ALERT_EVENT_INSTALL_ERROR, getString(R.string.ALERT_EVENT_INSTALL_ERROR));
        mMsgBody.setVisibility(View.VISIBLE);
        TextUtility.setText(mMsgBody, errorMessage);

        mProgressBar.setVisibility(View.GONE);

        String confirmStr = localer.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK));
        mConfirmBtn.setText(confirmStr);
        mConfirmBtn.setEnabled(true);

        mMsgTitle.setContentDescription(getString(R.string.SINGLE_EVENT_DOWNLOAD_FAILED_TITLE));
        mMsgBody.setContentDescription(getString(R.string.SINGLE_EVENT_DOWNLOAD_FAILED_MESSAGE));
        mConfirmBtn.setContentDescription(getString(R.string.SINGLE_EVENT_DOWNLOAD_FAILED_OK));
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With an event held and a connection, OK restarts the download using the locale
                // stored for that event; otherwise it falls back to refresh.
                if (mSingleSnapEvent != null && ActivityUtility.isOnline(SingleEventFragmentActivity.this)) {
                    QMLocaleManager localeManager = getMultiEventManager().getQMLocaleManager(mSingleSnapEvent.getAppId());
                    String locale = localeManager.getSelectedLocale();
                    mSnapEventDownloadService.startDownload(SingleEventFragmentActivity.this, mSnapEventDAO, mMySnapEventDAO, mSingleSnapEvent, locale, "");
                    showDownloading();
                } else {
                    refresh();
                }
            }
        });
    }

    private void showUpdateComplete() {
        // Kept true so refresh cannot overwrite the success view; onDownloadFinished attaches the
        // launch handler right after this returns.
        isRefreshing = true;
        TextUtility.setText(mMsgTitle, "Success");
        TextUtility.setText(mMsgBody, "New event info is now available, please proceed");

        // Reset to zero so that a later download starts from an empty bar.
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.GONE);

        String confirmStr = localer.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK));
        mConfirmBtn.setText(confirmStr);
        mConfirmBtn.setEnabled(true);

        mMsgTitle.setContentDescription(getString(R.string.SINGLE_EVENT_DOWNLOAD_FINISHED_TITLE));
        mMsgBody.setContentDescription(getString(R.string.SINGLE_EVENT_DOWNLOAD_FINISHED_MESSAGE));
        mConfirmBtn.setContentDescription(getString(R.string.SINGLE_EVENT_DOWNLOAD_FINISHED_OK));
    }

    @Override
    public void getEventsDidFinishWithLists(ArrayList<QMSnapEvent> lists, Bundle bundle) {
        // A null or empty list changes nothing on screen.
        if (lists == null || lists.isEmpty()) {
            return;
        }

        // Only the first event is used; any other entries are ignored.
        final QMSnapEvent sp = lists.get(0);

        runOnUiThread(new Runnable() {
            public void run() {
                // The language step runs only when the event is saved; the fetched event is
                // invalidated in both cases.
                if (mMySnapEventDAO.saveToMySnapEvent(sp)) {
                    mSingleSnapEvent = mMySnapEventDAO.init(sp.getAppId());
                    popLanguageSelectDialog(sp);
                }
                sp.invalidate();
            }
        });
    }

    @Override
    public void getEventsDidFailWithMessage(String error, Bundle bundle) {
        runOnUiThread(new Runnable() {
            public void run() {
                mConfirmBtn.setEnabled(true);
                showNetworkError();
            }
        });
    }

    @Override
    public void onDownloadStarted(Intent intent) {

    }

    @Override
    public void onDownloadProgressChange(final Intent intent) {
        // Posted through runOnUiThread so that the bar is updated on the UI thread whichever
        // thread delivers the callback; the value is the "SnapAppDownloadProgress" int extra.
        runOnUiThread(new Runnable() {
            public void run() {
                mProgressBar.setProgress(intent.getExtras().getInt("SnapAppDownloadProgress"));
            }
        });

    }

    @Override
    public void onDownloadFinished(final Intent intent) {
        runOnUiThread(new Runnable() {
            public void run() {

                // The finished event is looked up by its "snapAppId" extra; if no stored event
                // exists, the error view is shown instead of success.
                String appId = intent.getExtras().getString("snapAppId");
                QMSnapEvent event = mSnapEventDAO.init(appId);

                if (event.exists()) {
                    QMMySnapEvent mySnapEvent = mMySnapEventDAO.init(event.getAppId());

                    // The current quick event id is switched only when a saved MySnapEvent exists;
                    // otherwise the case is only logged, and analytics, loading and the success
                    // view still follow.
                    if (!mySnapEvent.exists()) {
                        QL.with(qmContainerComponent.getQMQuickEvent().getQMContext(), this).d(
                                "MySnapEvent with appId " + appId + " doesn't exist");
                    } else {
                        multiEventManager.setCurrentQuickEventId(appId);
                    }

                    mySnapEvent.invalidate();
                    reportAnalytics("success:primary", appId);

                    final QMContext quickEventQMContext = new QMContext(appId);
                    multiEventManager.loadQuickEvent(SingleEventFragmentActivity.this, quickEventQMContext);
                    showUpdateComplete();
                    // Replaces the cancel handler left by showDownloading, so OK now launches the
                    // event.
                    mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            launchSingleEvent();
                        }
                    });
                } else {
                    showDownloadError();
                }
                // The looked-up event is invalidated on both the success and the error path.
                event.invalidate();

            }
        });

    }

    @Override
    public void onDownloadFailed(Intent intent) {
        // Runs on the calling thread before the error view is posted to the UI thread.
        multiEventManager.resetCurrentSnapEvent();
        runOnUiThread(new Runnable() {
            public void run() {
                showDownloadError();
            }
        });
    }

    @Override
    public void onDownloadCanceled(Intent intent) {
        // A cancel ends in the same error view as a failure, whose OK button offers a retry.
        runOnUiThread(new Runnable() {
            public void run() {
                showDownloadError();
            }
        });
    }

    // on language select
    @Override
    public void OnLanguageSelected(QMLocale locale) {
        runOnUiThread(new Runnable() {
            public void run() {
                mConfirmBtn.setEnabled(true);
                showDownloading();
            }
        });
        // Runs right away on the calling thread while the view switch is posted, and it relies on
        // mSingleSnapEvent having been set by getEventsDidFinishWithLists.
        mSnapEventDownloadService.startDownload(this, mSnapEventDAO, mMySnapEventDAO, mSingleSnapEvent, locale.getLocale(), "");
    }

    @Override
    public void OnLanguageListLoaded(ArrayList<QMLocale> locales) {

    }

    @Override
    public void OnLanguageDialogDismissed() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Re-enabled so the user can tap again after closing the dialog without a choice.
                mConfirmBtn.setEnabled(true);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and search are consumed so that neither leaves this screen; other keys return false
        // without calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    private QMVersionStatusChecker.SimpleStatusCheckCallback getCheckStatusCallback() {
        return new QMVersionStatusChecker.SimpleStatusCheckCallback() {
            @Override
            public void AppStatusResponse(DataUpdateCheckVersionStatusType status) {
                // An archived status opens MandatoryUpdateActivity with the container app id in a
                // new, top-cleared task and then closes this screen.
                if (status == DataUpdateCheckVersionStatusType.archived) {
                    Intent archivedScreenIntent = new Intent(SingleEventFragmentActivity.this,
                            MandatoryUpdateActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("snapEventAppId", getMultiEventManager()
                            .getContainerAppId());
                    archivedScreenIntent.putExtras(bundle);
                    archivedScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(archivedScreenIntent);
                    finish();
                } else {
                    // Any other status requests the events for the single-event app id through the
                    // factory's callback, so the results arrive at getEventsDidFinishWithLists or
                    // getEventsDidFailWithMessage.
                    qmContainerComponent.getEvents(mFactory.getGetSnapEventCallback(),
                            getQMQuickEvent().getSingleEventAppId());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Keeps the button disabled while the event request runs; it is
                            // re-enabled if the request fails.
                            mConfirmBtn.setEnabled(false);
                        }
                    });
                }
            }
        };
    }

}
