/*
 * The adapter lets Dagger's runtime use AppUpgradeInfoManagerModule through plain calls. It
 * declares no injects or includes and one binding. getBindings registers that binding under
 * AppUpgrade's class name, and its get calls provideAppUpgrade. Because the binding is marked
 * singleton, a graph keeps the first AppUpgrade it gets and hands out that same instance
 * afterwards.
 */
package com.dralatix.core.dagger.modules;

import com.dralatix.core.upgrade.AppUpgrade;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manifest of {@code @}{@link com.dralatix.core.dagger.modules.AppUpgradeInfoManagerModule}.
 */
public final class AppUpgradeInfoManagerModule$$ModuleAdapter extends ModuleAdapter<AppUpgradeInfoManagerModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] { };

  /**
   * complete is true because the binding needs nothing from other modules. library is true so an
   * unused binding does not fail graph validation.
   */
  public AppUpgradeInfoManagerModule$$ModuleAdapter() {
    super(AppUpgradeInfoManagerModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        true /*complete*/,
        true /*library*/);
  }

  @Override
  public AppUpgradeInfoManagerModule newModule() {
    // A graph that names this module by class, or reaches it through includes, creates it with
    // this.
    return new AppUpgradeInfoManagerModule();
  }

  @Override
  public void getBindings(BindingsGroup map, AppUpgradeInfoManagerModule module) {
    // The key string must match the injection site's type name exactly, or the binding is not
    // found.
    map.contributeProvidesBinding("com.dralatix.core.upgrade.AppUpgrade", new ProvideAppUpgradeProvidesAdapter(module));
  }

  /**
   * A {@code Provides}-annotated binding for {@code com.dralatix.core.upgrade.AppUpgrade}.
   */
  public static final class ProvideAppUpgradeProvidesAdapter extends ProvidesBinding<AppUpgrade>
      implements Provider<AppUpgrade> {
    private final AppUpgradeInfoManagerModule module;

    public ProvideAppUpgradeProvidesAdapter(AppUpgradeInfoManagerModule module) {
      // The true flag mirrors @Singleton.
      super("com.dralatix.core.upgrade.AppUpgrade", true, "com.dralatix.core.dagger.modules.AppUpgradeInfoManagerModule", "provideAppUpgrade");
      this.module = module;
      // This marks the binding as library, matching the module's library flag.
      setLibrary(true);
    }

    @Override
    public AppUpgrade get() {
      // This creates a new AppUpgrade on each call, but the singleton flag means the graph calls
      // it once.
      return module.provideAppUpgrade();
    }
  }
}
