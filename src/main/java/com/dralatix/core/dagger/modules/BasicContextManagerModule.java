package com.dralatix.core.dagger.modules;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

/**
 * Root of the graphs: hands out the Context the graph was built with. It has no no-argument
 * constructor, so every graph that needs it must be given an instance (the application, or the
 * context of a stand-alone graph such as the webservice cache's).
 */
@Module(
        library = true
)
public class BasicContextManagerModule {

    private final Context mContext;

    public BasicContextManagerModule(Context context) {
        this.mContext = context;
    }

    @Provides
    Context provideContext() {
        return mContext;
    }
}
