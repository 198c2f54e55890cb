/*
 * Registers QMDaggerModule with a Dagger 1 graph as a pure aggregator. It declares no injects keys
 * and no bindings, and its include list brings each listed module, NetworkManagerModule among
 * them, into one graph.
 */
package com.dralatix.core.dagger.modules;

import dagger.internal.ModuleAdapter;

/**
 * Module adapter for {@link QMDaggerModule}: creates the module and describes its
 * includes.
 */
public final class QMDaggerModule$$ModuleAdapter extends ModuleAdapter<QMDaggerModule> {
  private static final String[] INJECTS = {  };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { BasicContextManagerModule.class, BasicInjectorModule.class, ConferenceComponentFactoryModule.class, QMDatabaseManagerBaseModule.class, NetworkManagerModule.class, DatabaseManagerAndSwapIndicatorModule.class, ConferenceComponentFactoryModule.class, AnalyticsDaggerModule.class, AppUpgradeInfoAccessorModule.class, AppUpgradeInfoManagerModule.class, };

  public QMDaggerModule$$ModuleAdapter() {
    // Each class in INCLUDES is loaded through its own adapter's newModule, as
    // NetworkManagerModule's adapter shows.
    super(QMDaggerModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, /*complete*/true, /*library*/false);
  }

  @Override public QMDaggerModule newModule() {
    return new QMDaggerModule();
  }
}
