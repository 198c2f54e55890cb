/*
 * Dagger binding that creates SnapEventDownloadService instances and fills their multiEventManager
 * field.
 */
package com.dralatix.quickstart.service;

import com.dralatix.quickstart.configuration.QMMultiEventManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SnapEventDownloadService$$InjectAdapter extends Binding<SnapEventDownloadService> implements Provider<SnapEventDownloadService>, MembersInjector<SnapEventDownloadService> {
  private Binding<QMMultiEventManager> multiEventManager;

  public SnapEventDownloadService$$InjectAdapter() {
    // The false argument makes the binding non-singleton, so each get() builds a new service.
    super("com.dralatix.quickstart.service.SnapEventDownloadService", "members/com.dralatix.quickstart.service.SnapEventDownloadService", false, SnapEventDownloadService.class);
  }

  @Override
  public void attach(Linker linker) {
    // Resolves the QMMultiEventManager binding by key; it must run before get or injectMembers,
    // which dereference this field.
    multiEventManager = (Binding<QMMultiEventManager>) linker.requestBinding("com.dralatix.quickstart.configuration.QMMultiEventManager", SnapEventDownloadService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed only as a member-injection dependency, since construction takes no arguments.
    injectMembersBindings.add(multiEventManager);
  }

  @Override
  public SnapEventDownloadService get() {
    SnapEventDownloadService result = new SnapEventDownloadService();
    // Builds with the no-argument constructor, then assigns the injected field.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SnapEventDownloadService object) {
    object.multiEventManager = multiEventManager.get();
  }

}
