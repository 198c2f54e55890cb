package com.dralatix.core.upgrade;

/**
 * Upgrade advice of the server for this app.
 */
public class AppUpgradeStatus {

    private final AppUpgradeType upgradeType;

    public AppUpgradeStatus(AppUpgradeType upgradeType) {
        this.upgradeType = upgradeType == null ? AppUpgradeType.none : upgradeType;
    }

    public AppUpgradeType getUpgradeType() {
        return upgradeType;
    }
}
