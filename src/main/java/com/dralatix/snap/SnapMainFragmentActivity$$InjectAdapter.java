/*
 * Dagger binding adapter that builds SnapMainFragmentActivity instances and fills their injected
 * fields. The Linker calls attach, which looks up one binding per dependency by its string key,
 * and getDependencies reports those bindings. get constructs the activity and then calls
 * injectMembers, which sets the two fields and hands the inherited fields to the superclass
 * binding. attach must run before get or injectMembers, or the binding fields are still null.
 */
package com.dralatix.snap;

import com.dralatix.core.upgrade.AppUpgradeInfoAccessor;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMMultiEventManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SnapMainFragmentActivity$$InjectAdapter extends
        Binding<SnapMainFragmentActivity> implements Provider<SnapMainFragmentActivity>,
        MembersInjector<SnapMainFragmentActivity> {
    private Binding<QMMultiEventManager> multiEventManager;
    private Binding<AppUpgradeInfoAccessor> mAppUpgradeInfoAccessor;
    private Binding<QMActionBarFragmentActivity> supertype;

    public SnapMainFragmentActivity$$InjectAdapter() {
        // The first key is the provides key; the "members/" key names the members-injection
        // binding.
        super("com.dralatix.snap.SnapMainFragmentActivity",
                "members/com.dralatix.snap.SnapMainFragmentActivity", false,
                SnapMainFragmentActivity.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        multiEventManager = (Binding<QMMultiEventManager>) linker
                .requestBinding("com.dralatix.quickstart.configuration.QMMultiEventManager",
                        SnapMainFragmentActivity.class, getClass().getClassLoader());
        mAppUpgradeInfoAccessor = (Binding<AppUpgradeInfoAccessor>) linker
                .requestBinding("com.dralatix.core.upgrade.AppUpgradeInfoAccessor",
                        SnapMainFragmentActivity.class, getClass().getClassLoader());
        // The superclass members binding is requested under its "members/" key.
        supertype = (Binding<QMActionBarFragmentActivity>) linker
                .requestBinding("members/com.dralatix.qmactivity.QMActionBarFragmentActivity",
                        SnapMainFragmentActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three bindings are members-injection dependencies, so none are added to getBindings.
        injectMembersBindings.add(multiEventManager);
        injectMembersBindings.add(mAppUpgradeInfoAccessor);
        injectMembersBindings.add(supertype);
    }

    @Override
    public SnapMainFragmentActivity get() {
        SnapMainFragmentActivity result = new SnapMainFragmentActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SnapMainFragmentActivity object) {
        // Each field gets a fresh get() from its binding on every injection.
        object.multiEventManager = multiEventManager.get();
        object.mAppUpgradeInfoAccessor = mAppUpgradeInfoAccessor.get();
        // The superclass fields are filled after this class's own fields.
        supertype.injectMembers(object);
    }
}
