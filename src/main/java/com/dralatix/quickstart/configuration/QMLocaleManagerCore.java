package com.dralatix.quickstart.configuration;

import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.core.QMContext;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;

import java.util.Locale;
import java.util.Map;

/**
 * Locale settings of one app id, kept in that app id's preferences: every instance for the same
 * app id reads and writes the same values.
 */
public class QMLocaleManagerCore implements QMLocaleManager {

    static final String k_SELECTED_LOCALE = "selectedLocale";
    static final String k_CANDIDATE_LOCALE = "candidateLocale";

    private final QMContext mQMContext;
    private final QMSharedPreferenceManager mSharedPreferenceManager;

    public QMLocaleManagerCore(QMContext qmContext) {
        // Only the app id matters: a database context passed in stands for its whole app.
        mQMContext = new QMContext(qmContext.getAppId());
        mSharedPreferenceManager = new QMSPManagerImpl(QMApplication.context);
    }

    /**
     * Null when no locale has been selected for this app yet.
     */
    @Override
    public String getSelectedLocale() {
        String locale = mSharedPreferenceManager.getStringSharedPreferences(mQMContext, k_SELECTED_LOCALE, "");
        return TextUtils.isEmpty(locale) ? null : locale;
    }

    @Override
    public void setSelectedLocale(String locale) {
        mSharedPreferenceManager.putStringSharedPreferences(mQMContext, k_SELECTED_LOCALE, locale == null ? "" : locale);
    }

    @Override
    public void setCandidateLocale(String locale) {
        mSharedPreferenceManager.putStringSharedPreferences(mQMContext, k_CANDIDATE_LOCALE, locale == null ? "" : locale);
    }

    /**
     * The name the event's configuration gives the locale, else the locale's own name for
     * itself (e.g. "français (France)"); "" for an empty code.
     */
    @Override
    public String getLocaleName(String localeCode) {
        if (TextUtils.isEmpty(localeCode)) {
            return "";
        }
        QMQuickEvent quickEvent = QMMultiEventManagerImpl.getInstance().getQuickEvent(mQMContext.getAppId());
        if (quickEvent != null) {
            for (Map.Entry<String, String> entry : quickEvent.getLocales().entrySet()) {
                if (localeCode.equals(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        String[] parts = localeCode.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        String name = locale.getDisplayName(locale);
        return TextUtils.isEmpty(name) ? localeCode : name;
    }
}
