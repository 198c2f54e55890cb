/*
 * Describes DatabaseManagerAndSwapIndicatorModule to the Dagger 1 runtime: the member-injection
 * keys, the included module that supplies QMDatabaseManager, and its flags. It adds no bindings of
 * its own, and newModule lets a graph create the module itself.
 */
package com.dralatix.core.dagger.modules;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @}{@link com.dralatix.core.dagger.modules.DatabaseManagerAndSwapIndicatorModule}.
 */
public final class DatabaseManagerAndSwapIndicatorModule$$ModuleAdapter extends ModuleAdapter<DatabaseManagerAndSwapIndicatorModule> {
  private static final String[] INJECTS = { "members/com.dralatix.core.data.DatabaseManagerAccessor", "members/com.dralatix.core.conference.update.eventReceiver.DataUpdateEventReceiverDBSwapListener", };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] {
      QMDatabaseManagerBaseModule.class,
  };

  /**
   * Because complete is false, other modules of the graph may supply missing bindings such as
   * Context.
   */
  public DatabaseManagerAndSwapIndicatorModule$$ModuleAdapter() {
    // No bindings of its own, so getBindings is not overridden.
    super(DatabaseManagerAndSwapIndicatorModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        false /*complete*/,
        false /*library*/);
  }

  @Override
  public DatabaseManagerAndSwapIndicatorModule newModule() {
    return new DatabaseManagerAndSwapIndicatorModule();
  }
}
