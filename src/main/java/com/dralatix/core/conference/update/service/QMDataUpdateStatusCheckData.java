package com.dralatix.core.conference.update.service;

/**
 * "data" part of the getStatus reply: whether the event data of the asked locale changed since
 * the time sent, e.g. {"hasUpdate":true,"lastUpdate":1438000000}.
 */
public class QMDataUpdateStatusCheckData {

    public boolean hasUpdate;
    /**
     * Server time (Unix seconds) of the newest data change.
     */
    public long lastUpdate;

    public QMDataUpdateStatusCheckData() {
    }
}
