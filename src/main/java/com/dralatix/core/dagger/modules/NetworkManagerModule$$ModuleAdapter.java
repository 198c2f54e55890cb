/*
 * Turns NetworkManagerModule's annotations and @Provides methods into runtime bindings for a
 * Dagger 1 object graph. The constructor passes the graph the members-injection keys, the include
 * list and the flags. newModule builds the module when another module reaches it through includes.
 * getBindings registers one ProvidesBinding per provided type. A binding class with a dependency
 * resolves it in attach, reports it in getDependencies and reads it in get, so the linker must
 * call attach before any get.
 */
package com.dralatix.core.dagger.modules;

import android.content.Context;

import com.dralatix.core.networking.NetworkManagerCachingRetrofit;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.NetworkManagerLogLevel;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import retrofit.client.Client;

/**
 * Module adapter for {@link NetworkManagerModule}: creates the module and contributes
 * its provides bindings.
 */
public final class NetworkManagerModule$$ModuleAdapter extends ModuleAdapter<NetworkManagerModule> {
  /**
   * The members/ prefix marks keys that let the graph inject fields into existing instances of
   * these helper classes; the list matches the module's injects attribute.
   */
  private static final String[] INJECTS = { "members/com.dralatix.conference.contactexchange.service.ContactExchangeNetworkHelperImpl", "members/com.dralatix.core.conference.container.service.ContainerNetworkHelperImpl", "members/com.dralatix.core.conference.update.service.DataUpdateNetworkHelperImpl", "members/com.dralatix.conference.exhibitorfiles.service.ExhibitorFilesNetworkHelperImpl", "members/com.dralatix.core.tools.download.FileDownloadNetworkHelperImpl", "members/com.dralatix.conference.gallery.service.GalleryNetworkHelperImpl", "members/com.dralatix.conference.gamification.service.GamificationNetworkHelperImpl", "members/com.dralatix.conference.leadgeneration.service.LeadGenerationNetworkHelperImpl", "members/com.dralatix.conference.likeminded.service.LikeMindedNetworkHelperImpl", "members/com.dralatix.quickstart.configuration.LocaleNetworkHelperImpl", "members/com.dralatix.conference.logon.service.LogonNetworkHelperImpl", "members/com.dralatix.conference.messaging.service.MessagingNetworkHelperImpl", "members/com.dralatix.conference.myschedule.service.MyScheduleNetworkHelperImpl", "members/com.dralatix.conference.pushmessaging.service.PushRegisterNetworkHelperImpl", "members/com.dralatix.conference.quickmeetings.service.QuickMeetingsNetworkHelperImpl", "members/com.dralatix.core.tools.qplog.RPCLogNetworkHelperImpl", "members/com.dralatix.conference.sessioncheckin.service.SessionCheckInNetworkHelperImpl", "members/com.dralatix.conference.sessionqa.service.SessionQANetworkHelperImpl", "members/com.dralatix.conference.surveys.service.SurveysNetworkHelperImpl", "members/com.dralatix.conference.speakouts.service.SpeakOutsNetworkHelperImpl", "members/com.dralatix.conference.settings.service.SettingsNetworkHelperImpl", "members/com.dralatix.conference.webview.service.WebNetworkHelperImpl", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * Bindings from these two modules are loaded into the same graph as this module's own bindings.
   */
  private static final Class<?>[] INCLUDES = { TrustedDomainBaseModule.class, WebserviceCacheManagerBaseDaggerModule.class, };

  public NetworkManagerModule$$ModuleAdapter() {
    // Overrides is false, so if this module and another non-overriding module bind the same key,
    // graph construction fails; complete true and library false match the annotation's defaults.
    super(NetworkManagerModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, /*complete*/true, /*library*/false);
  }

  /**
   * Used when the module is loaded through another module's includes rather than passed in as an
   * instance, so the no-argument constructor is the one called.
   */
  @Override public NetworkManagerModule newModule() {
    return new NetworkManagerModule();
  }

  /**
   * Registers three bindings, each keyed by a fully qualified type name; dependents find them only
   * by requesting that exact string.
   */
  @Override public void getBindings(BindingsGroup map, NetworkManagerModule module) {
    map.contributeProvidesBinding("retrofit.client.Client", new ProvideClientInterfaceProvidesAdapter(module));
    map.contributeProvidesBinding("com.dralatix.core.networking.NetworkManagerInterface", new ProvideNetworkManagerCachingRetrofitProvidesAdapter(module));
    map.contributeProvidesBinding("com.dralatix.core.networking.NetworkManagerLogLevel", new ProvideLogLevelProvidesAdapter(module));
  }

  /**
   * A {@code Binding<NetworkManagerLogLevel>} that delegates to the {@code @Provides} method
   * {@link NetworkManagerModule#provideLogLevel()}.
   */
  public static final class ProvideLogLevelProvidesAdapter extends ProvidesBinding<NetworkManagerLogLevel> implements Provider<NetworkManagerLogLevel> {
    private final NetworkManagerModule module;

    public ProvideLogLevelProvidesAdapter(NetworkManagerModule module) {
      // The false flag leaves the binding unscoped, so each request calls provideLogLevel again
      // and gets a new object; the module and method names identify the binding in error messages.
      super("com.dralatix.core.networking.NetworkManagerLogLevel", false, "com.dralatix.core.dagger.modules.NetworkManagerModule", "provideLogLevel");
      this.module = module;
      setLibrary(false);
    }

    @Override public NetworkManagerLogLevel get() {
      // No attach override is needed because provideLogLevel takes no arguments.
      return module.provideLogLevel();
    }
  }

  /**
   * A {@code Binding<NetworkManagerInterface>} that delegates to the {@code @Provides} method
   * {@link NetworkManagerModule#provideNetworkManagerCachingRetrofit(NetworkManagerCachingRetrofit)}.
   */
  public static final class ProvideNetworkManagerCachingRetrofitProvidesAdapter extends ProvidesBinding<NetworkManagerInterface> implements Provider<NetworkManagerInterface> {
    private final NetworkManagerModule module;
    /**
     * Stays null until attach runs, and get dereferences it, so get must not be called before
     * linking.
     */
    private Binding<NetworkManagerCachingRetrofit> networkManagerCachingRetrofit;

    public ProvideNetworkManagerCachingRetrofitProvidesAdapter(NetworkManagerModule module) {
      // The true flag marks the binding as singleton, matching @Singleton on the provides method,
      // so the graph reuses the first NetworkManagerInterface it obtains.
      super("com.dralatix.core.networking.NetworkManagerInterface", true, "com.dralatix.core.dagger.modules.NetworkManagerModule", "provideNetworkManagerCachingRetrofit");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // Looks up the concrete class's binding by its name; NetworkManagerModule is given as the
      // requiring party for error reports, and this class's loader resolves the type.
      networkManagerCachingRetrofit = (Binding<NetworkManagerCachingRetrofit>) linker.requestBinding("com.dralatix.core.networking.NetworkManagerCachingRetrofit", NetworkManagerModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the dependency lets graph validation and linking reach the
      // NetworkManagerCachingRetrofit binding.
      getBindings.add(networkManagerCachingRetrofit);
    }

    @Override public NetworkManagerInterface get() {
      // Gets the concrete instance first, then lets the module expose it under the interface key.
      return module.provideNetworkManagerCachingRetrofit(networkManagerCachingRetrofit.get());
    }
  }

  /**
   * A {@code Binding<Client>} that delegates to the {@code @Provides} method
   * {@link NetworkManagerModule#provideClientInterface(Context)}.
   */
  public static final class ProvideClientInterfaceProvidesAdapter extends ProvidesBinding<Client> implements Provider<Client> {
    private final NetworkManagerModule module;
    /**
     * Filled by attach. This adapter registers no Context binding, so the key must resolve from
     * elsewhere in the graph.
     */
    private Binding<Context> context;

    public ProvideClientInterfaceProvidesAdapter(NetworkManagerModule module) {
      // Unscoped like the log-level binding, so every request for Client runs
      // provideClientInterface and builds a new OkHttp client.
      super("retrofit.client.Client", false, "com.dralatix.core.dagger.modules.NetworkManagerModule", "provideClientInterface");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", NetworkManagerModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Lists Context as this binding's only dependency for graph validation and linking.
      getBindings.add(context);
    }

    @Override public Client get() {
      return module.provideClientInterface(context.get());
    }
  }
}
