/*
 * Contract for sending a cached web-service call to the server, either asynchronously with a
 * QMCallback that reports success, or synchronously returning whether any response came back.
 */
package com.dralatix.quickstart.configuration;

import com.dralatix.core.networking.NetworkManagerException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public interface CacheNetworkHelper {
    void sendCache(String appId, String relativePath, String webServiceMethodName, int methodType,
                   ArrayList<Object> params, QMCallback<Boolean> qmCallback);
    boolean sendCacheSynchronous(String appId, String relativePath, String webServiceMethodName,
                                    int methodType, JSONArray params)
            throws NetworkManagerException, JSONException;

}
