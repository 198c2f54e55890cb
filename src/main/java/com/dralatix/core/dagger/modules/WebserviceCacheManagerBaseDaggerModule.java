package com.dralatix.core.dagger.modules;

import com.dralatix.webservice.WebServiceCacheManagerImpl;
import com.dralatix.webservice.WebserviceCacheManagerInterface;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Hands out the store of web service calls that could not be sent (one per graph). Its
 * implementation is built through its @Inject constructor, which needs the trusted domain manager
 * of TrustedDomainBaseModule.
 */
@Module(
        complete = false,
        library = true
)
public class WebserviceCacheManagerBaseDaggerModule {

    @Provides
    @Singleton
    WebserviceCacheManagerInterface provideWebserviceCacheManager(WebServiceCacheManagerImpl webServiceCacheManager) {
        return webServiceCacheManager;
    }
}
