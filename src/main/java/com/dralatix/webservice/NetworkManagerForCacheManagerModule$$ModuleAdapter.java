package com.dralatix.webservice;

import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.NetworkManagerLogLevel;
import com.dralatix.core.networking.NetworkManagerRetrofit;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import retrofit.client.Client;

/**
 * A manifest of {@code @}{@link com.dralatix.webservice.NetworkManagerForCacheManagerModule}.
 */
public final class NetworkManagerForCacheManagerModule$$ModuleAdapter extends ModuleAdapter<NetworkManagerForCacheManagerModule> {
  /**
   * One "members/" key per class in the module's injects list.
   */
  private static final String[] INJECTS = { "members/com.dralatix.quickstart.configuration.CacheNetworkHelperImpl", };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] { };

  public NetworkManagerForCacheManagerModule$$ModuleAdapter() {
    // complete is false: the trusted domain manager comes from TrustedDomainBaseModule.
    super(NetworkManagerForCacheManagerModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        false /*complete*/,
        false /*library*/);
  }

  // newModule() is not overridden: the module needs its logger level provider, so graphs must be
  // given an instance.

  @Override
  public void getBindings(BindingsGroup map, NetworkManagerForCacheManagerModule module) {
    map.contributeProvidesBinding("retrofit.client.Client", new ProvideClientInterfaceProvidesAdapter(module));
    map.contributeProvidesBinding("com.dralatix.core.networking.NetworkManagerInterface", new ProvideNetworkManagerRetrofitProvidesAdapter(module));
    map.contributeProvidesBinding("com.dralatix.core.networking.NetworkManagerLogLevel", new ProvideLogLevelProvidesAdapter(module));
  }

  /**
   * A {@code Binding<Client>} that delegates to the {@code @Provides} method
   * {@link NetworkManagerForCacheManagerModule#provideClientInterface()}.
   */
  public static final class ProvideClientInterfaceProvidesAdapter extends ProvidesBinding<Client> implements Provider<Client> {
    private final NetworkManagerForCacheManagerModule module;

    public ProvideClientInterfaceProvidesAdapter(NetworkManagerForCacheManagerModule module) {
      // The true flag mirrors @Singleton: one client for the graph.
      super("retrofit.client.Client", true, "com.dralatix.webservice.NetworkManagerForCacheManagerModule", "provideClientInterface");
      this.module = module;
      setLibrary(false);
    }

    @Override public Client get() {
      return module.provideClientInterface();
    }
  }

  /**
   * A {@code Binding<NetworkManagerInterface>} that delegates to the {@code @Provides} method
   * {@link NetworkManagerForCacheManagerModule#provideNetworkManagerRetrofit(NetworkManagerRetrofit)}.
   */
  public static final class ProvideNetworkManagerRetrofitProvidesAdapter extends ProvidesBinding<NetworkManagerInterface> implements Provider<NetworkManagerInterface> {
    private final NetworkManagerForCacheManagerModule module;
    private Binding<NetworkManagerRetrofit> networkManagerRetrofit;

    public ProvideNetworkManagerRetrofitProvidesAdapter(NetworkManagerForCacheManagerModule module) {
      super("com.dralatix.core.networking.NetworkManagerInterface", true, "com.dralatix.webservice.NetworkManagerForCacheManagerModule", "provideNetworkManagerRetrofit");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // NetworkManagerRetrofit has no generated adapter; Dagger binds it reflectively through its
      // @Inject constructor (Client, NetworkTrustedDomainManager, NetworkManagerLogLevel).
      networkManagerRetrofit = (Binding<NetworkManagerRetrofit>) linker.requestBinding("com.dralatix.core.networking.NetworkManagerRetrofit", NetworkManagerForCacheManagerModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(networkManagerRetrofit);
    }

    @Override public NetworkManagerInterface get() {
      return module.provideNetworkManagerRetrofit(networkManagerRetrofit.get());
    }
  }

  /**
   * A {@code Binding<NetworkManagerLogLevel>} that delegates to the {@code @Provides} method
   * {@link NetworkManagerForCacheManagerModule#provideLogLevel()}.
   */
  public static final class ProvideLogLevelProvidesAdapter extends ProvidesBinding<NetworkManagerLogLevel> implements Provider<NetworkManagerLogLevel> {
    private final NetworkManagerForCacheManagerModule module;

    public ProvideLogLevelProvidesAdapter(NetworkManagerForCacheManagerModule module) {
      super("com.dralatix.core.networking.NetworkManagerLogLevel", false, "com.dralatix.webservice.NetworkManagerForCacheManagerModule", "provideLogLevel");
      this.module = module;
      setLibrary(false);
    }

    @Override public NetworkManagerLogLevel get() {
      return module.provideLogLevel();
    }
  }
}
