/*
 * Passes NotifierModule's members-injection keys and includes to a Dagger 1 graph and builds the
 * module through its no-argument constructor; it registers no provides bindings of its own.
 */
package com.dralatix.core.dagger.modules;

import dagger.internal.ModuleAdapter;

/**
 * Module adapter for {@link NotifierModule}: creates the module and describes its
 * injects and includes.
 */
public final class NotifierModule$$ModuleAdapter extends ModuleAdapter<NotifierModule> {
  /**
   * Members-injection keys for the three classes the graph may inject into.
   */
  private static final String[] INJECTS = { "members/com.dralatix.core.conference.update.eventReceiver.DataUpdateEventReceiverCroutonNotifier", "members/com.dralatix.push.GCMIntentService", "members/com.dralatix.conference.messaging.QMMessagingComponent", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { NotifierBaseModule.class, MultiEventManagerModule.class, };

  public NotifierModule$$ModuleAdapter() {
    super(NotifierModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, /*complete*/true, /*library*/false);
  }

  @Override public NotifierModule newModule() {
    return new NotifierModule();
  }
}
