package com.dralatix.core.conference.update.service;

/**
 * "version" part of the getStatus reply: the state of the app on the server and whether a newer
 * build of the app should be installed, e.g.
 * {"status":"active","upgradeType":"none","latestVersion":"1.0","message":""}.
 */
public class QMDataUpdateStatusCheckStatus {

    /**
     * "active" or "archived".
     */
    public String status;
    /**
     * "none", "optional" or "mandatory".
     */
    public String upgradeType;
    public String latestVersion;
    public String message;

    public QMDataUpdateStatusCheckStatus() {
    }
}
