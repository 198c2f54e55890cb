/*
 * The adapter exposes BasicInjectorModule's one binding, Injector, which depends on a Context.
 * During linking, attach asks the linker for the Context binding, and getDependencies reports that
 * binding for validation. get then calls provideInjector with the resolved Context. get therefore
 * relies on attach having run, and the Context must come from another module in the graph, such as
 * BasicContextManagerModule.
 */
package com.dralatix.core.dagger.modules;

import android.content.Context;

import com.dralatix.core.dagger.Injector;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @}{@link com.dralatix.core.dagger.modules.BasicInjectorModule}.
 */
public final class BasicInjectorModule$$ModuleAdapter extends ModuleAdapter<BasicInjectorModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] { };

  public BasicInjectorModule$$ModuleAdapter() {
    // complete is false: the Context it needs comes from BasicContextManagerModule.
    super(BasicInjectorModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        false /*complete*/,
        true /*library*/);
  }

  @Override
  public BasicInjectorModule newModule() {
    // The no-argument constructor leaves the module's own injector null, so a module created here
    // always falls back to the application context as Injector.
    return new BasicInjectorModule();
  }

  @Override
  public void getBindings(BindingsGroup map, BasicInjectorModule module) {
    map.contributeProvidesBinding("com.dralatix.core.dagger.Injector", new ProvideInjectorProvidesAdapter(module));
  }

  /**
   * A {@code Provides}-annotated binding for {@code com.dralatix.core.dagger.Injector}.
   */
  public static final class ProvideInjectorProvidesAdapter extends ProvidesBinding<Injector>
      implements Provider<Injector> {
    private final BasicInjectorModule module;
    /**
     * This stays null until attach runs; get before that would throw a NullPointerException.
     */
    private Binding<Context> context;

    public ProvideInjectorProvidesAdapter(BasicInjectorModule module) {
      // The false flag means no caching: each request runs provideInjector again.
      super("com.dralatix.core.dagger.Injector", false, "com.dralatix.core.dagger.modules.BasicInjectorModule", "provideInjector");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // BasicInjectorModule.class names who needs the binding in link errors. The class loader is
      // used to load the requested type.
      context = (Binding<Context>) linker.requestBinding("android.content.Context", BasicInjectorModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Without this entry, the graph would not see the dependency on Context.
      getBindings.add(context);
    }

    @Override
    public Injector get() {
      // The result is either the injector given to the module's constructor or the application
      // context cast to Injector.
      return module.provideInjector(context.get());
    }
  }
}
