package com.dralatix.core.conference.update;

import com.dralatix.core.conference.update.service.QMDataUpdateStatusCheckStatus;

/**
 * State of an app on the server, as reported by the status check.
 */
public enum DataUpdateCheckVersionStatusType {
    active,
    archived,
    /**
     * The check failed or the server did not say.
     */
    unknown;

    public static DataUpdateCheckVersionStatusType fromStatus(QMDataUpdateStatusCheckStatus versionData) {
        if (versionData == null || versionData.status == null) {
            return unknown;
        }
        for (DataUpdateCheckVersionStatusType type : values()) {
            if (type.name().equalsIgnoreCase(versionData.status.trim())) {
                return type;
            }
        }
        return unknown;
    }
}
