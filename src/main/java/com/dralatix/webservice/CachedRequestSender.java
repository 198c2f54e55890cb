package com.dralatix.webservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.core.networking.NetworkTrustedDomainManagerImpl;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.CachedRequestBundle;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.webservice.WebServiceCacheManagerImpl.WEBSERVICE_CACHE_SEND_STATUS;

import org.json.JSONArray;

/**
 * Sends the requests an event kept in the webservice cache again. A sent request leaves the
 * cache; a failed one counts an attempt (the cache drops it after its last). A request stored
 * with a callback key is then broadcast under that key with its bundle and the send status
 * (QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_RETRY_STATUS), e.g. to the SurveyCallbackReceiver.
 */
public class CachedRequestSender {

    private final Context mContext;
    private final QMQuickEvent mQuickEvent;
    private final WebserviceCacheManagerInterface mCacheManager;

    public CachedRequestSender(Context context, QMQuickEvent quickEvent) {
        mContext = context;
        mQuickEvent = quickEvent;
        mCacheManager = new WebServiceCacheManagerImpl(new NetworkTrustedDomainManagerImpl(quickEvent.getTrustedDomains()));
    }

    /**
     * Runs on the calling thread (network calls: not the main thread).
     */
    public void sendCachedRequests() {
        for (CachedRequestBundle request : mCacheManager.getCachedRequests()) {
            if (!mQuickEvent.getAppId().equals(request.getAppId())) {
                continue;
            }
            WEBSERVICE_CACHE_SEND_STATUS status;
            try {
                mCacheManager.getCacheNetworkHelper().sendCacheSynchronous(request.getAppId(), request.getUrl(),
                        request.getMethod(), request.getMethodType(), new JSONArray(request.getCachedParams()));
                mCacheManager.deleteCache(request.getId());
                status = WEBSERVICE_CACHE_SEND_STATUS.successful;
            } catch (Exception e) {
                QL.with(mQuickEvent.getQMContext(), this).w("Cached request " + request.getMethod() + " not sent: " + e.getMessage());
                status = mCacheManager.increaseAttemptCount(request.getId())
                        ? WEBSERVICE_CACHE_SEND_STATUS.fail_no_more_chances
                        : WEBSERVICE_CACHE_SEND_STATUS.fail_but_will_retry_again;
            }
            if (!TextUtils.isEmpty(request.getCallbackKey())) {
                Intent intent = new Intent(request.getCallbackKey()).setPackage(mContext.getPackageName());
                intent.putExtras(request.toBundle());
                intent.putExtra(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_RETRY_STATUS, status.name());
                mContext.sendBroadcast(intent);
            }
        }
    }
}
