/*
 * Supplies the map list screen. getListData queries the maps listing cursor from the DAO, and
 * getListAdapter wraps it in a styled MapsCursorAdapter using the venues row layout. A row click
 * becomes the component's detail intent, carrying the row id as "map_record_ID". Context and
 * options menus are turned off, and the title and placeholder come from the localer and the owning
 * component. The component also calls getNumberOfAvailableMaps to decide whether to show a list at
 * all.
 */
package com.dralatix.conference.interactivemaps;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.conference.interactivemaps.adapter.MapsCursorAdapter;
import com.dralatix.conference.interactivemaps.dao.MapDAO;
import com.dralatix.conference13.R;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;

public class InteractiveMapsListFragmentImpl implements
        QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {

    private Localer localer;
    private QMInteractiveMapsComponent mInteractiveMapsComponent;
    private MapDAO mapDAO;

    public InteractiveMapsListFragmentImpl(QMInteractiveMapsComponent qpInteractiveMapsComponent, Localer localer, MapDAO mapDAO) {
        this.localer = localer;
        this.mInteractiveMapsComponent = qpInteractiveMapsComponent;
        this.mapDAO = mapDAO;
    }

    @Override
    public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
        // Returns a new helper on each call.
        return new CursorLoaderHelperImpl2();
    }
  
    @Override
    public Cursor getListData(Context ctx) {
        return mapDAO.getListingData();
    }
    
    @Override
    public QMCursorAdapter2 getListAdapter(Context ctx, Cursor cursor) {
        QMStyleSheet qpStyle = mInteractiveMapsComponent.getQMQuickEvent().getStyleSheet();
        // Gives the adapter the same row layout id that getListRowLayout reports.
        return  new MapsCursorAdapter(ctx, qpStyle, mapDAO, cursor, getListRowLayout(), true);
    }
    
    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor cursor) {
        // Builds the detail intent with no object, so the map is identified only by the row id
        // stored under "map_record_ID".
        Intent intent = mInteractiveMapsComponent.getDetailIntent(context, null);

        Bundle bundle = new Bundle();
        bundle.putLong("map_record_ID", id);
        intent.putExtras(bundle);
        return intent;
    }
    

    @Override
    public boolean providesOptionsMenu() {
        return false;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.venues_row;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        return null;
    }

    @Override
    public String getListTitle(Context ctx) {

        // Looks up the localized label, falls back to the bundled string resource, and passes the
        // component's title as a further argument.
        return localer.getString(
                L.LABEL_EMPTY_MAPS_TITLE,
                ctx.getResources().getString(R.string.LABEL_EMPTY_MAPS_TITLE),
                mInteractiveMapsComponent.getTitle());

    }

    @Override
    public int getPlaceholderResourceId() {
        // Returns 0 rather than a resource id; getPlaceholderDrawable supplies the image from the
        // component instead.
        return 0;
    }

    @Override
    public Drawable getPlaceholderDrawable(Context context) {
        // Yields null when no component was supplied to the constructor.
        return mInteractiveMapsComponent == null ? null : mInteractiveMapsComponent.getPlaceholderDrawable(context);
    }

    @Override
    public boolean getRegisterForContextMenu() {
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu,
            View v, ContextMenu.ContextMenuInfo menuInfo, Cursor cursor) {

    }

    @Override
    public boolean getOnContextItemSelected(Context ctx, MenuItem item,
            Cursor cursor) {
        return false;
    }
    
    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor cursor) {
    }
    
    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor cursor) {
        return false;
    }
    
    /**
     * Runs a fresh listing query on each call and closes the cursor after counting, so the count
     * reflects the database at call time. For example, two stored maps give 2.
     */
    public int getNumberOfAvailableMaps(){
        Cursor maps = mapDAO.getListingData();
        int count = maps.getCount();
        if(maps != null){
            maps.close();
        }
        return count;
    }
}
