/*
 * Dagger binding that builds and injects LoginActivity. `attach` asks the Linker for the
 * QMMultiEventManager binding and for the members binding of the QMActionBarFragmentActivity
 * supertype. `get` and `injectMembers` then use those two bindings, so `attach` must run first or
 * both fields are still null. `get` creates the activity with its no-argument constructor and
 * hands it to `injectMembers`, which fills `multiEventManager` and then lets the supertype binding
 * inject the inherited members.
 */
package com.dralatix.conference.logon.view;

import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMMultiEventManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a type that can be injected by Dagger.
 */
 public final class LoginActivity$$InjectAdapter extends Binding<LoginActivity> implements Provider<LoginActivity>, MembersInjector<LoginActivity> {
	private Binding<QMMultiEventManager> multiEventManager;
	private Binding<QMActionBarFragmentActivity> supertype;
	public LoginActivity$$InjectAdapter() {
		// The first key is the provider key and the second, prefixed with "members/", is the
		// members-injection key; LoginActivity.class is passed as the object requiring the
		// binding.
		super("com.dralatix.conference.logon.view.LoginActivity", "members/com.dralatix.conference.logon.view.LoginActivity", false, LoginActivity.class);
	}
	 @Override
	public void attach(Linker linker) {
		multiEventManager = (Binding<QMMultiEventManager>)linker.requestBinding("com.dralatix.quickstart.configuration.QMMultiEventManager", LoginActivity.class, getClass().getClassLoader());
		// The "members/" key asks only for the supertype's field injections, not for a way to
		// construct QMActionBarFragmentActivity.
		supertype = (Binding<QMActionBarFragmentActivity>)linker.requestBinding("members/com.dralatix.qmactivity.QMActionBarFragmentActivity", LoginActivity.class, getClass().getClassLoader(), false, true);
	}

	 @Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Both bindings go into the members set and none into the get set, because construction
		// needs no injected constructor arguments.
		injectMembersBindings.add(multiEventManager);
		injectMembersBindings.add(supertype);
	}

	 @Override
	public LoginActivity get() {
		LoginActivity result = new LoginActivity();
		injectMembers(result);
		return result;
	}

	 @Override
	public void injectMembers(LoginActivity object) {
		object.multiEventManager = multiEventManager.get();
		// The subclass field is set first, then the inherited members are injected.
		supertype.injectMembers(object);
	}

}
