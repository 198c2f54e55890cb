/*
 * Groups the core context, injector, database, networking, analytics and upgrade-info modules so
 * that a graph can be created from this single module.
 */
package com.dralatix.core.dagger.modules;

import dagger.Module;

/**
 * A module listed here is created by its adapter's newModule, so its no-argument constructor is
 * the one used.
 */
@Module(
        includes = {
                        BasicContextManagerModule.class,
                        BasicInjectorModule.class,
                        ConferenceComponentFactoryModule.class,
                        QMDatabaseManagerBaseModule.class,
                        NetworkManagerModule.class,
                        DatabaseManagerAndSwapIndicatorModule.class,
                        ConferenceComponentFactoryModule.class,
                        AnalyticsDaggerModule.class,
                        AppUpgradeInfoAccessorModule.class,
                        AppUpgradeInfoManagerModule.class
        }
)
public class QMDaggerModule {
}
