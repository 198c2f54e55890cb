/*
 * Describes MultiEventDeepManagerModule to a Dagger object graph. It contributes no binding,
 * includes no module and lists no injects, so all the graph learns is that the module is
 * incomplete and a library.
 */
package com.dralatix.core.dagger.modules;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @}{@link com.dralatix.core.dagger.modules.MultiEventDeepManagerModule}.
 */
public final class MultiEventDeepManagerModule$$ModuleAdapter extends ModuleAdapter<MultiEventDeepManagerModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] { };

  public MultiEventDeepManagerModule$$ModuleAdapter() {
    // No bindings, so getBindings is not overridden.
    super(MultiEventDeepManagerModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        false /*complete*/,
        true /*library*/);
  }

  @Override
  public MultiEventDeepManagerModule newModule() {
    // A fresh module on each call; the module has a no-argument constructor and holds no state.
    return new MultiEventDeepManagerModule();
  }
}
