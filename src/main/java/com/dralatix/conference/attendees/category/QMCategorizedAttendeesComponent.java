/*
 * Adds category browsing to the attendees component. setup builds an attendee category DAO.
 * onPostSetup wraps that DAO in a QMCategorizedComponentHelper, so setup must run first. The main
 * view, fragment, search and row-click methods then hand the parent's plain attendee results to
 * that helper to adjust. The two flag overrides at the bottom are read once in setup and decide
 * how the DAO treats empty and nested categories.
 */
package com.dralatix.conference.attendees.category;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.category.dao.AttendeeCategoryDAOImpl;
import com.dralatix.conference.attendees.category.view.search.CategorizedAttendeeSearchActivity;
import com.dralatix.conference.categories.QMCategorizedComponentHelper;
import com.dralatix.conference.categories.QMCategoryListProvider;
import com.dralatix.core.dagger.Injector;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmactivity.nestedLists.QMNestedListProvider;
import com.dralatix.quickstart.configuration.QMQuickEvent;

public class QMCategorizedAttendeesComponent extends QMAttendeesComponent implements QMNestedListProvider<QMCursorBaseAdapter2, Cursor> {
	
	/**
	 * Null until setup runs. onPostSetup passes it to the helper, so the order setup, then
	 * onPostSetup, must hold.
	 */
	protected AttendeeCategoryDAOImpl mCategoryDAO;
	
	/**
	 * Holds a QMCategorizedComponentHelper only after onPostSetup. getMainViewIntent,
	 * getMainFragment, getSearchIntent and getOnListItemClickedIntent dereference it, so calling
	 * them earlier throws NullPointerException.
	 */
	protected QMCategoryListProvider categorizedComponentHelper;
	
	public QMCategorizedAttendeesComponent(Context context, QMQuickEvent qpSnapEvent, Injector injector) {
		super(context, qpSnapEvent, injector);
		
	}
	
	@Override
	public void setup(Context context) {
		super.setup(context);
		// Both flags come from the overrides below, so this component hides empty categories and
		// does not nest them. A subclass changes this by overriding those methods, not by editing
		// this call.
		mCategoryDAO = new AttendeeCategoryDAOImpl(getQMQuickEvent().getQMContext(), 
				getQMQuickEvent().getQMEventLocaleManager(),
				getDatabaseManager(),
				shouldHideEmptyCategories(),
				shouldUseNestedCategories());
		
	}
	
	@Override
	public void onPostSetup(Context context) {
		super.onPostSetup(context);
		QMQuickEvent qmQuickEvent = getQMQuickEvent();
		// super.getTitle() takes the parent's title and skips any getTitle override a subclass
		// might add.
		categorizedComponentHelper = new QMCategorizedComponentHelper(
				getComponentId(), 
				qmQuickEvent.getAppId(),
				getLocaler(), 
				getField("useCategories"),
				mCategoryDAO, 
				qmQuickEvent.getStyleSheet(),
				getQPAttendeeDAO(),
				super.getTitle());
	}
	
	@Override
	public Intent getMainViewIntent(Context context) {
		
		// The parent builds the plain attendee intent first, and the helper then adjusts it.
		return categorizedComponentHelper.prepareMainViewIntent(super.getMainViewIntent(context));
	}
	
	@Override
	public QMFragment getMainFragment(Bundle args){
		return categorizedComponentHelper.prepareMainFragment(args, super.getMainFragment(args));
	}

	@Override
	public Intent getSearchIntent(Context context) {
		
		// Searches open CategorizedAttendeeSearchActivity, which narrows results to a category id
		// if the intent extras carry one.
		return categorizedComponentHelper.prepareSearchIntent(context, CategorizedAttendeeSearchActivity.class);
	}
	
	@Override
	public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor cursor ) {
		
		// A detail intent (built without a cursor) and the parent's main view intent are both
		// built up front and passed in, and the helper decides which one the clicked row leads to.
		return categorizedComponentHelper.prepareOnListItemClickedIntent(context, position, id, cursor, getDetailIntent(context, null), super.getMainViewIntent(context));
	}
	
	public AttendeeCategoryDAOImpl getCategoryDAO(){
		return mCategoryDAO;
	}

	@Override
	public QMStandardListProvider getListFragmentInterface() {
		// The component acts as its own list provider through the QMNestedListProvider interface.
		return this;
	}

	@Override
	public QMCategoryListProvider<QMCursorBaseAdapter2, Cursor> getCategoryListProvider() {
		return categorizedComponentHelper;
	}
	
	@Override
	public boolean shouldUseNestedCategories() {
		return false;
	}
	
	@Override
	public boolean shouldHideEmptyCategories() {
		return true;
	}
}
