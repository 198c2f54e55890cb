/*
 * Provides the articles of an event and serves as its own list provider. Its main view is the
 * generic QMStandardListFragmentActivity or QMStandardListFragment, which are given the component
 * id and the event's app id. Those screens then call back into the provider methods: getListData
 * for the ArticleDAO listing cursor, getListAdapter for ArticleRowCursorAdapter rows styled by the
 * event's stylesheet, and getOnListItemClickedIntent for a click. A click opens
 * ArticleDetailsActivity for the row's id and records an analytics entry. The options and context
 * menus are switched off. The DAO is created in setup, so the list methods need setup to have run.
 */
package com.dralatix.conference.articles;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.articles.adapter.ArticleRowCursorAdapter;
import com.dralatix.conference.articles.dao.ArticleDAO;
import com.dralatix.conference.articles.dao.ArticleDAOImpl;
import com.dralatix.conference.articles.view.details.ArticleDetailsActivity;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

/**
 * Articles component: a list of the event's articles, each opening its details screen. It is its
 * own list provider.
 */
public class QMArticlesComponent extends QMComponentBase implements QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {

    /**
     * Null until setup runs; getListData and getListAdapter use it directly.
     */
    private ArticleDAO mArticleDAO;

    public QMArticlesComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    public static String getComponentName() {
        return "Articles";
    }

    @Override
    public void setup(Context context) {
        mArticleDAO = new ArticleDAOImpl(getQMQuickEvent().getQMContext(),
                getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
    }

    @Override
    public void tearDown() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void refresh(QMCallback callback) {
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        // The generic list activity is used here, not a screen of its own; the component id extra
        // lets it get back to this component.
        Intent intent = new Intent(context, QMStandardListFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        // Also the generic fragment; all list behavior comes from the provider methods below.
        QMFragment fragment = new QMStandardListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The article is named by the long extra "ID" (its row id), which the caller adds.
     */
    @Override
    public Intent getDetailIntent(Context context, QMObject qmObject) {
        Intent intent = new Intent(context, ArticleDetailsActivity.class);
        intent.putExtra("component_id", getComponentId());
        // The title comes from the event's localer, with the bundled string resource as the
        // fallback.
        intent.putExtra("activity_title", getLocaler().getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        // With a null object no "ID" is added; getOnListItemClickedIntent passes null and adds the
        // id itself.
        if (qmObject != null) {
            intent.putExtra("ID", qmObject.getId());
        }
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject qmObject) {
        return null;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        return null;
    }

    public ArticleDAO getArticleDAO() {
        return mArticleDAO;
    }

    public void setArticleDAO(ArticleDAO articleDAO) {
        mArticleDAO = articleDAO;
    }

    /***** QMStandardListProvider *****/

    @Override
    public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl2();
    }

    @Override
    public Cursor getListData(Context ctx) {
        // Returns the ArticleDAO listing query unchanged; the list shows whatever rows that query
        // yields.
        return mArticleDAO.getListingData();
    }

    @Override
    public QMCursorAdapter2 getListAdapter(Context ctx, Cursor data) {
        // Each row is bound from the cursor by ArticleRowCursorAdapter, which also gets the DAO
        // and the event's stylesheet.
        return new ArticleRowCursorAdapter(ctx, mArticleDAO, getQMQuickEvent().getStyleSheet(), data);
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
        Intent intent = getDetailIntent(context, null);
        // Puts the id the list passed for the clicked row under the same "ID" key getDetailIntent
        // uses.
        intent.putExtra("ID", id);
        // Records a "details:primary" entry for this component with the id as text; for id 42 the
        // params are ["42"]. The entry is only queued here and goes out with the next
        // sendAnalyticsSession.
        getQMQuickEvent().getQMAnalyticsHelper().reportAnalyticsByKey(getName(), "details:primary", String.valueOf(id));
        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.list_subtitle_row_flexible_height;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        return "";
    }

    @Override
    public String getListTitle(Context ctx) {
        // Returns the LABEL_EMPTY_ARTICLES text, with the component title passed as a format
        // argument.
        return getLocaler().getString(L.LABEL_EMPTY_ARTICLES, ctx.getString(R.string.LABEL_EMPTY_ARTICLES), getTitle());
    }

    @Override
    public int getPlaceholderResourceId() {
        return R.drawable.bg_documents;
    }

    @Override
    public boolean providesOptionsMenu() {
        // Returning false means the two options-menu callbacks below are never needed; they do
        // nothing.
        return false;
    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {
    }

    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor data) {
        return false;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        // Returning false means no context menu is registered, so the two context-menu callbacks
        // below do nothing.
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {
    }

    @Override
    public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor data) {
        return false;
    }

    @Override
    public QMStandardListProvider getListFragmentInterface() {
        // The component is its own provider, so the list screens call back into this same object.
        return this;
    }
}
