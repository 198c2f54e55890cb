package com.dralatix.qmactivity;

import com.dralatix.core.dagger.Injector;
import com.dralatix.quickstart.configuration.QMMultiEventManager;

import javax.inject.Inject;

/**
 * Gives a class that is not injected itself the multi-event manager of the injector's graph.
 * Listed in MultiEventManagerModule's injects.
 */
public class MultiEventManagerAccessor {

    @Inject
    QMMultiEventManager multiEventManager;

    public MultiEventManagerAccessor(Injector injector) {
        injector.inject(this);
    }

    public QMMultiEventManager getMultiEventManager() {
        return multiEventManager;
    }
}
