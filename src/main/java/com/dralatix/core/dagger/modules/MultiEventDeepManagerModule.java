package com.dralatix.core.dagger.modules;

import dagger.Module;

/**
 * Companion of MultiEventManagerModule for the upgrade accessor's graph. MultiEventManagerModule
 * already binds QMMultiEventManager and AppUpgrade builds itself (@Inject constructor), so this
 * module adds no binding; it must not bind QMMultiEventManager a second time.
 */
@Module(
        complete = false,
        library = true
)
public class MultiEventDeepManagerModule {
}
