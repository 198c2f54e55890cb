/*
 * Dagger 1 module that offers the AppUpgrade object from the graph under the
 * AppUpgradeInfoAccessor type, for injection into SnapMainFragmentActivity, and pulls in four
 * other modules.
 */
package com.dralatix.core.dagger.modules;

import com.dralatix.core.upgrade.AppUpgrade;
import com.dralatix.core.upgrade.AppUpgradeInfoAccessor;
import com.dralatix.snap.SnapMainFragmentActivity;

import dagger.Module;
import dagger.Provides;

/**
 * Module to request {@link AppUpgradeInfoAccessor} dependency from Dagger
 */
@Module(
        injects = {
                SnapMainFragmentActivity.class
        },
        includes = {
                BasicContextManagerModule.class,
                BasicInjectorModule.class,
                MultiEventDeepManagerModule.class,
                MultiEventManagerModule.class
        }
)
public class AppUpgradeInfoAccessorModule {

    // No new object is built; the AppUpgrade Dagger supplies is returned as the accessor.
    @Provides
    AppUpgradeInfoAccessor provideAppUpgradeInfoAccessor(AppUpgrade appUpgrade) {
        return appUpgrade;
    }

}
