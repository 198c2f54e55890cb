package com.dralatix.qmactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.core.loader.helper.LoaderAdapterHelper;

/**
 * Supplies everything a QMStandardListFragment shows for a component: the list data (loaded off
 * the UI thread), the adapter built from it, the empty-list placeholder, row clicks, the options
 * menu and an optional context menu.
 *
 * @param <A> the list adapter type
 * @param <D> the data type the adapter is built from
 */
public interface QMStandardListProvider<A, D> {

    public abstract LoaderAdapterHelper<A, D> getLoaderHelper();

    /**
     * Runs on the loader thread.
     */
    public abstract D getListData(Context ctx);

    public abstract A getListAdapter(Context ctx, D data);

    public abstract int getListRowLayout();

    /**
     * Message shown when the list is empty.
     */
    public abstract String getListHeaderMessage(Context ctx);

    /**
     * Title shown when the list is empty.
     */
    public abstract String getListTitle(Context ctx);

    /**
     * Image shown when the list is empty, 0 for none.
     */
    public abstract int getPlaceholderResourceId();

    /**
     * Image shown when the list is empty; wins over getPlaceholderResourceId when not null.
     */
    public abstract Drawable getPlaceholderDrawable(Context context);

    public abstract boolean providesOptionsMenu();

    /**
     * @return the intent to start for the tapped row, or null to do nothing
     */
    public abstract Intent getOnListItemClickedIntent(Context context, int position, long id, D data);

    public abstract void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo, D data);

    public abstract boolean getRegisterForContextMenu();

    public abstract void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, D data);

    public abstract boolean getOnOptionsItemSelected(Context ctx, MenuItem item, D data);

    public abstract boolean getOnContextItemSelected(Context ctx, MenuItem item, D data);
}
