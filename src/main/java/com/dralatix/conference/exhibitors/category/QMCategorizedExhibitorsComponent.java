/*
 * Adds category browsing and category-limited search to the exhibitor component. setup builds the
 * category DAO from the two overridable flags, and onPostSetup then builds the helper from that
 * DAO, so setup must run first. Until onPostSetup has run, the intent, fragment and provider
 * methods that go through the helper would throw a NullPointerException. Each of those methods
 * builds the parent's plain result and hands it to the helper, which adapts it for category use.
 */
package com.dralatix.conference.exhibitors.category;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.categories.QMCategorizedComponentHelper;
import com.dralatix.conference.categories.QMCategoryListProvider;
import com.dralatix.conference.exhibitors.QMExhibitorsComponent;
import com.dralatix.conference.exhibitors.category.dao.ExhibitorCategoryDAOImpl;
import com.dralatix.conference.exhibitors.category.view.search.CategorizedExhibitorSearchActivity;
import com.dralatix.core.dagger.Injector;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmactivity.nestedLists.QMNestedListProvider;
import com.dralatix.quickstart.configuration.QMQuickEvent;

public class QMCategorizedExhibitorsComponent extends QMExhibitorsComponent implements QMNestedListProvider<QMCursorBaseAdapter2, Cursor> {

    protected ExhibitorCategoryDAOImpl mCategoryDAO;
    protected QMCategoryListProvider categorizedComponentHelper;

    public QMCategorizedExhibitorsComponent(Context context, QMQuickEvent qpSnapEvent, Injector injector) {
        super(context, qpSnapEvent, injector);
    }

    @Override
    public void setup(Context context) {
        super.setup(context);
        // The flags are read once, here, so subclasses that override shouldHideEmptyCategories or
        // shouldUseNestedCategories change the DAO only if they return their values by the time
        // setup runs.
        mCategoryDAO = new ExhibitorCategoryDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(),
                getDatabaseManager(), shouldHideEmptyCategories(), shouldUseNestedCategories());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
        QMQuickEvent qmQuickEvent = getQMQuickEvent();
        // The helper shares the same category DAO, the exhibitor DAO and the raw "useCategories"
        // field, and it takes the parent's title and not any title logic added further down the
        // hierarchy.
        categorizedComponentHelper = new QMCategorizedComponentHelper(getComponentId(), qmQuickEvent.getAppId(), getLocaler(), getField("useCategories"), mCategoryDAO, qmQuickEvent.getStyleSheet(), getExhibitorDAO(), super.getTitle());
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        // The uncategorized main view intent is built first and then handed to the helper to
        // prepare.
        return categorizedComponentHelper.prepareMainViewIntent(super.getMainViewIntent(context));
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        return categorizedComponentHelper.prepareMainFragment(bundle, super.getMainFragment(bundle));
    }

    @Override
    public Intent getSearchIntent(Context context) {
        // Search goes to CategorizedExhibitorSearchActivity, which reads the category from the
        // intent extras and narrows results to it.
        return categorizedComponentHelper.prepareSearchIntent(context, CategorizedExhibitorSearchActivity.class);
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
        // The helper is given two candidate intents, the exhibitor detail intent and the parent's
        // main view intent, along with the clicked row, so the choice of destination happens
        // inside the helper.
        return categorizedComponentHelper.prepareOnListItemClickedIntent(
                context,
                position,
                id,
                data,
                getDetailIntent(context, null),
                super.getMainViewIntent(context)
        );
    }

    public ExhibitorCategoryDAOImpl getCategoryDAO(){
        return mCategoryDAO;
    }

    @Override
    public QMStandardListProvider getListFragmentInterface() {
        // The component itself serves as the list interface because it implements
        // QMNestedListProvider.
        return this;
    }

    @Override
    public QMCategoryListProvider<QMCursorBaseAdapter2, Cursor> getCategoryListProvider() {
        return categorizedComponentHelper;
    }

    @Override
    public boolean shouldUseNestedCategories(){
        return false;
    }

    @Override
    public boolean shouldHideEmptyCategories() {
        return true;
    }

}
