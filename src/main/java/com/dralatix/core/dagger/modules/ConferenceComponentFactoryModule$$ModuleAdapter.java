/*
 * The adapter works the same way as the other provides-only adapters. It has no injects, includes
 * or dependencies, and getBindings registers one binding for QMComponentFactory. That binding's
 * get delegates to provideComponentFactory. The binding is marked singleton, so a graph asks the
 * module once and reuses that factory for every later request.
 */
package com.dralatix.core.dagger.modules;

import com.dralatix.quickstart.configuration.QMComponentFactory;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manifest of {@code @}{@link com.dralatix.core.dagger.modules.ConferenceComponentFactoryModule}.
 */
public final class ConferenceComponentFactoryModule$$ModuleAdapter extends ModuleAdapter<ConferenceComponentFactoryModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] { };

  /**
   * complete is true because nothing outside this module is needed. library is true so graphs that
   * never request the factory still validate.
   */
  public ConferenceComponentFactoryModule$$ModuleAdapter() {
    super(ConferenceComponentFactoryModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        true /*complete*/,
        true /*library*/);
  }

  @Override
  public ConferenceComponentFactoryModule newModule() {
    // A graph creates the module with this when it is listed by class rather than passed as an
    // instance.
    return new ConferenceComponentFactoryModule();
  }

  @Override
  public void getBindings(BindingsGroup map, ConferenceComponentFactoryModule module) {
    // Injection sites find the binding through this fully qualified key, so a renamed or moved
    // QMComponentFactory class needs this string changed too.
    map.contributeProvidesBinding("com.dralatix.quickstart.configuration.QMComponentFactory", new ProvideComponentFactoryProvidesAdapter(module));
  }

  /**
   * A {@code Provides}-annotated binding for {@code com.dralatix.quickstart.configuration.QMComponentFactory}.
   */
  public static final class ProvideComponentFactoryProvidesAdapter extends ProvidesBinding<QMComponentFactory>
      implements Provider<QMComponentFactory> {
    private final ConferenceComponentFactoryModule module;

    public ProvideComponentFactoryProvidesAdapter(ConferenceComponentFactoryModule module) {
      // The true flag mirrors @Singleton.
      super("com.dralatix.quickstart.configuration.QMComponentFactory", true, "com.dralatix.core.dagger.modules.ConferenceComponentFactoryModule", "provideComponentFactory");
      this.module = module;
      // This matches the module's library flag, so an unused binding raises no error.
      setLibrary(true);
    }

    @Override
    public QMComponentFactory get() {
      // The adapter adds no logic of its own; what the factory contains is decided entirely by
      // provideComponentFactory.
      return module.provideComponentFactory();
    }
  }
}
