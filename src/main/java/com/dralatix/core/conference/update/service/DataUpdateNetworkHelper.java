package com.dralatix.core.conference.update.service;

import com.dralatix.core.networking.NetworkManagerException;

/**
 * Server calls of the data update: what changed, and the changed data itself.
 */
public interface DataUpdateNetworkHelper {

    public abstract QMDataUpdateStatusCheckResponse checkStatus(String locale) throws NetworkManagerException;

    public abstract String getDeltaDB(String locale) throws NetworkManagerException;
}
