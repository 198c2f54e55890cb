package com.dralatix.core.upgrade;

import com.dralatix.application.QMApplication;
import com.dralatix.core.conference.update.service.QMDataUpdateStatusCheckStatus;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;

import javax.inject.Inject;

/**
 * Keeps the upgrade advice of the latest status check in the app preferences, so every instance
 * reports the advice written by any other.
 */
public class AppUpgrade implements AppUpgradeInfoAccessor {

    static final String k_UPGRADE_TYPE = "appUpgradeType";

    @Inject
    public AppUpgrade() {
    }

    @Override
    public AppUpgradeStatus getMostRecentUpgradeStatus() {
        String type = getPreferences().getStringSharedPreferences(k_UPGRADE_TYPE, AppUpgradeType.none.name());
        return new AppUpgradeStatus(AppUpgradeType.fromString(type));
    }

    /**
     * Stores the advice of a status reply; a reply without version part leaves the stored advice
     * as it is.
     */
    public void recordUpgradeStatus(QMDataUpdateStatusCheckStatus versionData) {
        if (versionData == null) {
            return;
        }
        getPreferences().putStringSharedPreferences(k_UPGRADE_TYPE, AppUpgradeType.fromString(versionData.upgradeType).name());
    }

    private QMSharedPreferenceManager getPreferences() {
        return new QMSPManagerImpl(QMApplication.context);
    }
}
