/*
 * Registers DatabaseOnlyDaggerModule with the Dagger 1 runtime. Having no provider methods, it
 * adds no bindings; it only declares four member-injection targets and marks itself complete while
 * including QMDatabaseManagerBaseModule.
 */
package com.dralatix.core.dagger.modules;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @}{@link com.dralatix.core.dagger.modules.DatabaseOnlyDaggerModule}.
 */
public final class DatabaseOnlyDaggerModule$$ModuleAdapter extends ModuleAdapter<DatabaseOnlyDaggerModule> {
  private static final String[] INJECTS = { "members/com.dralatix.conference.languages.AvailableLanguagesFragmentActivity", "members/com.dralatix.conference.languages.AvailableLanguagesListFragment", "members/com.dralatix.core.conference.update.eventReceiver.DataUpdateEventReceiverDBSwapListener", "members/com.dralatix.core.data.DatabaseManagerAccessor", };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] {
      QMDatabaseManagerBaseModule.class,
  };

  public DatabaseOnlyDaggerModule$$ModuleAdapter() {
    super(DatabaseOnlyDaggerModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        true /*complete*/,
        false /*library*/);
  }

  @Override
  public DatabaseOnlyDaggerModule newModule() {
    return new DatabaseOnlyDaggerModule();
  }
}
