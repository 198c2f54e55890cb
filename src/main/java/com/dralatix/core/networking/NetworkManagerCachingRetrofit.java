package com.dralatix.core.networking;

import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.webservice.WebserviceCacheManagerInterface;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

import javax.inject.Inject;

import retrofit.client.Client;

/**
 * NetworkManagerRetrofit that keeps RPC calls marked networkContext.cacheRequired when they
 * cannot reach the server (no connection, or no usable HTTP answer). Such a call is stored in the
 * webservice cache, to be sent again later, and the failure is still reported to the caller.
 */
public class NetworkManagerCachingRetrofit extends NetworkManagerRetrofit {

    /**
     * Priority stored with cached calls (the cache is read highest priority first).
     */
    static final int CACHE_PRIORITY_DEFAULT = 0;

    WebserviceCacheManagerInterface webserviceCacheManager;

    @Inject
    public NetworkManagerCachingRetrofit(Client restAdapterClient,
                                         NetworkTrustedDomainManager trustedDomainManager,
                                         NetworkManagerLogLevel logLevel,
                                         WebserviceCacheManagerInterface webserviceCacheManager) {
        super(restAdapterClient, trustedDomainManager, logLevel);
        this.webserviceCacheManager = webserviceCacheManager;
    }

    @Override
    public void callRPCMethodName(final String url, final NetworkContext networkContext, final QPJsonRequestBody requestBody, List<String> headers, final NetworkCompletionCallback completionCallback, NetworkProgressCallback progressCallback) {
        if (networkContext == null || !networkContext.cacheRequired) {
            super.callRPCMethodName(url, networkContext, requestBody, headers, completionCallback, progressCallback);
            return;
        }
        super.callRPCMethodName(url, networkContext, requestBody, headers, new NetworkCompletionCallback() {
            @Override
            public void done(String responseData, NetworkManagerException exception) {
                // A transport failure (no connection, HTTP error) reports "" as response data;
                // validation failures ("10") and server envelope errors are not retried.
                if (exception != null && "".equals(responseData)) {
                    if (cacheRequest(url, networkContext, requestBody)) {
                        exception = new NetworkManagerException(L.ALERT_MESSAGE_CACHED.name(), responseData);
                    }
                }
                if (completionCallback != null) {
                    completionCallback.done(responseData, exception);
                }
            }
        }, progressCallback);
    }

    @Override
    public String callRPCMethodNameSynchronous(String url, NetworkContext networkContext, QPJsonRequestBody requestBody, List<String> headers, NetworkProgressCallback progressCallback) throws NetworkManagerException {
        try {
            return super.callRPCMethodNameSynchronous(url, networkContext, requestBody, headers, progressCallback);
        } catch (NetworkManagerException e) {
            // The synchronous path hides the cause; only an offline device is taken as "not sent".
            if (networkContext != null && networkContext.cacheRequired && !ActivityUtility.isOnline(null)) {
                if (cacheRequest(url, networkContext, requestBody)) {
                    throw new NetworkManagerException(L.ALERT_MESSAGE_CACHED.name(), e.getResponseData());
                }
            }
            throw e;
        }
    }

    /**
     * Stores the call in the webservice cache. Returns true when it was stored.
     */
    protected boolean cacheRequest(String url, NetworkContext networkContext, QPJsonRequestBody requestBody) {
        if (webserviceCacheManager == null || requestBody == null) {
            return false;
        }
        try {
            Object[] params = requestBody.params == null ? new Object[0] : requestBody.params.toArray();
            // Nested lists are stored as JSON arrays, so they come back as lists on resend.
            for (int i = 0; i < params.length; i++) {
                if (params[i] instanceof Collection) {
                    params[i] = new JSONArray((Collection<?>) params[i]);
                }
            }
            long recordId = webserviceCacheManager.cacheJSON(url, requestBody.method, requestBody.getMethodType(), params,
                    networkContext.callbackKey, CACHE_PRIORITY_DEFAULT, networkContext.getAppId(), networkContext.attendeeId);
            QL.with(networkContext, this).key(QL.LOG_KEY.NetworkRequest).i("Cached request " + requestBody.method + " for a later resend, record " + recordId);
            return recordId != -1;
        } catch (Exception e) {
            QL.with(networkContext, this).key(QL.LOG_KEY.NetworkRequest).e("Could not cache request " + requestBody.method, e);
            return false;
        }
    }
}
