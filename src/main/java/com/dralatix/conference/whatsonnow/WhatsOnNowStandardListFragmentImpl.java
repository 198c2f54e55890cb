/*
 * Supplies the list behaviour for the what's-on-now screen. Rows come from the component's event
 * DAO, filtered by the component's time window, and are bound by an event-row cursor adapter using
 * the events_row layout. A tapped row opens the events detail intent with the row id. Context
 * menus and the options menu are turned off. The header and title text are looked up through the
 * localer, with the bundled string resource passed as the second argument.
 */
package com.dralatix.conference.whatsonnow;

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
import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference13.R;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;

public class WhatsOnNowStandardListFragmentImpl implements QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {

    protected QMWhatsOnNowComponent component;
    private Localer localer;
    
    public WhatsOnNowStandardListFragmentImpl(QMWhatsOnNowComponent component, Localer localer) {
        this.localer = localer;
        this.component = component;
    }

    @Override
    public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
        // Each call creates a new helper; none is cached.
        return new CursorLoaderHelperImpl2();
    }

    @Override
    public Cursor getListData(Context ctx) {
        // Issues a fresh cursor query on every call, using the component's current DAO and
        // interval.
        return component.getEventDAO().getEventsWhatsOnNow(component.getPlusTimeInterval());
    }

    @Override
    public QMCursorAdapter2 getListAdapter(Context ctx, Cursor data) {
        QMStyleSheet styleSheet = component.getQMQuickEvent().getStyleSheet();
        // The venues component is optional. When it is not registered, the adapter gets a null
        // venue DAO instead of failing here.
        QMVenuesComponent qpVenuesComponent = (QMVenuesComponent) component.getQMQuickEvent().getQMComponentsByName().get(QMVenuesComponent.getComponentName());
        VenueDAO venueDAO = null;
        if(qpVenuesComponent != null){
            venueDAO = qpVenuesComponent.getVenueDAO();
        }
        return new EventRowCursorAdapter(ctx, styleSheet, component.getEventDAO(), venueDAO, data);
    }

    @Override
    public boolean getRegisterForContextMenu() {
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {}

    @Override
    public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor data) {
        return false;
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
        // No QMObject is passed, so the row is identified only by the "ID" extra, which holds the
        // list row id. This relies on the events component returning a non-null intent for a null
        // object.
        Intent intent = component.getDetailIntent(context, null);
        Bundle bundle = new Bundle();
        bundle.putLong("ID", id);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.events_row;
    }

    @Override
    public boolean providesOptionsMenu() {
        return false;
    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {}

    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor data) {
        return false;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        // Same localer lookup as getListTitle, using the empty-list message key and its resource
        // string.
        return localer.getString(L.LABEL_EMPTY_WHATS_ON_MESSAGE, ctx.getString(R.string.LABEL_EMPTY_WHATS_ON_MESSAGE));
    }

    @Override
    public int getPlaceholderResourceId() {
        return R.drawable.bg_whats_on_now;
    }

    @Override
    public Drawable getPlaceholderDrawable(Context context) {
        // Guards against a null component, returning no drawable in that case.
        return component == null ? null : component.getPlaceholderDrawable(context);
    }

    @Override
    public String getListTitle(Context ctx) {
        return localer.getString(L.LABEL_EMPTY_WHATS_ON_TITLE, ctx.getString(R.string.LABEL_EMPTY_WHATS_ON_TITLE));
    }
}
