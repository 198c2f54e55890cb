package com.dralatix.utility.picasso;

import com.dralatix.core.QMContext;
import com.dralatix.core.networking.NetworkTrustedDomainManager;
import com.dralatix.core.networking.QMNetworkHelper;
import com.dralatix.core.tools.log.QL;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.picasso.OkHttpDownloader;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

/**
 * Picasso downloader on OkHttp with a disk cache of its own. Requests to trusted hosts carry the
 * same authorization and user-agent headers as the RPC calls (see
 * NetworkManagerRetrofitCallCreator).
 */
public class SecureOkHttpDownloader extends OkHttpDownloader {

    private static final String TAG = SecureOkHttpDownloader.class.getName();

    @Inject
    NetworkTrustedDomainManager trustedDomainManager;

    private final QMContext qmContext;
    private final QMNetworkHelper networkHelper = new QMNetworkHelper();

    public SecureOkHttpDownloader(File cacheDir, QMContext qmContext) {
        super(cacheDir);
        this.qmContext = qmContext;
        getClient().interceptors().add(new Interceptor() {
            @Override
            public com.squareup.okhttp.Response intercept(Interceptor.Chain chain) throws IOException {
                return chain.proceed(addHeaders(chain.request()));
            }
        });
    }

    public void setTrustedDomainManager(NetworkTrustedDomainManager trustedDomainManager) {
        this.trustedDomainManager = trustedDomainManager;
    }

    Request addHeaders(Request request) {
        if (trustedDomainManager == null || !trustedDomainManager.isTrustedDomainWithHost(request.url().getHost())) {
            return request;
        }
        Request.Builder builder = request.newBuilder();
        try {
            String appId = qmContext == null ? "" : qmContext.getAppId();
            builder.header(QMNetworkHelper.HEADER_KEY_AUTHORIZATION, networkHelper.getAuthenticationHeader(appId, QMNetworkHelper.SERVER_KEY));
        } catch (Exception e) {
            QL.tag(qmContext, TAG).e("Auth header generation failed: " + e.getMessage());
        }
        builder.header(QMNetworkHelper.HEADER_KEY_USER_AGENT, networkHelper.getUserAgent());
        return builder.build();
    }
}
