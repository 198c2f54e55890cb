/*
 * Describes QMDatabaseManagerBaseModule to a Dagger object graph, binding QMDatabaseManager
 * through a provider that needs a Context. When the graph links, attach looks up the Context
 * binding. getDependencies then reports it so the graph can check it. Each get reads the Context
 * and calls provideDatabaseManager with it.
 */
package com.dralatix.core.dagger.modules;

import android.content.Context;

import com.dralatix.core.database.QMDatabaseManager;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @}{@link com.dralatix.core.dagger.modules.QMDatabaseManagerBaseModule}.
 */
public final class QMDatabaseManagerBaseModule$$ModuleAdapter extends ModuleAdapter<QMDatabaseManagerBaseModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] { };

  public QMDatabaseManagerBaseModule$$ModuleAdapter() {
    // complete is false: the Context comes from BasicContextManagerModule.
    super(QMDatabaseManagerBaseModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        false /*complete*/,
        true /*library*/);
  }

  @Override
  public QMDatabaseManagerBaseModule newModule() {
    return new QMDatabaseManagerBaseModule();
  }

  @Override
  public void getBindings(BindingsGroup map, QMDatabaseManagerBaseModule module) {
    // The one binding under the QMDatabaseManager key. Another module providing the same key
    // without overrides set would clash with it.
    map.contributeProvidesBinding("com.dralatix.core.database.QMDatabaseManager", new ProvideDatabaseManagerProvidesAdapter(module));
  }

  /**
   * A {@code Provides}-annotated binding for {@code com.dralatix.core.database.QMDatabaseManager}.
   */
  public static final class ProvideDatabaseManagerProvidesAdapter extends ProvidesBinding<QMDatabaseManager>
      implements Provider<QMDatabaseManager> {
    private final QMDatabaseManagerBaseModule module;
    /**
     * Null until attach runs, so get must not be called before the graph has linked this binding.
     */
    private Binding<Context> context;

    public ProvideDatabaseManagerProvidesAdapter(QMDatabaseManagerBaseModule module) {
      // Not a singleton binding: the manager itself is the process-wide instance.
      super("com.dralatix.core.database.QMDatabaseManager", false, "com.dralatix.core.dagger.modules.QMDatabaseManagerBaseModule", "provideDatabaseManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The module class is named as the one requiring the binding, so a missing Context is
      // reported against this module.
      context = (Binding<Context>) linker.requestBinding("android.content.Context", QMDatabaseManagerBaseModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override
    public QMDatabaseManager get() {
      // The graph keeps no copy of the result, so each call asks getInstance again with the
      // current Context.
      return module.provideDatabaseManager(context.get());
    }
  }
}
