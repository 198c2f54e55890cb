package com.dralatix.core.dagger.modules;

import com.dralatix.core.networking.NetworkTrustedDomainManager;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manifest of {@code @}{@link com.dralatix.core.dagger.modules.TrustedDomainBaseModule}.
 */
public final class TrustedDomainBaseModule$$ModuleAdapter extends ModuleAdapter<TrustedDomainBaseModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] { };

  public TrustedDomainBaseModule$$ModuleAdapter() {
    super(TrustedDomainBaseModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        true /*complete*/,
        true /*library*/);
  }

  // newModule() is not overridden: the module needs its trusted domains, so graphs must be
  // given an instance.

  @Override
  public void getBindings(BindingsGroup map, TrustedDomainBaseModule module) {
    map.contributeProvidesBinding("com.dralatix.core.networking.NetworkTrustedDomainManager", new ProvideTrustedDomainManagerProvidesAdapter(module));
  }

  /**
   * A {@code Provides}-annotated binding for {@code com.dralatix.core.networking.NetworkTrustedDomainManager}.
   */
  public static final class ProvideTrustedDomainManagerProvidesAdapter extends ProvidesBinding<NetworkTrustedDomainManager>
      implements Provider<NetworkTrustedDomainManager> {
    private final TrustedDomainBaseModule module;

    public ProvideTrustedDomainManagerProvidesAdapter(TrustedDomainBaseModule module) {
      // The true flag mirrors @Singleton: the graph keeps the first manager returned.
      super("com.dralatix.core.networking.NetworkTrustedDomainManager", true, "com.dralatix.core.dagger.modules.TrustedDomainBaseModule", "provideTrustedDomainManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public NetworkTrustedDomainManager get() {
      return module.provideTrustedDomainManager();
    }
  }
}
