package com.dralatix.core.dagger.modules;

import com.dralatix.core.networking.NetworkTrustedDomainManager;
import com.dralatix.core.networking.NetworkTrustedDomainManagerImpl;

import dagger.Module;
import dagger.Provides;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

/**
 * Hands out the trusted domain manager over the domain names given to the constructor (the
 * container configuration's trusted domains for the application graph). It has no no-argument
 * constructor, so graphs must be given an instance.
 */
@Module(
        library = true
)
public class TrustedDomainBaseModule {

    private final List<String> mTrustedDomains;

    public TrustedDomainBaseModule(List<String> trustedDomains) {
        mTrustedDomains = trustedDomains != null ? new ArrayList<String>(trustedDomains) : new ArrayList<String>();
    }

    @Provides
    @Singleton
    NetworkTrustedDomainManager provideTrustedDomainManager() {
        return new NetworkTrustedDomainManagerImpl(mTrustedDomains);
    }
}
