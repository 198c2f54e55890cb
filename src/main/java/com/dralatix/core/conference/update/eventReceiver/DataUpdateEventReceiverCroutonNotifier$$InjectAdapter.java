/*
 * Wires dependencies into DataUpdateEventReceiverCroutonNotifier for Dagger. attach asks the
 * Linker for the Notifier binding and for the members binding of DataUpdateEventBusReceiverBase,
 * and getDependencies reports both as members-injection dependencies. injectMembers sets the
 * subclass field and then lets the base-class binding fill its own fields. attach must run before
 * injectMembers, because both binding fields stay null until then.
 */
package com.dralatix.core.conference.update.eventReceiver;

import com.dralatix.core.tools.notification.Notifier;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DataUpdateEventReceiverCroutonNotifier$$InjectAdapter extends Binding<DataUpdateEventReceiverCroutonNotifier> implements MembersInjector<DataUpdateEventReceiverCroutonNotifier> {
  private Binding<Notifier> mNotifier;
  private Binding<DataUpdateEventBusReceiverBase> supertype;

  public DataUpdateEventReceiverCroutonNotifier$$InjectAdapter() {
    // With a null provide key and only a "members/" key, this binding injects fields into an
    // existing instance and never constructs one; false means it is not a singleton.
    super(null, "members/com.dralatix.core.conference.update.eventReceiver.DataUpdateEventReceiverCroutonNotifier", false, DataUpdateEventReceiverCroutonNotifier.class);
  }
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mNotifier = (Binding<Notifier>) linker.requestBinding("com.dralatix.core.tools.notification.Notifier", DataUpdateEventReceiverCroutonNotifier.class, getClass().getClassLoader());
    // The base-class request is a members-only key; the extra flags tell the Linker this binding
    // need not have injectable members of its own.
    supertype = (Binding<DataUpdateEventBusReceiverBase>) linker.requestBinding("members/com.dralatix.core.conference.update.eventReceiver.DataUpdateEventBusReceiverBase", DataUpdateEventReceiverCroutonNotifier.class, getClass().getClassLoader(), false, true);
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mNotifier);
    injectMembersBindings.add(supertype);
  }
  @Override
  public void injectMembers(DataUpdateEventReceiverCroutonNotifier object) {
    object.mNotifier = mNotifier.get();
    // Own field first, then the superclass's fields, so the whole hierarchy is filled by one call.
    supertype.injectMembers(object);
  }
}
