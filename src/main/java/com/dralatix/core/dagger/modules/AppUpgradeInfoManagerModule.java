package com.dralatix.core.dagger.modules;

import com.dralatix.core.upgrade.AppUpgrade;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Hands out the keeper of the upgrade advice of the latest status check, read through
 * AppUpgradeInfoAccessorModule's AppUpgradeInfoAccessor binding.
 */
@Module(
        library = true
)
public class AppUpgradeInfoManagerModule {

    @Provides
    @Singleton
    AppUpgrade provideAppUpgrade() {
        return new AppUpgrade();
    }
}
