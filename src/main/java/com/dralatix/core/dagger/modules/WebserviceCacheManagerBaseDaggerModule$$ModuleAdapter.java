/*
 * Describes WebserviceCacheManagerBaseDaggerModule to a Dagger object graph. It binds the
 * WebserviceCacheManagerInterface key to a provider that, once linked, takes
 * WebServiceCacheManagerImpl from the graph and hands it back through
 * provideWebserviceCacheManager. The module is incomplete because that implementation and what it
 * needs come from elsewhere in the graph. As a library, it may go unused without an error.
 */
package com.dralatix.core.dagger.modules;

import com.dralatix.webservice.WebServiceCacheManagerImpl;
import com.dralatix.webservice.WebserviceCacheManagerInterface;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @}{@link com.dralatix.core.dagger.modules.WebserviceCacheManagerBaseDaggerModule}.
 */
public final class WebserviceCacheManagerBaseDaggerModule$$ModuleAdapter extends ModuleAdapter<WebserviceCacheManagerBaseDaggerModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] { };

  public WebserviceCacheManagerBaseDaggerModule$$ModuleAdapter() {
    super(WebserviceCacheManagerBaseDaggerModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        false /*complete*/,
        true /*library*/);
  }

  @Override
  public WebserviceCacheManagerBaseDaggerModule newModule() {
    return new WebserviceCacheManagerBaseDaggerModule();
  }

  @Override
  public void getBindings(BindingsGroup map, WebserviceCacheManagerBaseDaggerModule module) {
    // Callers ask by the interface key, and this provider resolves that key to the
    // implementation's key in attach.
    map.contributeProvidesBinding("com.dralatix.webservice.WebserviceCacheManagerInterface", new ProvideWebserviceCacheManagerProvidesAdapter(module));
  }

  /**
   * A {@code Provides}-annotated binding for {@code com.dralatix.webservice.WebserviceCacheManagerInterface}.
   */
  public static final class ProvideWebserviceCacheManagerProvidesAdapter extends ProvidesBinding<WebserviceCacheManagerInterface>
      implements Provider<WebserviceCacheManagerInterface> {
    private final WebserviceCacheManagerBaseDaggerModule module;
    /**
     * Set in attach; a get before linking would find it null.
     */
    private Binding<WebServiceCacheManagerImpl> webServiceCacheManager;

    public ProvideWebserviceCacheManagerProvidesAdapter(WebserviceCacheManagerBaseDaggerModule module) {
      // The true flag mirrors @Singleton: one cache manager per graph.
      super("com.dralatix.webservice.WebserviceCacheManagerInterface", true, "com.dralatix.core.dagger.modules.WebserviceCacheManagerBaseDaggerModule", "provideWebserviceCacheManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // WebServiceCacheManagerImpl has no generated adapter; Dagger binds it reflectively through
      // its @Inject constructor.
      webServiceCacheManager = (Binding<WebServiceCacheManagerImpl>) linker.requestBinding("com.dralatix.webservice.WebServiceCacheManagerImpl", WebserviceCacheManagerBaseDaggerModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the implementation lets the graph's validation see it as a dependency of this
      // binding before any get.
      getBindings.add(webServiceCacheManager);
    }

    @Override
    public WebserviceCacheManagerInterface get() {
      // Because this binding is a singleton, the graph calls get once and keeps the result. Later
      // requests for the interface therefore share one implementation instance.
      return module.provideWebserviceCacheManager(webServiceCacheManager.get());
    }
  }
}
