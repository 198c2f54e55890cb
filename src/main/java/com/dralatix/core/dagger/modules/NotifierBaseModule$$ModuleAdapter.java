/*
 * Describes NotifierBaseModule to a Dagger object graph. newModule builds the module, getBindings
 * registers one provider under the Notifier key, and that provider calls provideNotifier. The
 * module is complete and a library, so the graph needs no other module to satisfy it and raises no
 * error when nobody asks for a Notifier.
 */
package com.dralatix.core.dagger.modules;

import com.dralatix.core.tools.notification.Notifier;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manifest of {@code @}{@link com.dralatix.core.dagger.modules.NotifierBaseModule}.
 */
public final class NotifierBaseModule$$ModuleAdapter extends ModuleAdapter<NotifierBaseModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] { };

  public NotifierBaseModule$$ModuleAdapter() {
    super(NotifierBaseModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        true /*complete*/,
        true /*library*/);
  }

  @Override
  public NotifierBaseModule newModule() {
    return new NotifierBaseModule();
  }

  @Override
  public void getBindings(BindingsGroup map, NotifierBaseModule module) {
    // The key is the type's full name and must equal the key an injection point asks for, or the
    // Notifier is not found.
    map.contributeProvidesBinding("com.dralatix.core.tools.notification.Notifier", new ProvideNotifierProvidesAdapter(module));
  }

  /**
   * A {@code Provides}-annotated binding for {@code com.dralatix.core.tools.notification.Notifier}.
   */
  public static final class ProvideNotifierProvidesAdapter extends ProvidesBinding<Notifier>
      implements Provider<Notifier> {
    private final NotifierBaseModule module;

    public ProvideNotifierProvidesAdapter(NotifierBaseModule module) {
      // The true flag mirrors @Singleton.
      super("com.dralatix.core.tools.notification.Notifier", true, "com.dralatix.core.dagger.modules.NotifierBaseModule", "provideNotifier");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Notifier get() {
      // With no dependencies, neither attach nor getDependencies is overridden, and get can call
      // the module at once.
      return module.provideNotifier();
    }
  }
}
