/*
 * Plugs venues into the app's component framework. setup builds one VenueDAOImpl, which backs the
 * list and its rows and reaches the detail screens through getVenueDAO. As its own
 * QMStandardListProvider, it returns itself from getListFragmentInterface. The generic list
 * fragment then asks it for the cursor (getListData), an adapter over that cursor (getListAdapter)
 * and the intent to open when a row is tapped. Each intent and the main fragment's arguments carry
 * component_id and snapEventAppId. Search, detail fragments, option menus and context menus are
 * turned off by returning null or false.
 */
package com.dralatix.conference.venues;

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
import com.dralatix.conference.venues.adapter.VenueRowCursorAdapter;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference.venues.dao.VenueDAOImpl;
import com.dralatix.conference.venues.view.details.VenueDetailsFragmentActivity;
import com.dralatix.conference.venues.view.details.VenueDetailsMapActivity;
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
 * Venues component: a list of the event's venues, the venue detail screen (info, static map,
 * description) and the full-screen map view. It serves as its own list provider. Other
 * components use its DAO to add venue names to event locations.
 */
public class QMVenuesComponent extends QMComponentBase implements QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {

    private VenueDAO mVenueDAO;

    public QMVenuesComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    /**
     * Also used as the analytics name when the venue detail screen reports phone and website taps.
     */
    public static String getComponentName() {
        return "Venues";
    }

    @Override
    public void setup(Context context) {
        // No initialiser on the field: setup runs inside the super constructor.
        mVenueDAO = new VenueDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
    }

    @Override
    public void tearDown() {
    }

    @Override
    public void refresh() {
        // Venues come with the event content; there is nothing to fetch.
    }

    /**
     * Reports success at once without doing any work. A null callback is simply skipped.
     */
    @Override
    public void refresh(QMCallback callback) {
        if (callback != null) {
            callback.done(true, null);
        }
    }

    /**
     * Null until setup has run. setVenueDAO replaces the instance used by every later list,
     * adapter and detail call.
     */
    public VenueDAO getVenueDAO() {
        return mVenueDAO;
    }

    public void setVenueDAO(VenueDAO venueDAO) {
        mVenueDAO = venueDAO;
    }

    @Override
    public Intent getDetailIntent(Context context, QMObject object) {
        // Callers add the venue row id under "ID".
        Intent intent = new Intent(context, VenueDetailsFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        intent.putExtra("activity_title", getLocaler().getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        // When an object is given, its id is stored under "ID" here. With null, no "ID" is set and
        // the caller must add one, as getOnListItemClickedIntent does.
        if (object != null) {
            intent.putExtra("ID", object.getId());
        }
        return intent;
    }

    /**
     * The full-screen map of a venue. Callers add the venue row id under "ID".
     */
    public Intent getDetailGoogleMapIntent(Context context) {
        // Unlike getDetailIntent, no activity_title extra is set.
        Intent intent = new Intent(context, VenueDetailsMapActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject object) {
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        // Carries the same two extras that getMainFragment puts in its arguments, but for the
        // stand-alone list activity.
        Intent intent = new Intent(context, QMStandardListFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // The caller's Bundle is reused and changed in place; only a null one is replaced by a
        // fresh Bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        QMStandardListFragment frag = new QMStandardListFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        // Venues have no search screen.
        return null;
    }

    @Override
    public QMStandardListProvider getListFragmentInterface() {
        // Returned as the raw interface type, so callers get no compile-time check of the adapter
        // and data types.
        return this;
    }

    @Override
    public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
        // A new helper is created on every call; nothing is cached.
        return new CursorLoaderHelperImpl2();
    }

    @Override
    public Cursor getListData(Context context) {
        // Delegates to the DAO. The cursor holds the active venues, ordered by sortOrder and then
        // by name.
        return mVenueDAO.getListingData();
    }

    @Override
    public QMCursorAdapter2 getListAdapter(Context context, Cursor data) {
        // The adapter is given the DAO so it can turn each cursor row into a QMVenue while
        // binding.
        return new VenueRowCursorAdapter(context, getQMQuickEvent().getStyleSheet(), mVenueDAO, data);
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
        // With a null object, getDetailIntent adds no "ID", so the id passed in by the list
        // becomes the only "ID" extra, stored as a long. For example, tapping the row with id 7
        // yields an intent with ID = 7L.
        Intent intent = getDetailIntent(context, null);
        intent.putExtra("ID", id);
        return intent;
    }

    @Override
    public int getListRowLayout() {
        // The same layout VenueRowCursorAdapter returns for every view type.
        return R.layout.venues_row;
    }

    @Override
    public String getListHeaderMessage(Context context) {
        // The component title is passed as a format argument of the empty-list message.
        return getLocaler().getString(L.LABEL_EMPTY_VENUES, context.getString(R.string.LABEL_EMPTY_VENUES), getTitle());
    }

    @Override
    public String getListTitle(Context context) {
        return getLocaler().getString(L.LABEL_VENUES, context.getString(R.string.LABEL_VENUES));
    }

    @Override
    public int getPlaceholderResourceId() {
        return 0;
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
    public boolean getOnContextItemSelected(Context context, MenuItem item, Cursor data) {
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context context, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {
    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {
    }

    @Override
    public boolean getOnOptionsItemSelected(Context context, MenuItem item, Cursor data) {
        return false;
    }
}
