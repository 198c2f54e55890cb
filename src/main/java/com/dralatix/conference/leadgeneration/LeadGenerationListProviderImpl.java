/*
 * Supplies the standard list screen with lead-generation data taken from the owning
 * QMLeadGenerationComponent. The list cursor comes from the component's DAO, filtered by the
 * signed-in user's attendee id. Rows are bound by a LeadGenerationRowCursorAdapter that gets the
 * event stylesheet and the attendees component. A tap opens the component's detail intent with the
 * row id attached. The empty-list message is localized and chosen by the component's code type.
 * Options and context menus are turned off, and their handlers do nothing.
 */
package com.dralatix.conference.leadgeneration;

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
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.leadgeneration.adapter.LeadGenerationRowCursorAdapter;
import com.dralatix.conference13.R;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmactivity.codedLists.CodeType;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;

public class LeadGenerationListProviderImpl implements
        QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {

    protected QMLeadGenerationComponent mLeadGenerationComponent;
    private Localer localer;

    public LeadGenerationListProviderImpl(
            QMLeadGenerationComponent component, Localer localer) {
        this.localer = localer;
        this.mLeadGenerationComponent = component;
    }

    @Override
    public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl2();
    }

    @Override
    public Cursor getListData(Context ctx) {
        // getMyLeadGenerationDAO returns a DAO that the component creates only in onPostSetup, so
        // this call depends on setup having finished.
        return mLeadGenerationComponent.getMyLeadGenerationDAO()
                .getMyLeadGenerationContacts(
                        mLeadGenerationComponent.getQMQuickEvent()
                                .getQMUserManager().getUserAttendeeId());
    }

    @Override
    public QMCursorAdapter2 getListAdapter(Context ctx, Cursor data) {
        QMStyleSheet styleSheet = mLeadGenerationComponent.getQMQuickEvent()
                .getStyleSheet();
        // The attendees component is looked up by its registered name and handed to the row
        // adapter along with the cursor.
        QMAttendeesComponent qpAttendeesComponent = (QMAttendeesComponent) mLeadGenerationComponent
                .getQMQuickEvent().getQMComponentsByName()
                .get(QMAttendeesComponent.getComponentName());
        return new LeadGenerationRowCursorAdapter(ctx, styleSheet, mLeadGenerationComponent, qpAttendeesComponent, data,
                true);
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position,
            long id, Cursor data) {
        // No QMObject is passed, so the detail intent is built from the attendees component alone;
        // the clicked row's id travels in the extras under the key "ID".
        Intent intent = mLeadGenerationComponent.getDetailIntent(context, null);
        Bundle bundle = new Bundle();
        bundle.putLong("ID", id);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.leadgen_row;
    }

    /**
     * No context menu is registered, which leaves getOnCreateContextMenu and
     * getOnContextItemSelected without effect.
     */
    @Override
    public boolean getRegisterForContextMenu() {
        return false;
    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater,
            Cursor data) {

    }

    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item,
            Cursor data) {

        return false;
    }

    @Override
    public boolean getOnContextItemSelected(Context ctx, MenuItem item,
            Cursor data) {

        return false;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {

        String emptyMessage;
        // getComponentCodeType falls back to PIN_OR_QR instead of returning null, so the switch
        // always gets a value.
        CodeType codeType = mLeadGenerationComponent.getComponentCodeType();

        switch (codeType) {
            case PIN_OR_QR:

                // Each branch pairs a localization key with the Android string resource of the
                // same name, both given to localer.getString.
                emptyMessage = localer
                        .getString(
                                L.LABEL_EMPTY_LEAD_GENERATION_MESSAGE,
                                getResourceString(ctx,
                                        R.string.LABEL_EMPTY_LEAD_GENERATION_MESSAGE));

                break;
            case QR:

                emptyMessage = localer
                        .getString(
                                L.LABEL_EMPTY_LEAD_GENERATION_MESSAGE_QR,
                                getResourceString(ctx,
                                        R.string.LABEL_EMPTY_LEAD_GENERATION_MESSAGE_QR));

                break;
            case PIN:

                emptyMessage = localer
                        .getString(
                                L.LABEL_EMPTY_LEAD_GENERATION_MESSAGE_PIN,
                                getResourceString(ctx,
                                        R.string.LABEL_EMPTY_LEAD_GENERATION_MESSAGE_PIN));

                break;
            // Any code type other than the three listed gets the same general message as
            // PIN_OR_QR.
            default:
                emptyMessage = localer
                        .getString(
                                L.LABEL_EMPTY_LEAD_GENERATION_MESSAGE,
                                getResourceString(ctx,
                                        R.string.LABEL_EMPTY_LEAD_GENERATION_MESSAGE));

                break;
        }

        return emptyMessage;
    }

    @Override
    public String getListTitle(Context ctx) {
        // The title uses the same localer key and resource pairing as the messages, with no
        // dependence on code type.
        String emptyTitle = localer
                .getString(
                        L.LABEL_EMPTY_LEAD_GENERATION_TITLE,
                        getResourceString(ctx,
                                R.string.LABEL_EMPTY_LEAD_GENERATION_TITLE));
        return emptyTitle;
    }

    @Override
    public int getPlaceholderResourceId() {
        return R.drawable.bg_lead_generation;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo, Cursor data) {

    }

    @Override
    public boolean providesOptionsMenu() {
        return false;
    }

    @Override
    public Drawable getPlaceholderDrawable(Context context) {

        // Returns null when no component is set; otherwise the component supplies the drawable.
        return mLeadGenerationComponent == null ? null
                : mLeadGenerationComponent.getPlaceholderDrawable(context);
    }

    /**
     * Kept as an overridable hook, so a subclass can provide resource text without going through
     * the Context.
     */
    protected String getResourceString(Context ctx, int resId) {
        return ctx.getString(resId);
    }
}
