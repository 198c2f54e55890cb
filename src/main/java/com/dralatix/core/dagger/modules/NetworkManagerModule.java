/*
 * Supplies the networking objects for a Dagger 1 graph. These are a Retrofit Client backed by
 * OkHttp with an on-disk response cache, a single NetworkManagerInterface backed by
 * NetworkManagerCachingRetrofit, and a Retrofit log level chosen from a logger level provider held
 * by the module. The module extends the graph created with BasicContextManagerModule and pulls in
 * two base modules. It also lists the network helper classes whose fields the graph may inject.
 */
package com.dralatix.core.dagger.modules;

import android.content.Context;
import android.util.Log;

import com.dralatix.conference.contactexchange.service.ContactExchangeNetworkHelperImpl;
import com.dralatix.conference.exhibitorfiles.service.ExhibitorFilesNetworkHelperImpl;
import com.dralatix.conference.gallery.service.GalleryNetworkHelperImpl;
import com.dralatix.conference.gamification.service.GamificationNetworkHelperImpl;
import com.dralatix.conference.leadgeneration.service.LeadGenerationNetworkHelperImpl;
import com.dralatix.conference.likeminded.service.LikeMindedNetworkHelperImpl;
import com.dralatix.conference.logon.service.LogonNetworkHelperImpl;
import com.dralatix.conference.messaging.service.MessagingNetworkHelperImpl;
import com.dralatix.conference.myschedule.service.MyScheduleNetworkHelperImpl;
import com.dralatix.conference.pushmessaging.service.PushRegisterNetworkHelperImpl;
import com.dralatix.conference.quickmeetings.service.QuickMeetingsNetworkHelperImpl;
import com.dralatix.conference.sessioncheckin.service.SessionCheckInNetworkHelperImpl;
import com.dralatix.conference.sessionqa.service.SessionQANetworkHelperImpl;
import com.dralatix.conference.settings.service.SettingsNetworkHelperImpl;
import com.dralatix.conference.speakouts.service.SpeakOutsNetworkHelperImpl;
import com.dralatix.conference.surveys.service.SurveysNetworkHelperImpl;
import com.dralatix.conference.webview.service.WebNetworkHelperImpl;
import com.dralatix.core.conference.container.service.ContainerNetworkHelperImpl;
import com.dralatix.core.conference.update.service.DataUpdateNetworkHelperImpl;
import com.dralatix.core.networking.NetworkManagerCachingRetrofit;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.NetworkManagerLogLevel;
import com.dralatix.core.tools.download.FileDownloadNetworkHelperImpl;
import com.dralatix.core.tools.log.QMLoggerLevelProvider;
import com.dralatix.core.tools.qplog.RPCLogNetworkHelperImpl;
import com.dralatix.quickstart.configuration.LocaleNetworkHelperImpl;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import dagger.Module;
import dagger.Provides;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;

/**
 * addsTo lets this module's bindings depend on bindings from the graph built with
 * BasicContextManagerModule; injects names each class whose members the graph may fill in.
 */
@Module(
        addsTo = BasicContextManagerModule.class,
        injects = {
                ContactExchangeNetworkHelperImpl.class,
                ContainerNetworkHelperImpl.class,
                DataUpdateNetworkHelperImpl.class,
                ExhibitorFilesNetworkHelperImpl.class,
                FileDownloadNetworkHelperImpl.class,
                GalleryNetworkHelperImpl.class,
                GamificationNetworkHelperImpl.class,
                LeadGenerationNetworkHelperImpl.class,
                LikeMindedNetworkHelperImpl.class,
                LocaleNetworkHelperImpl.class,
                LogonNetworkHelperImpl.class,
                MessagingNetworkHelperImpl.class,
                MyScheduleNetworkHelperImpl.class,
                PushRegisterNetworkHelperImpl.class,
                QuickMeetingsNetworkHelperImpl.class,
                RPCLogNetworkHelperImpl.class,
                SessionCheckInNetworkHelperImpl.class,
                SessionQANetworkHelperImpl.class,
                SurveysNetworkHelperImpl.class,
                SpeakOutsNetworkHelperImpl.class,
                SettingsNetworkHelperImpl.class,
                WebNetworkHelperImpl.class
        },
        includes = {
                TrustedDomainBaseModule.class,
                WebserviceCacheManagerBaseDaggerModule.class
        }
)
public class NetworkManagerModule {

    // Only provideLogLevel reads this field, and only the one-argument constructor sets it.
    private QMLoggerLevelProvider mLoggerLevelProvider;

    // The adapter's newModule builds the module through this constructor.
    public NetworkManagerModule() {
        super();
    }

    // Supplies the provider whose level decides how much Retrofit logs.
    public NetworkManagerModule(QMLoggerLevelProvider loggerLevelProvider) {
        this.mLoggerLevelProvider = loggerLevelProvider;
    }

    // Each call builds a new OkHttpClient; the cache and the timeout are applied only if every
    // step in the try block succeeds.
    @Provides
    Client provideClientInterface(Context context) {
        OkHttpClient okHttpClient = new OkHttpClient();
        try {
            // 256 MiB cache
            final int kilobyte = 1024;
            final int megabyte = kilobyte * kilobyte;
            // 256 * 1024 * 1024 = 268,435,456 bytes, well below Integer.MAX_VALUE, so the int
            // product does not overflow.
            final int cacheSize = 256 * megabyte;

            // Install an HTTP cache in the application cache directory.
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), "retrofit-cache");
            // Creates the cache directory and any missing parents before the Cache is opened on
            // it.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // OkHttp keeps stored responses within cacheSize bytes and evicts older entries once
            // the limit is reached.
            Cache cache = new Cache(cacheDir, cacheSize);
            okHttpClient.setCache(cache);
            // This line comes after the cache setup, so the 30-second connect timeout is skipped
            // when anything above it throws.
            okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);

        } catch (Exception e) {
            // The exception is logged and not rethrown, so the client is still returned, without
            // the cache and with OkHttp's default timeout.
            Log.e(NetworkManagerModule.class.getName(), "HTTP response cache failed to create");
        }

        // OkClient adapts the OkHttp client to Retrofit's Client interface.
        return new OkClient(okHttpClient);
    }

    // Binds the interface to the concrete class; with @Singleton the graph hands out one instance,
    // which all callers share.
    @Provides
    @Singleton
    NetworkManagerInterface provideNetworkManagerCachingRetrofit(NetworkManagerCachingRetrofit networkManagerCachingRetrofit) {
        return networkManagerCachingRetrofit;
    }

    // Unscoped, so every request reads the provider's current level again.
    @Provides
    NetworkManagerLogLevel provideLogLevel(){
        NetworkManagerLogLevel logLevel = new NetworkManagerLogLevel();

        // Any level above zero turns on header logging: a level of 1 gives HEADERS, while 0 or a
        // negative level gives NONE.
        if (mLoggerLevelProvider.getLogLevel() > 0) {
            logLevel.setLogLevel(RestAdapter.LogLevel.HEADERS);
        } else {
            logLevel.setLogLevel(RestAdapter.LogLevel.NONE);
        }
        
        return logLevel;
        
    }

}
