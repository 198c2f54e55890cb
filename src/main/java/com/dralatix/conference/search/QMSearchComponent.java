/*
 * Registers search as one component of the quick-start configuration. It declares the components
 * search relies on, builds the intent that opens the universal search screen, and decides whether
 * a named component may be searched by the current user. The setup, teardown and both refresh
 * hooks are empty. Detail and main-fragment requests log a warning and return null, so callers
 * must open search through getMainViewIntent.
 */
package com.dralatix.conference.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.documents.QMDocumentsComponent;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.exhibitors.QMExhibitorsComponent;
import com.dralatix.conference.search.view.UniversalSearchActivity;
import com.dralatix.conference.speakers.QMSpeakersComponent;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * @category namespace
 */
public class QMSearchComponent extends QMComponentBase{

	/**
	 * @category constructor
	 */
	public QMSearchComponent(Context context, QMQuickEvent qmQuickEvent,
			Injector injector) {
		super(context, qmQuickEvent, injector);
	}

	/**
	 * @category name
	 */
	public static String getComponentName() {
		return "Search";
	}

	@Override
	public void setup(Context context) {

	}
	
	@Override
	public void onPostSetup(Context context) {
		super.onPostSetup(context);
	}

	@Override
	public void tearDown() {
		
	}

	@Override
	protected Set<String> getDependentComponentNames() {
		// The set holds five component names: attendees, documents, events, exhibitors and
		// speakers. Because it is a HashSet, callers get no fixed order from it.
		Set<String> setOfDependentComponents = new HashSet<String>();
		setOfDependentComponents.add(QMAttendeesComponent.getComponentName());
		setOfDependentComponents.add(QMDocumentsComponent.getComponentName());
		setOfDependentComponents.add(QMEventsComponent.getComponentName());
		setOfDependentComponents.add(QMExhibitorsComponent.getComponentName());
		setOfDependentComponents.add(QMSpeakersComponent.getComponentName());
		return setOfDependentComponents;
	}

   @Override
    public void refresh() {
	   
    }

   @Override
    public void refresh(QMCallback callback) {
	   
    }

   @Override
   public Intent getDetailIntent(Context context, QMObject qmObject) {
		// Search has no detail screen of its own, so callers get null plus a warning.
		QL.with(getQMQuickEvent().getQMContext(), this).w("Detail Intent for Search is currently unsupported. ");
		return null;
	}

	@Override
	public QMFragment getDetailFragment(Context context, QMObject qmObject) {
		QL.with(getQMQuickEvent().getQMContext(), this).w("Detail fragment for Search is currently unsupported. ");
		return null;
	}

	@Override
	public Intent getSearchIntent(Context context) {
		// Returns null, so there is no separate search entry point beyond the main view.
		return null;
	}
	
	@Override
	public Intent getMainViewIntent(Context context) {
		Intent intent = new Intent(context,  UniversalSearchActivity.class);
		// The receiving activity reads these two string-keyed extras to find its component and
		// app, so any change to the key names must be matched there.
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
		return intent;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		QL.with(getQMQuickEvent().getQMContext(), this).w("Main fragment for Search is currently unsupported. Please use getMainViewintent() instead");
		return null;
	}
	
	/**
	 * Returns false when no component is registered under compName. Otherwise it returns true if
	 * the component needs no login, or if a user is logged in; the login check runs only when
	 * login is required. For example, a login-only attendees component with nobody signed in
	 * yields false.
	 */
	public boolean isComponentSearchable(String compName) {
		QMComponent comp = getQMQuickEvent().getQMComponentsByName().get(compName);
		return comp != null && (!comp.isLoginRequired() || getQMQuickEvent().getQMUserManager().getUserLoggedIn());
	}

}
