/*
 * Registers DatabaseEncryptionDaggerModule with the Dagger 1 runtime: the classes it can inject,
 * its one included module, and a single binding for QMDatabaseEncryptionHelper. Dagger creates the
 * module with newModule and adds the binding in getBindings. The binding takes no dependencies, so
 * it needs no attach step, and its get simply forwards to the module's provider method.
 */
package com.dralatix.core.dagger.modules;

import com.dralatix.core.database.QMDatabaseEncryptionHelper;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manifest of {@code @}{@link com.dralatix.core.dagger.modules.DatabaseEncryptionDaggerModule}.
 */
public final class DatabaseEncryptionDaggerModule$$ModuleAdapter extends ModuleAdapter<DatabaseEncryptionDaggerModule> {
  /**
   * Member-injection keys, one per class in the annotation's injects attribute and in the same
   * order.
   */
  private static final String[] INJECTS = { "members/com.dralatix.core.database.QMDatabase", "members/com.dralatix.developer.DeveloperExportSnapContentsAsynTask", "members/com.dralatix.snap.QuickEventFileManager", "members/com.dralatix.core.database.QMDatabaseFileManager", "members/com.dralatix.core.database.QMDatabaseManagerImpl", "members/com.dralatix.core.database.QMDatabaseManagerImplForTest", "members/com.dralatix.core.database.QMDatabaseFileManager", };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] {
      MultiEventManagerModule.class,
  };

  public DatabaseEncryptionDaggerModule$$ModuleAdapter() {
    // complete is false, so dependencies of the injected classes that this module does not provide
    // may come from other modules in the graph.
    super(DatabaseEncryptionDaggerModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        false /*complete*/,
        false /*library*/);
  }

  @Override
  public DatabaseEncryptionDaggerModule newModule() {
    return new DatabaseEncryptionDaggerModule();
  }

  @Override
  public void getBindings(BindingsGroup map, DatabaseEncryptionDaggerModule module) {
    map.contributeProvidesBinding("com.dralatix.core.database.QMDatabaseEncryptionHelper", new ProvideEncryptionHelperProvidesAdapter(module));
  }

  /**
   * A {@code Provides}-annotated binding for {@code com.dralatix.core.database.QMDatabaseEncryptionHelper}.
   */
  public static final class ProvideEncryptionHelperProvidesAdapter extends ProvidesBinding<QMDatabaseEncryptionHelper>
      implements Provider<QMDatabaseEncryptionHelper> {
    private final DatabaseEncryptionDaggerModule module;

    public ProvideEncryptionHelperProvidesAdapter(DatabaseEncryptionDaggerModule module) {
      super("com.dralatix.core.database.QMDatabaseEncryptionHelper", false, "com.dralatix.core.dagger.modules.DatabaseEncryptionDaggerModule", "provideEncryptionHelper");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public QMDatabaseEncryptionHelper get() {
      // Each request goes through the module method, which returns
      // QMDatabaseEncryptionHelper.getInstance(), so callers get whatever that static accessor
      // returns.
      return module.provideEncryptionHelper();
    }
  }
}
