package com.dralatix.core.conference.update.service;

/**
 * Parsed reply of getStatus. A part that was missing or could not be read is null.
 */
public class QMDataUpdateStatusCheckResponse {

    public QMDataUpdateStatusCheckStatus versionData;
    public QMDataUpdateStatusCheckData dataData;
    public QMDataUpdateStatusCheckPackageData packageData;

    public QMDataUpdateStatusCheckResponse() {
    }
}
