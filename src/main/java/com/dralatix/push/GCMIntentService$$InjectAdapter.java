/*
 * Fills the two injected fields of GCMIntentService through Dagger's binding graph. attach looks
 * up each binding by key from the linker, and getDependencies reports them as members-injection
 * dependencies. injectMembers reads a value from each binding and then hands the object to the
 * superclass's members binding. get builds a new service and injects it. attach must run before
 * get or injectMembers, because the binding fields stay null until then.
 */
package com.dralatix.push;

import com.google.android.gcm.GCMBaseIntentService;
import com.dralatix.core.tools.notification.Notifier;
import com.dralatix.quickstart.configuration.QMMultiEventManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class definition to inject dependencies into the GCMIntentService.
 */
public final class GCMIntentService$$InjectAdapter extends Binding<GCMIntentService> implements Provider<GCMIntentService>, MembersInjector<GCMIntentService> {
    private Binding<QMMultiEventManager> multiEventManager;

    private Binding<Notifier> mNotifier;
    private Binding<GCMBaseIntentService> supertype;

    public GCMIntentService$$InjectAdapter() {
        // The first key is the provider key and the second is the members key; false marks the
        // binding as not a singleton, so each get call constructs a new service.
        super("com.dralatix.push.GCMIntentService", "members/com.dralatix.push.GCMIntentService", false, GCMIntentService.class);
    }

    @Override
    public void attach(Linker linker) {
        multiEventManager = (Binding<QMMultiEventManager>) linker.requestBinding("com.dralatix.quickstart.configuration.QMMultiEventManager", GCMIntentService.class, getClass().getClassLoader());
        mNotifier = (Binding<Notifier>) linker.requestBinding("com.dralatix.core.tools.notification.Notifier", GCMIntentService.class, getClass().getClassLoader());
        // The members/ key asks for the superclass's members injector rather than a provider, so
        // fields declared on GCMBaseIntentService are also filled.
        supertype = (Binding<GCMBaseIntentService>) linker.requestBinding("members/com.google.android.gcm.GCMBaseIntentService", GCMIntentService.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three go into the members set because the no-argument constructor needs nothing, so
        // only injectMembers depends on these bindings.
        injectMembersBindings.add(multiEventManager);
        injectMembersBindings.add(mNotifier);
        injectMembersBindings.add(supertype);
    }

    @Override
    public GCMIntentService get() {
        GCMIntentService result = new GCMIntentService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(GCMIntentService object) {
        object.multiEventManager = multiEventManager.get();

        object.mNotifier = mNotifier.get();

        // The service's own fields are assigned first, and then the superclass's members are
        // injected.
        supertype.injectMembers(object);
    }
}
