/*
 * Connects the info booth feature to the app framework. setup builds the DAO, and the generic list
 * fragment then calls back into this object, its own list provider, for rows, adapter, layout,
 * title and tap intents. Rows come from InfoBoothDAO.getListingData and are bound by
 * InfoBoothRowCursorAdapter. A tap becomes an InfoBoothDetailsActivity intent carrying the row id.
 * setup must run before getListData or getListAdapter, because both use the DAO it creates.
 * Refresh, tear-down, search, menus and context menus do nothing, or return false or null.
 */
package com.dralatix.conference.infobooths;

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
import com.dralatix.conference.infobooths.adapter.InfoBoothRowCursorAdapter;
import com.dralatix.conference.infobooths.dao.InfoBoothDAO;
import com.dralatix.conference.infobooths.dao.InfoBoothDAOImpl;
import com.dralatix.conference.infobooths.view.details.InfoBoothDetailsActivity;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;

/**
 * Info booths component: a list of the event's info booths, each opening as a web page. It is
 * its own list provider.
 */
public class QMInfoBoothsComponent extends QMComponentBase implements QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {

    /**
     * Null until setup or setInfoBoothDAO assigns it.
     */
    private InfoBoothDAO infoBoothDAO;

    public QMInfoBoothsComponent(Context context, QMQuickEvent qmQuickEvent, Injector injector) {
        super(context, qmQuickEvent, injector);
    }

    /**
     * Components are looked up by this name; without its spaces it also prefixes the download
     * tags of booth pages.
     */
    public static String getComponentName() {
        return "Info Booths";
    }

    @Override
    public void setup(Context context) {
        // The event's locale manager serves as the DAO's locale accessor.
        infoBoothDAO = new InfoBoothDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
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

    public InfoBoothDAO getInfoBoothDAO() {
        return infoBoothDAO;
    }

    /**
     * Affects list data and adapters created afterwards; an adapter already built keeps the DAO it
     * was given.
     */
    public void setInfoBoothDAO(InfoBoothDAO dao) {
        infoBoothDAO = dao;
    }

    /**
     * The detail screen loads the booth from the long "ID" extra, which the caller adds.
     */
    @Override
    public Intent getDetailIntent(Context context, QMObject qmObject) {
        // qmObject is ignored, so every call builds the same intent; the caller adds the booth id.
        Intent intent = new Intent(context, InfoBoothDetailsActivity.class);
        intent.putExtra("component_id", getComponentId());
        // The localized details label is used, with the packaged string resource as its fallback.
        intent.putExtra("activity_title", getLocaler().getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject qmObject) {
        // Callers must use getDetailIntent; this method only logs a warning and returns null.
        QL.with(getQMQuickEvent().getQMContext(), this).w("Detail fragment for Info Booth is currently unsupported. Please use getDetailIntent() instead");
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = new Intent(context, QMStandardListFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle extras) {
        // When the caller passes a bundle, its component_id and snapEventAppId are overwritten in
        // place.
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString("component_id", getComponentId());
        extras.putString("snapEventAppId", getQMQuickEvent().getAppId());
        QMFragment frag = new QMStandardListFragment<>();
        frag.setArguments(extras);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        return null;
    }

    @Override
    public QMStandardListProvider getListFragmentInterface() {
        return this;
    }

    @Override
    public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
        // A new helper is created on each call.
        return new CursorLoaderHelperImpl2();
    }

    @Override
    public Cursor getListData(Context ctx) {
        // Throws NullPointerException when neither setup nor setInfoBoothDAO has supplied a DAO.
        return infoBoothDAO.getListingData();
    }

    @Override
    public QMCursorAdapter2 getListAdapter(Context ctx, Cursor data) {
        // true lets rows be clicked; the DAO is passed so the adapter can build a QMInfoBooth from
        // each row.
        return new InfoBoothRowCursorAdapter(ctx, infoBoothDAO, getQMQuickEvent().getStyleSheet(), data, true);
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
        // id is the tapped row's list id, e.g. a row with _id 7 yields the long extra "ID" = 7.
        Intent intent = getDetailIntent(context, null);
        Bundle extras = new Bundle();
        extras.putLong("ID", id);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.info_booth_row;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        return "";
    }

    @Override
    public String getListTitle(Context ctx) {
        // The empty-info-booth label is used as the title, with the component title passed as a
        // further argument.
        return getLocaler().getString(L.LABEL_EMPTY_INFO_BOOTH,
                ctx.getResources().getString(R.string.LABEL_EMPTY_INFO_BOOTH), getTitle());
    }

    @Override
    public int getPlaceholderResourceId() {
        return R.drawable.icon;
    }

    @Override
    public boolean providesOptionsMenu() {
        return false;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        return false;
    }

    @Override
    public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor data) {
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {
    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater menuInflater, Cursor data) {
    }

    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor data) {
        return false;
    }
}
