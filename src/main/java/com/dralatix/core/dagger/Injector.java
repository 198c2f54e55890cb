/*
 * Contract for objects that expose a Dagger ObjectGraph and inject dependencies into a given
 * object.
 */
package com.dralatix.core.dagger;

import dagger.ObjectGraph;

public interface Injector { 
    public abstract ObjectGraph getObjectGraph();
    public abstract void inject(Object activityOrService);
}
