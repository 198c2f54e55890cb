/*
 * Feeds the generic standard list screen with the sessions the current attendee has checked into.
 * `getListData` queries the component's check-in DAO by the user's attendee id. `getListAdapter`
 * wraps that cursor in a row adapter with the events DAO and an optional venues DAO. A row click
 * opens the events component's detail intent carrying the row id. Header and title text come from
 * the localer with bundled strings as fallback, and the header is chosen by the component's code
 * type. Options and context menus are turned off.
 */
package com.dralatix.conference.sessioncheckin;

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
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.sessioncheckin.adapter.SessionCheckInRowCursorAdapter;
import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference13.R;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmactivity.codedLists.CodeType;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;

public class SessionCheckInListProviderImpl implements
            QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {


    /**
     * Owning component; it supplies the DAOs, quick event, code type, placeholder drawable and
     * detail intent.
     */
    protected QMSessionCheckInComponent mSessionCheckInComponent;
    /**
     * Looks up localized text, falling back to the resource string passed with each key.
     */
    private Localer localer;

    public SessionCheckInListProviderImpl(QMSessionCheckInComponent component, Localer localer) {
        this.localer = localer;
        mSessionCheckInComponent = component;
    }


    /**
     * Resolves fallback text; it is protected, so a subclass can override where fallback strings
     * come from.
     */
    protected String getResourceString(Context ctx, int resId) {
        return ctx.getString(resId);
    }

    @Override
    public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
        // Returns a new helper instance on every call.
        return new CursorLoaderHelperImpl2();
    }

    @Override
    public Cursor getListData(Context ctx) {
        // Relies on the component's `onPostSetup` having created the DAO; the query is keyed by
        // the signed-in user's attendee id.
        return mSessionCheckInComponent.getMySessionCheckInDAO().getMySessionCheckedInEvents(mSessionCheckInComponent.getQMQuickEvent().getQMUserManager().getUserAttendeeId());
    }

    @Override
    public QMCursorAdapter2 getListAdapter(Context ctx, Cursor data) {
        QMStyleSheet styleSheet = mSessionCheckInComponent.getQMQuickEvent().getStyleSheet();
        QMEventsComponent qpEventsComponent = (QMEventsComponent) mSessionCheckInComponent.getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
        QMVenuesComponent qpVenuesComponent = (QMVenuesComponent) mSessionCheckInComponent.getQMQuickEvent().getQMComponentsByName().get(QMVenuesComponent.getComponentName());
        // The venues DAO is optional and passed as null when no venues component is registered.
        // Rows use the `events_row` layout.
        return new SessionCheckInRowCursorAdapter(ctx, styleSheet, qpEventsComponent.getEventDAO(), qpVenuesComponent == null ? null : qpVenuesComponent.getVenueDAO(), data, getListRowLayout(), true);

    }

    @Override
    public Intent getOnListItemClickedIntent(Context ctx, int pos, long id, Cursor data) {
        // A null object is passed, so the session is identified only by the "ID" extra; a clicked
        // row with id 42 yields an intent with `ID=42` as a long.
        Intent intent = mSessionCheckInComponent.getDetailIntent(ctx, null);
        Bundle b = new Bundle();
        b.putLong("ID", id);
        intent.putExtras(b);
        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.events_row;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        // The code type is never null here, because the component defaults to `PIN_OR_QR`;
        // `PIN_OR_QR` and the default branch give the same combined message.
        CodeType codeType = mSessionCheckInComponent.getComponentCodeType();
        String text;
        switch (codeType) {
            case PIN_OR_QR:
                text = localer.getString(L.LABEL_EMPTY_SESSION_CHECK_IN_MESSAGE, getResourceString(ctx, R.string.LABEL_EMPTY_SESSION_CHECK_IN_MESSAGE));
                break;
            case QR:
                text = localer.getString(L.LABEL_EMPTY_SESSION_CHECK_IN_MESSAGE_QR, getResourceString(ctx, R.string.LABEL_EMPTY_SESSION_CHECK_IN_MESSAGE_QR));
                break;
            case PIN:
                text = localer.getString(L.LABEL_EMPTY_SESSION_CHECK_IN_MESSAGE_PIN, getResourceString(ctx, R.string.LABEL_EMPTY_SESSION_CHECK_IN_MESSAGE_PIN));
                break;
            default:
                text = localer.getString(L.LABEL_EMPTY_SESSION_CHECK_IN_MESSAGE, getResourceString(ctx, R.string.LABEL_EMPTY_SESSION_CHECK_IN_MESSAGE));
                break;
        }
        return text;
    }

    @Override
    public String getListTitle(Context ctx) {
        // The title always uses the same key, whatever the code type.
        return localer.getString(L.LABEL_EMPTY_SESSION_CHECK_IN_TITLE, getResourceString(ctx, R.string.LABEL_EMPTY_SESSION_CHECK_IN_TITLE));
    }

    @Override
    public int getPlaceholderResourceId() {
        return R.drawable.bg_session_check_in;
    }

    @Override
    public Drawable getPlaceholderDrawable(Context context) {
        // Null-guarded so the placeholder lookup still works without an owning component.
        return mSessionCheckInComponent == null ? null : mSessionCheckInComponent.getPlaceholderDrawable(context);
    }

    @Override
    public boolean providesOptionsMenu() {
        // This and the following overrides turn off the options and context menus, doing nothing
        // and reporting events as unhandled.
        return false;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        return false;
    }

    @Override
    public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor data) { return false; }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) { }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) { }

    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor data) { return false; }


}
