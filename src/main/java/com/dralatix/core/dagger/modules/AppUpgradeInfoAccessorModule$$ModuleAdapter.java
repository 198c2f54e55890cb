/*
 * Describes AppUpgradeInfoAccessorModule to the Dagger 1 runtime: the classes it may inject, the
 * modules it pulls in, and one provides binding. Dagger creates the module through newModule and
 * collects its binding through getBindings. It then links the binding: attach resolves the
 * AppUpgrade dependency, getDependencies reports it, and get calls the module's provider method
 * with the linked instance. The string keys are fully qualified type names and must match those
 * used elsewhere in the graph.
 */
package com.dralatix.core.dagger.modules;

import com.dralatix.core.upgrade.AppUpgrade;
import com.dralatix.core.upgrade.AppUpgradeInfoAccessor;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @}{@link com.dralatix.core.dagger.modules.AppUpgradeInfoAccessorModule}.
 */
public final class AppUpgradeInfoAccessorModule$$ModuleAdapter extends ModuleAdapter<AppUpgradeInfoAccessorModule> {
  /**
   * Keys prefixed with members/ name classes whose injected fields this module may fill, mirroring
   * the injects attribute of the module annotation.
   */
  private static final String[] INJECTS = { "members/com.dralatix.snap.SnapMainFragmentActivity", };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] {
      BasicContextManagerModule.class,
      BasicInjectorModule.class,
      MultiEventDeepManagerModule.class,
      MultiEventManagerModule.class,
  };

  public AppUpgradeInfoAccessorModule$$ModuleAdapter() {
    // complete is true, so the dependencies of this module's bindings and targets must resolve
    // from it and its four includes.
    super(AppUpgradeInfoAccessorModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        true /*complete*/,
        false /*library*/);
  }

  @Override
  public AppUpgradeInfoAccessorModule newModule() {
    return new AppUpgradeInfoAccessorModule();
  }

  @Override
  public void getBindings(BindingsGroup map, AppUpgradeInfoAccessorModule module) {
    map.contributeProvidesBinding("com.dralatix.core.upgrade.AppUpgradeInfoAccessor", new ProvideAppUpgradeInfoAccessorProvidesAdapter(module));
  }

  /**
   * A {@code Provides}-annotated {@link Binding} for {@code com.dralatix.core.upgrade.AppUpgradeInfoAccessor}.
   */
  public static final class ProvideAppUpgradeInfoAccessorProvidesAdapter extends ProvidesBinding<AppUpgradeInfoAccessor>
      implements Provider<AppUpgradeInfoAccessor> {
    private final AppUpgradeInfoAccessorModule module;
    /**
     * Filled in by attach, so get may only be called after Dagger has linked this binding.
     */
    private Binding<AppUpgrade> appUpgrade;

    public ProvideAppUpgradeInfoAccessorProvidesAdapter(AppUpgradeInfoAccessorModule module) {
      super("com.dralatix.core.upgrade.AppUpgradeInfoAccessor", false, "com.dralatix.core.dagger.modules.AppUpgradeInfoAccessorModule", "provideAppUpgradeInfoAccessor");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      appUpgrade = (Binding<AppUpgrade>) linker.requestBinding("com.dralatix.core.upgrade.AppUpgrade", AppUpgradeInfoAccessorModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(appUpgrade);
    }

    @Override
    public AppUpgradeInfoAccessor get() {
      // The module method hands the linked AppUpgrade back unchanged, so the accessor returned is
      // that same AppUpgrade object.
      return module.provideAppUpgradeInfoAccessor(appUpgrade.get());
    }
  }
}
