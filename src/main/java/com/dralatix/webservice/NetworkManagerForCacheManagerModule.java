package com.dralatix.webservice;

import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.NetworkManagerLogLevel;
import com.dralatix.core.networking.NetworkManagerRetrofit;
import com.dralatix.core.tools.log.QMLoggerLevelProvider;
import com.dralatix.quickstart.configuration.CacheNetworkHelperImpl;
import com.squareup.okhttp.OkHttpClient;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;

/**
 * Network bindings of the webservice cache's own graph (built by WebServiceCacheManagerImpl with
 * BasicContextManagerModule and TrustedDomainBaseModule). Resent calls go through the plain,
 * non-caching NetworkManagerRetrofit, so a failed resend is not stored a second time. The client
 * keeps no HTTP disk cache: the application graph's client already owns the "retrofit-cache"
 * directory, which two caches must not share.
 */
@Module(
        injects = {
                CacheNetworkHelperImpl.class
        },
        complete = false
)
public class NetworkManagerForCacheManagerModule {

    private final QMLoggerLevelProvider mLoggerLevelProvider;

    public NetworkManagerForCacheManagerModule(QMLoggerLevelProvider loggerLevelProvider) {
        this.mLoggerLevelProvider = loggerLevelProvider;
    }

    @Provides
    @Singleton
    Client provideClientInterface() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        return new OkClient(okHttpClient);
    }

    @Provides
    @Singleton
    NetworkManagerInterface provideNetworkManagerRetrofit(NetworkManagerRetrofit networkManagerRetrofit) {
        return networkManagerRetrofit;
    }

    @Provides
    NetworkManagerLogLevel provideLogLevel() {
        NetworkManagerLogLevel logLevel = new NetworkManagerLogLevel();
        // As in NetworkManagerModule: any level above 0 logs the headers; none without a provider.
        if (mLoggerLevelProvider != null && mLoggerLevelProvider.getLogLevel() > 0) {
            logLevel.setLogLevel(RestAdapter.LogLevel.HEADERS);
        } else {
            logLevel.setLogLevel(RestAdapter.LogLevel.NONE);
        }
        return logLevel;
    }
}
