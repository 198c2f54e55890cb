/*
 * Plugs sponsors into the app's component framework, building a SponsorDAO in setup and acting as
 * its own provider for the standard list screen. The list fragment or activity asks this provider
 * for the cursor (from the DAO), the row adapter and the row layout. A tapped row becomes a detail
 * intent carrying that row's id, and the search menu item opens the search activity. Every intent
 * and fragment bundle built here carries the component id and the event app id, so the screen it
 * opens can find its way back to this component.
 */
package com.dralatix.conference.sponsors;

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
import com.dralatix.conference.sponsors.adapter.SponsorRowCursorAdapter;
import com.dralatix.conference.sponsors.dao.SponsorDAO;
import com.dralatix.conference.sponsors.dao.SponsorDAOImpl;
import com.dralatix.conference.sponsors.view.details.SponsorDetailsActivity;
import com.dralatix.conference.sponsors.view.search.SponsorSearchActivity;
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
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.picasso.QPicQMContext;

public class QMSponsorsComponent extends QMComponentBase implements QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {

    /**
     * Null until setup or setSponsorDAO assigns it, so getListData and getListAdapter must not run
     * before one of those.
     */
    private SponsorDAO sponsorDAO;

    public QMSponsorsComponent(Context context, QMQuickEvent qmQuickEvent, Injector injector) {
        super(context, qmQuickEvent, injector);
    }

    public static String getComponentName() {
        return "Sponsors";
    }

    public SponsorDAO getSponsorDAO() {
        return sponsorDAO;
    }

    @Override
    public void setup(Context context) {
        // Built from the event's context, locale manager and database manager, so listing queries
        // and row objects all use the same database.
        sponsorDAO = new SponsorDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
    }

    /**
     * Holds nothing that needs releasing, and no reload is done on refresh, with or without a
     * callback.
     */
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
    public Intent getDetailIntent(Context context, QMObject modelObject) {
        Intent intent = new Intent(context, SponsorDetailsActivity.class);
        intent.putExtra("component_id", getComponentId());
        // The title is the localized details label, falling back to the bundled string resource
        // when the localizer has no value.
        intent.putExtra("activity_title", getLocaler().getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra ("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject modelObject){
        // Sponsor details only open as an activity, so callers get a warning in the log and a null
        // fragment here.
        QL.with(getQMQuickEvent().getQMContext(), this).w("Detail fragment for Sponsor is currently unsupported. Please use getDetailIntent() instead");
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
    public QMFragment getMainFragment(Bundle args) {
        // A null bundle is replaced so the ids can always be added; a caller's own bundle is
        // changed in place, and any earlier values under these two keys are overwritten.
        if (args == null){
            args = new Bundle();
        }
        args.putString("component_id", getComponentId());
        args.putString("snapEventAppId", getQMQuickEvent().getAppId());
        QMFragment frag = new QMStandardListFragment<>();
        frag.setArguments(args);
        return frag;
    }



    @Override
    public Intent getSearchIntent(Context context) {
        Intent intent = new Intent(context, SponsorSearchActivity.class);
        Bundle arguments = new Bundle();
        arguments.putString("component_id", getComponentId());
        arguments.putString("snapEventAppId", getQMQuickEvent().getAppId());
        intent.putExtras(arguments);
        // setFlags replaces all flags on the intent, leaving only the no-animation flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    public void setSponsorDAO(SponsorDAO sponsorDAO) {
        this.sponsorDAO = sponsorDAO;
    }


    @Override
    public QMStandardListProvider getListFragmentInterface() {
        // The component itself answers all list-screen callbacks below.
        return this;
    }

    @Override
    public LoaderAdapterHelper<QMCursorBaseAdapter2,  Cursor> getLoaderHelper(){
        // Returns a new helper on every call rather than a shared one.
        return new CursorLoaderHelperImpl2();
    }

    @Override
    public  Cursor getListData(Context ctx){
        return sponsorDAO.getListingData();
    }

    @Override
    public QMCursorAdapter2 getListAdapter(Context ctx,  Cursor data){
        QMQuickEvent quickEvent = getQMQuickEvent();
        QPicQMContext mQPicContext = quickEvent.getQPicContext();
        QMStyleSheet styleSheet = quickEvent.getStyleSheet();
        // Both true arguments enable list item clicks and logo display; the placeholder drawable
        // comes from getPlaceholderResourceId through the base class.
        return new SponsorRowCursorAdapter(ctx, mQPicContext, styleSheet,
                getSponsorDAO(), data, true, true, getPlaceholderDrawable(ctx));
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id,  Cursor data){
        // The model object is not used by getDetailIntent, so null is passed and the row is
        // identified only by the "ID" extra added below, which is the id the list reports for the
        // tapped row.
        Intent i = getDetailIntent(context, null);
        Bundle b = new Bundle();
        b.putLong("ID", id);
        i.putExtras(b);
        return i;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.sponsors_row;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        // Uses the localized empty-sponsors text, or the string resource if no localized value
        // exists, with the component title passed as a further argument.
        return getLocaler().getString(L.LABEL_EMPTY_SPONSORS_TITLE, ctx.getResources().getString(R.string.LABEL_EMPTY_SPONSORS), getTitle());
    }

    @Override
    public String getListTitle(Context ctx){
        // No separate list title is supplied.
        return null;
    }

    @Override
    public int getPlaceholderResourceId(){
        return R.drawable.bg_sponsors;
    }

    @Override
    public boolean providesOptionsMenu(){
        return true;
    }

    @Override
    public boolean getRegisterForContextMenu(){
        // Context menus are off, so the two context-menu callbacks below do nothing.
        return false;
    }

    @Override
    public boolean getOnContextItemSelected(Context ctx, MenuItem item,  Cursor data){
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo,  Cursor data){
    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater,  Cursor data){
        // Inflates the shared list menu, whose search item is handled in getOnOptionsItemSelected.
        inflater.inflate(R.menu.list_standard_menu, menu);
    }

    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item,  Cursor data){
        // The search item starts the search activity and returns true to consume the event; any
        // other item returns false so it is handled elsewhere.
        switch (item.getItemId()) {
            case R.id.search:
                Intent searchIntent = getSearchIntent(ctx);
                ctx.startActivity(searchIntent);
                return true;
        }
        return false;
    }

}
