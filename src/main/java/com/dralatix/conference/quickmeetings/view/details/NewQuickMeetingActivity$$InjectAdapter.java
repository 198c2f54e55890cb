/*
 * Lets Dagger's runtime linker create and fill NewQuickMeetingActivity objects. The linker calls
 * attach first to resolve the two bindings this adapter needs. After that, get builds an activity
 * and injectMembers fills its injected field, then passes the same object to the parent class's
 * members binding.
 */
package com.dralatix.conference.quickmeetings.view.details;

import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMMultiEventManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger injection binding for {@code NewQuickMeetingActivity}.
 */
public final class NewQuickMeetingActivity$$InjectAdapter extends Binding<NewQuickMeetingActivity>
    implements Provider<NewQuickMeetingActivity>, MembersInjector<NewQuickMeetingActivity> {

  private Binding<QMMultiEventManager> mQMMultiEventManager;

  private Binding<QMActionBarFragmentActivity> supertype;

  public NewQuickMeetingActivity$$InjectAdapter() {
    // The first key provides the activity and the second injects members into an existing one. The
    // false flag marks the binding as not a singleton, so each get builds a new instance.
    super("com.dralatix.conference.quickmeetings.view.details.NewQuickMeetingActivity", "members/com.dralatix.conference.quickmeetings.view.details.NewQuickMeetingActivity", false, NewQuickMeetingActivity.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void attach(Linker linker) {
    mQMMultiEventManager = (Binding<QMMultiEventManager>) linker.requestBinding("com.dralatix.quickstart.configuration.QMMultiEventManager", NewQuickMeetingActivity.class, getClass().getClassLoader());
    // This is the parent activity's members key, so the parent's own injected fields are filled
    // too. The last two flags let that binding have no injections and mark it as a library
    // binding.
    supertype = (Binding<QMActionBarFragmentActivity>) linker.requestBinding("members/com.dralatix.qmactivity.QMActionBarFragmentActivity", NewQuickMeetingActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings stays empty because get uses the no-argument constructor; both bindings count
    // only as members-injection dependencies.
    injectMembersBindings.add(mQMMultiEventManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public NewQuickMeetingActivity get() {
    NewQuickMeetingActivity result = new NewQuickMeetingActivity();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(NewQuickMeetingActivity object) {
    object.QMMultiEventmanager = mQMMultiEventManager.get();
    // This runs after this class's own field is set, and it relies on attach having already filled
    // both bindings.
    supertype.injectMembers(object);
  }

}
