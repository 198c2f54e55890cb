package com.dralatix.core.dagger.modules;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @}{@link com.dralatix.core.dagger.modules.AnalyticsDaggerModule}.
 */
public final class AnalyticsDaggerModule$$ModuleAdapter extends ModuleAdapter<AnalyticsDaggerModule> {
  /**
   * One "members/" key per class in the module's injects list.
   */
  private static final String[] INJECTS = { "members/com.dralatix.conference.analytics.QMAnalyticsHelperImpl", };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] { };

  public AnalyticsDaggerModule$$ModuleAdapter() {
    // No bindings of its own, so getBindings is not overridden.
    super(AnalyticsDaggerModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        false /*complete*/,
        false /*library*/);
  }

  @Override
  public AnalyticsDaggerModule newModule() {
    return new AnalyticsDaggerModule();
  }
}
