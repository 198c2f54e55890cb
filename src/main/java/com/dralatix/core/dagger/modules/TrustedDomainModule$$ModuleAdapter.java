/*
 * Gives a Dagger 1 graph TrustedDomainModule's injects keys, its single include and its flags, and
 * creates the module with the no-argument constructor; the module contributes no provides
 * bindings.
 */
package com.dralatix.core.dagger.modules;

import dagger.internal.ModuleAdapter;

/**
 * Module adapter for {@link TrustedDomainModule}: creates the module and describes its
 * injects and includes.
 */
public final class TrustedDomainModule$$ModuleAdapter extends ModuleAdapter<TrustedDomainModule> {
  /**
   * Members-injection keys for the web fragments, the HTTP post helper and the downloader class
   * listed in the module's injects.
   */
  private static final String[] INJECTS = { "members/com.dralatix.conference.events.view.details.EventDetailsDescriptionWebFragment", "members/com.dralatix.conference.infobooths.view.details.InfoBoothDetailsWebFragment", "members/com.dralatix.webservice.MyDefaultHttpPost", "members/com.dralatix.qmactivity.QMWebFragment", "members/com.dralatix.qmactivity.QMWebSectionFragment", "members/com.dralatix.utility.picasso.SecureOkHttpDownloader", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { TrustedDomainBaseModule.class, };

  public TrustedDomainModule$$ModuleAdapter() {
    super(TrustedDomainModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, /*complete*/true, /*library*/false);
  }

  @Override public TrustedDomainModule newModule() {
    return new TrustedDomainModule();
  }
}
