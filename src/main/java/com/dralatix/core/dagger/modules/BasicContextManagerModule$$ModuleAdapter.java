package com.dralatix.core.dagger.modules;

import android.content.Context;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manifest of {@code @}{@link com.dralatix.core.dagger.modules.BasicContextManagerModule}.
 */
public final class BasicContextManagerModule$$ModuleAdapter extends ModuleAdapter<BasicContextManagerModule> {
  /**
   * Empty: the module only contributes the Context binding.
   */
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] { };

  public BasicContextManagerModule$$ModuleAdapter() {
    super(BasicContextManagerModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        true /*complete*/,
        true /*library*/);
  }

  // newModule() is not overridden: the module has no no-argument constructor, so a graph that
  // reaches it only through includes fails with "No no-args constructor"; pass an instance.

  @Override
  public void getBindings(BindingsGroup map, BasicContextManagerModule module) {
    map.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
  }

  /**
   * A {@code Provides}-annotated binding for {@code android.content.Context}.
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final BasicContextManagerModule module;

    public ProvideContextProvidesAdapter(BasicContextManagerModule module) {
      super("android.content.Context", false, "com.dralatix.core.dagger.modules.BasicContextManagerModule", "provideContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.provideContext();
    }
  }
}
