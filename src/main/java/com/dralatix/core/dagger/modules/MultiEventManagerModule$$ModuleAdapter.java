/*
 * Registers MultiEventManagerModule with the Dagger 1 runtime: sixteen member-injection targets,
 * no included modules, and one binding for QMMultiEventManager. Dagger builds the module through
 * newModule, collects the binding in getBindings and serves requests by calling get, which
 * forwards to the module's provider method. The binding has no attach or getDependencies override
 * because the provider method takes no arguments.
 */
package com.dralatix.core.dagger.modules;

import com.dralatix.quickstart.configuration.QMMultiEventManager;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manifest of {@code @}{@link com.dralatix.core.dagger.modules.MultiEventManagerModule}.
 */
public final class MultiEventManagerModule$$ModuleAdapter extends ModuleAdapter<MultiEventManagerModule> {
  /**
   * A class must appear among these keys for Dagger to inject its fields through this module, so
   * adding a target means adding it to the annotation's injects list too.
   */
  private static final String[] INJECTS = { "members/com.dralatix.conference.start.AppStartupFlowActivity", "members/com.dralatix.conference.logon.view.LoginActivity", "members/com.dralatix.conference.start.MainDrawerActivity", "members/com.dralatix.conference.start.MainEventActivity", "members/com.dralatix.qmactivity.MultiEventManagerAccessor", "members/com.dralatix.conference.quickmeetings.view.details.NewQuickMeetingActivity", "members/com.dralatix.core.conference.container.QMContainerComponent", "members/com.dralatix.core.tools.log.QMContextLogBuilder", "members/com.dralatix.conference.interactivemaps.QMInteractiveMapsComponent", "members/com.dralatix.conference.pushmessaging.QMPushMessagingComponent", "members/com.dralatix.conference.core.user.QMUserManagerCore", "members/com.dralatix.receiver.ScreenReceiver", "members/com.dralatix.snap.SingleEventFragmentActivity", "members/com.dralatix.quickstart.service.SnapEventDownloadService", "members/com.dralatix.conference.SplashSnapEventLoadingActivity", "members/com.dralatix.conference.surveys.service.SurveyCallbackReceiver", };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] {
  };

  public MultiEventManagerModule$$ModuleAdapter() {
    // complete is true with nothing included, so on its own this module offers only the
    // QMMultiEventManager binding.
    super(MultiEventManagerModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES,
        true /*complete*/,
        false /*library*/);
  }

  @Override
  public MultiEventManagerModule newModule() {
    return new MultiEventManagerModule();
  }

  @Override
  public void getBindings(BindingsGroup map, MultiEventManagerModule module) {
    map.contributeProvidesBinding("com.dralatix.quickstart.configuration.QMMultiEventManager", new ProvideMultiEventManagerProvidesAdapter(module));
  }

  /**
   * A {@code Provides}-annotated binding for {@code com.dralatix.quickstart.configuration.QMMultiEventManager}.
   */
  public static final class ProvideMultiEventManagerProvidesAdapter extends ProvidesBinding<QMMultiEventManager>
      implements Provider<QMMultiEventManager> {
    private final MultiEventManagerModule module;

    public ProvideMultiEventManagerProvidesAdapter(MultiEventManagerModule module) {
      super("com.dralatix.quickstart.configuration.QMMultiEventManager", false, "com.dralatix.core.dagger.modules.MultiEventManagerModule", "provideMultiEventManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public QMMultiEventManager get() {
      // The false passed to the super constructor marks this binding as not singleton, so each
      // request calls the module method afresh, and whether callers share one manager depends on
      // QMMultiEventManagerImpl.getInstance.
      return module.provideMultiEventManager();
    }
  }
}
