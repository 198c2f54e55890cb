package com.dralatix.core.dagger.modules;

import com.dralatix.core.tools.notification.Notifier;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Hands out the notifier that posts the app's system notifications (pushes, data update
 * progress). It keeps no per-caller state, so one instance serves the graph.
 */
@Module(
        library = true
)
public class NotifierBaseModule {

    @Provides
    @Singleton
    Notifier provideNotifier() {
        return new Notifier();
    }
}
