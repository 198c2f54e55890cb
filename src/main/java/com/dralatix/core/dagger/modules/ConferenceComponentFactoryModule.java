package com.dralatix.core.dagger.modules;

import com.dralatix.quickstart.configuration.QMComponentFactory;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Hands out the factory that builds an event's components by their names.
 */
@Module(
        library = true
)
public class ConferenceComponentFactoryModule {

    @Provides
    @Singleton
    QMComponentFactory provideComponentFactory() {
        return new QMComponentFactory();
    }
}
