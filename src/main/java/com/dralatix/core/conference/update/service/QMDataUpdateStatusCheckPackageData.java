package com.dralatix.core.conference.update.service;

/**
 * "package" part of the getStatus reply: whether the event package (configuration and
 * artifacts) changed since the time sent, e.g. {"hasUpdate":false,"lastUpdate":1438000000}.
 */
public class QMDataUpdateStatusCheckPackageData {

    public boolean hasUpdate;
    /**
     * Server time (Unix seconds) of the newest package change.
     */
    public long lastUpdate;

    public QMDataUpdateStatusCheckPackageData() {
    }
}
