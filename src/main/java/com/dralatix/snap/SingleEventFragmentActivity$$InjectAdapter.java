/*
 * Supplies SingleEventFragmentActivity instances and fills their injected fields through Dagger's
 * binding API. attach asks the linker for the QMMultiEventManager binding and for the members
 * binding of QMActionBarFragmentActivity. getDependencies reports both as members-injection
 * dependencies. get constructs an activity and hands it to injectMembers, which sets this class's
 * field and then lets the parent class inject its own fields. attach must run before get or
 * injectMembers, because until then both binding fields are null.
 */
package com.dralatix.snap;

import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMMultiEventManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SingleEventFragmentActivity$$InjectAdapter extends Binding<SingleEventFragmentActivity> implements Provider<SingleEventFragmentActivity>, MembersInjector<SingleEventFragmentActivity> {
  private Binding<QMMultiEventManager> multiEventManager;
  private Binding<QMActionBarFragmentActivity> supertype;

  public SingleEventFragmentActivity$$InjectAdapter() {
    // The two keys name the provided type and its members injector, and false marks the binding as
    // not a singleton.
    super(
      "com.dralatix.snap.SingleEventFragmentActivity", 
      "members/com.dralatix.snap.SingleEventFragmentActivity", 
      false, 
      SingleEventFragmentActivity.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    multiEventManager = (Binding<QMMultiEventManager>) linker.requestBinding("com.dralatix.quickstart.configuration.QMMultiEventManager", SingleEventFragmentActivity.class, getClass().getClassLoader());
    supertype = (Binding<QMActionBarFragmentActivity>) linker.requestBinding("members/com.dralatix.qmactivity.QMActionBarFragmentActivity", SingleEventFragmentActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(multiEventManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SingleEventFragmentActivity get() {
    SingleEventFragmentActivity result = new SingleEventFragmentActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SingleEventFragmentActivity object) {
    object.multiEventManager = multiEventManager.get();
    // The parent's members binding runs after the local field is set, so fields declared in
    // QMActionBarFragmentActivity are injected too.
    supertype.injectMembers(object);
  }

}
