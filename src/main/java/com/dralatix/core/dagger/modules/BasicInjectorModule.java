package com.dralatix.core.dagger.modules;

import android.content.Context;

import com.dralatix.core.dagger.Injector;

import dagger.Module;
import dagger.Provides;

/**
 * Hands out the Injector of the graph: the one given to the constructor, else the application
 * (which builds the application graph and is an Injector).
 */
@Module(
        complete = false,
        library = true
)
public class BasicInjectorModule {

    private final Injector mInjector;

    public BasicInjectorModule() {
        this(null);
    }

    public BasicInjectorModule(Injector injector) {
        this.mInjector = injector;
    }

    @Provides
    Injector provideInjector(Context context) {
        if (mInjector != null) {
            return mInjector;
        }
        return (Injector) context.getApplicationContext();
    }
}
