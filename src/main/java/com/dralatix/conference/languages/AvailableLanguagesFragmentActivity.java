/*
 * Coordinates a locale download with the activity lifecycle. onLocaleSelected replaces any earlier
 * receiver with one bound to the chosen app id and locale, resets both outcome flags and blocks
 * the screen. The receiver filters bus events by that context. On a terminal event it unregisters
 * itself and hands the outcome to onLanguageSwitchEnded, which records it on the UI thread.
 * endLanguageSwitch acts only between onResume and onPause, so an outcome that arrives while
 * paused waits in hasLanguageSwitchEnded until the next onResume.
 */
package com.dralatix.conference.languages;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.dralatix.conference.languages.data.QMLocale;
import com.dralatix.conference13.R;
import com.dralatix.core.conference.update.eventReceiver.DataUpdateEventBusReceiverBase;
import com.dralatix.core.conference.update.events.OnDataUpdateCancelledEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateCompleteEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateFailedEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateNotFoundEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateProgressUpdateEvent;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.ui.UiBlockerFragment;
import com.dralatix.utility.ActivityUtility;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Lets the user switch the language of an event (started from the profile screen with the event's
 * app id, "snapEventAppId"). The list comes from AvailableLanguagesListFragment; once a language is
 * picked, its content is downloaded (a data update for that locale) while the screen is blocked.
 * When the download completes, or the server has no update for it, the language becomes the
 * event's selected locale, the event database is switched to it and the screen closes.
 */
public class AvailableLanguagesFragmentActivity extends QMActionBarFragmentActivity implements
        AvailableLanguagesListFragment.OnLocaleSelectedListener {

    /**
     * Request code given to the error alert dialog.
     */
    static final int DIALOG_LANGUAGE_CHANGE_ERROR = 401;

    /**
     * Filled by inject(this) in onCreate. It is used to swap the event database once the download
     * succeeds.
     */
    @Inject
    QMDatabaseManager mDatabaseManager;

    private LanguageSwitchDownloadEventReceiver mLanguageSwitchReceiver;
    private UiBlockerFragment mBlockerFragment;
    /**
     * True only between onResume and onPause. Fragment transactions committed after the state is
     * saved throw IllegalStateException, so endLanguageSwitch waits for this flag.
     */
    private boolean canPerformFragmentTransactions = false;
    /**
     * Set when an outcome arrives, and cleared once endLanguageSwitch has acted on it.
     */
    private boolean hasLanguageSwitchEnded = false;
    private boolean hasLanguageSwitchSucceeded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.available_languages);
        inject(this);
        setupActivity();
        setActivityTitle(L.getString(L.LABEL_SELECT_LANGUAGE, getString(R.string.LABEL_SELECT_LANGUAGE)));

        // The list fragment is added only on a fresh start, since after re-creation the fragment
        // manager restores it. With no event loaded, nothing is added.
        if (savedInstanceState == null && qmQuickEvent != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, AvailableLanguagesListFragment.newInstance(qmQuickEvent.getAppId()))
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        canPerformFragmentTransactions = true;
        // A switch that ended while the screen was paused is finished now.
        if (hasLanguageSwitchEnded) {
            endLanguageSwitch();
        }
    }

    @Override
    protected void onPause() {
        canPerformFragmentTransactions = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the current receiver from listening, so bus events no longer reach a destroyed
        // activity.
        if (mLanguageSwitchReceiver != null) {
            mLanguageSwitchReceiver.unregisterToListenForEvents();
        }
        super.onDestroy();
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() {
    }

    @Override
    public void onLocaleSelected(String appId, QMLocale locale) {
        // A later selection replaces the previous receiver, so only events for the latest locale
        // are handled.
        if (mLanguageSwitchReceiver != null) {
            mLanguageSwitchReceiver.unregisterToListenForEvents();
        }
        // This context pairs the app id with the chosen locale. Events whose qmContext does not
        // equal it are ignored, and on success the same context is passed to swapDatabase.
        QMDBContext dbContext = new QMDBContext(appId, locale.getLocale());
        mLanguageSwitchReceiver = new LanguageSwitchDownloadEventReceiver(dbContext);
        mLanguageSwitchReceiver.registerToListenForEvents();
        hasLanguageSwitchEnded = false;
        hasLanguageSwitchSucceeded = false;

        // The blocker is kept so that progress events can update it, and it is cleared again in
        // endLanguageSwitch.
        mBlockerFragment = UiBlockerFragment.block(getSupportFragmentManager(),
                R.id.content,
                false,
                L.getString(L.ALERT_SETTING_LANGUAGE, getString(R.string.LABEL_SETTING_LANGUAGE)));
    }

    @Override
    public void onLocaleListLoaded(String appId, ArrayList<QMLocale> locales) {
        // A null or empty list only shows a toast, and the screen stays open.
        if (locales == null || locales.isEmpty()) {
            ActivityUtility.showShortToastMessage(this, L.getString(L.ALERT_NO_LANGUAGES_MESSAGE, getString(R.string.ALERT_NO_LANGUAGES_MESSAGE)));
        }
    }

    /**
     * Called on the UI thread once the switch succeeded or failed.
     */
    private void endLanguageSwitch() {
        // While paused nothing happens here. hasLanguageSwitchEnded stays true, and onResume calls
        // this method again.
        if (!canPerformFragmentTransactions) {
            return;
        }
        hasLanguageSwitchEnded = false;
        UiBlockerFragment.unblock(getSupportFragmentManager());
        mBlockerFragment = null;
        if (hasLanguageSwitchSucceeded) {
            // On success the caller receives RESULT_OK with the original intent and the screen
            // closes. On failure the blocker is removed, the list stays, and an error alert is
            // shown.
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            String message = L.getString(L.ALERT_LANGUAGE_SELECT_ERROR, getString(R.string.ALERT_LANGUAGE_SELECT_ERROR));
            String positiveButton = L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK));
            QMAlertDialogFragment errorAlert = QMAlertDialogFragment.newInstance(DIALOG_LANGUAGE_CHANGE_ERROR, null, null, message, positiveButton, null);
            FragmentManager fm = getSupportFragmentManager();
            errorAlert.show(fm, QMAlertDialogFragment.TAG);
        }
    }

    private void onLanguageSwitchEnded(final boolean succeeded) {
        // The outcome is applied inside runOnUiThread, so the flags and views are changed on the
        // UI thread whatever thread delivers the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    // Only on success are the selected locale and the database changed. A failure
                    // leaves both untouched and just records the outcome.
                    QMDBContext dbContext = mLanguageSwitchReceiver.getDBContext();
                    qmQuickEvent.getQMEventLocaleManager().setSelectedLocale(dbContext.getLocale());
                    // The event's database now follows the new locale.
                    mDatabaseManager.swapDatabase(dbContext);
                }
                hasLanguageSwitchSucceeded = succeeded;
                hasLanguageSwitchEnded = true;
                endLanguageSwitch();
            }
        });
    }

    /**
     * Follows the data update started for the chosen locale.
     */
    class LanguageSwitchDownloadEventReceiver extends DataUpdateEventBusReceiverBase {

        public LanguageSwitchDownloadEventReceiver(QMDBContext dbContext) {
            super(dbContext);
        }

        @Override
        @Subscribe
        public void onDataUpdateProgressEvent(final OnDataUpdateProgressUpdateEvent event) {
            super.onDataUpdateProgressEvent(event);
            // Progress for any other context is ignored. Matching progress reaches the blocker on
            // the UI thread and is dropped once the blocker has been cleared.
            if (getDBContext().equals(event.qmContext)) {
                runOnUiThread(new Runnable() {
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
        public void onDataUpdateCompleteEvent(OnDataUpdateCompleteEvent event) {
            super.onDataUpdateCompleteEvent(event);
            if (getDBContext().equals(event.qmContext)) {
                // Each terminal handler unregisters first, so no further events of this download
                // reach the activity, and then reports the outcome. Complete and not-found count
                // as success; failed and cancelled count as failure.
                unregisterToListenForEvents();
                onLanguageSwitchEnded(true);
            }
        }

        /**
         * No newer content on the server: the locale's base content is used as it is.
         */
        @Override
        @Subscribe
        public void onDataUpdateNotFoundEvent(OnDataUpdateNotFoundEvent event) {
            super.onDataUpdateNotFoundEvent(event);
            if (getDBContext().equals(event.qmContext)) {
                unregisterToListenForEvents();
                onLanguageSwitchEnded(true);
            }
        }

        @Override
        @Subscribe
        public void onDataUpdateFailedEvent(OnDataUpdateFailedEvent event) {
            super.onDataUpdateFailedEvent(event);
            if (getDBContext().equals(event.qmContext)) {
                // A failure keeps the current locale and database, and endLanguageSwitch shows the
                // error alert.
                unregisterToListenForEvents();
                onLanguageSwitchEnded(false);
            }
        }

        @Override
        @Subscribe
        public void onDataUpdateCancelledEvent(OnDataUpdateCancelledEvent event) {
            super.onDataUpdateCancelledEvent(event);
            if (getDBContext().equals(event.qmContext)) {
                // A cancelled download is handled the same way as a failed one.
                unregisterToListenForEvents();
                onLanguageSwitchEnded(false);
            }
        }
    }
}
