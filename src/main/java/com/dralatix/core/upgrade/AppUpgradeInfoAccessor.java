package com.dralatix.core.upgrade;

/**
 * Read access to the upgrade advice last received from the server.
 */
public interface AppUpgradeInfoAccessor {
    /**
     * Never null; type none before any advice was received.
     */
    public abstract AppUpgradeStatus getMostRecentUpgradeStatus();
}
