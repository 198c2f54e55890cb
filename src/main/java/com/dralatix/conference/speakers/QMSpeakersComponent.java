/*
 * Plugs the speaker list into the app's component framework and acts as its own standard list
 * provider. setup creates the SpeakerDAO that list data, the row adapter and the adapter's search
 * filters all read, so setup must run before any list call unless setSpeakerDAO supplied a DAO.
 * Every intent and the main fragment carry the component id and the event app id so the target
 * screen can find this component again. Tapping a row opens the details screen with the row id,
 * and the options menu's search item opens the search screen. The events component is declared as
 * a dependency.
 */
package com.dralatix.conference.speakers;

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
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.speakers.adapter.SpeakerRowCursorAdapter;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.conference.speakers.dao.SpeakerDAOImpl;
import com.dralatix.conference.speakers.view.details.SpeakerDetailsActivity;
import com.dralatix.conference.speakers.view.search.SpeakerSearchActivity;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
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

import java.util.HashSet;
import java.util.Set;

public class QMSpeakersComponent extends QMComponentBase implements QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {

    /**
     * Null until setup or setSpeakerDAO runs; getListData and SpeakerRowCursorAdapter dereference
     * it directly.
     */
    private SpeakerDAO mSpeakerDAO;

    public QMSpeakersComponent(Context applicationContext, QMQuickEvent quickEvent, Injector injector) {
        super(applicationContext, quickEvent, injector);
    }

    /**
     * Static, so it can be read without an instance, the way getDependentComponentNames reads the
     * events component's name.
     */
    public static String getComponentName() {
        return "Speakers";
    }

    @Override
    public void setup(Context applicationContext) {
        // The DAO is built from the event's QM context, locale manager and this component's
        // database manager.
        mSpeakerDAO = new SpeakerDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
    }

    @Override
    protected Set<String> getDependentComponentNames() {
        // A new set on each call, so callers can modify it without affecting the component.
        Set<String> dependentComponents = new HashSet<>();
        dependentComponents.add(QMEventsComponent.getComponentName());
        return dependentComponents;
    }

    @Override
    public void tearDown() {
    }

    /**
     * Both refresh overloads do nothing, and the callback variant never invokes its callback.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void refresh(final QMCallback callback) {

    }

    @Override
    public Intent getDetailIntent(Context context, QMObject object) {
        // The object argument is ignored; which speaker to show is added by callers as an extra,
        // as getOnListItemClickedIntent does with "ID".
        Intent intent = new Intent(context, SpeakerDetailsActivity.class);
        intent.putExtra("component_id", getComponentId());
        // The title falls back to the bundled LABEL_DETAILS string when the localer has no value.
        intent.putExtra("activity_title", getLocaler().getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject object) {
        // Returns null: this component offers details only through getDetailIntent.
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
    public QMFragment getMainFragment(Bundle bundle) {
        // A caller-supplied bundle is reused and gets the two keys written over any existing
        // values; null gets a fresh bundle.
        if(bundle==null){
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
        Intent intent = new Intent(context, SpeakerSearchActivity.class);
        intent.putExtra("component_id", this.getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
        // A new helper per call, typed to pair the cursor adapter with Cursor data as
        // QMStandardListProvider's generics require.
        return new CursorLoaderHelperImpl2();
    }

    public SpeakerDAO getSpeakerDAO() {
       return mSpeakerDAO;
    }

    public void setSpeakerDAO(SpeakerDAO dao){
        mSpeakerDAO = dao;
    }

    @Override
    public Cursor getListData(Context context) {
        // Requires the DAO to be set; returns the DAO's full listing cursor with no filter.
        return mSpeakerDAO.getListingData();
    }

    @Override
    public QMCursorAdapter2 getListAdapter(Context context, Cursor data) {
        QMQuickEvent quickEvent = getQMQuickEvent();
        QMStyleSheet styleSheet = quickEvent.getStyleSheet();
        QPicQMContext mQPicContext = quickEvent.getQPicContext();

        // Passing this lets the adapter read the same SpeakerDAO for binding rows and for search
        // filtering.
        return new SpeakerRowCursorAdapter(
                context,
                mQPicContext,
                styleSheet,
                this,
                data,
                getListRowLayout()
        );
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
        // A null object is acceptable because getDetailIntent ignores it; the row id, e.g. 42, is
        // added as the long extra "ID" next to the component and app id extras.
        Intent intent = getDetailIntent(context, null);
        Bundle args = new Bundle();
        args.putLong("ID", id);
        intent.putExtras(args);
        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.speakers_row;
    }

    @Override
    public String getListHeaderMessage(Context context) {
        // Empty-list message: localized LABEL_EMPTY_SPEAKERS with the resource string as fallback
        // and the component title as a third argument.
        String emptyMessage =  getLocaler().getString(L.LABEL_EMPTY_SPEAKERS, context.getResources().getString(R.string.LABEL_EMPTY_SPEAKERS), getTitle());
        return emptyMessage;
    }

    @Override
    public String getListTitle(Context ctx) {
        return null;
    }

    @Override
    public int getPlaceholderResourceId() {
        return R.drawable.bg_speakers;
    }

    @Override
    public boolean providesOptionsMenu() {
        // Enables the menu inflated in getOnCreateOptionsMenu and handled in
        // getOnOptionsItemSelected.
        return true;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        // Context menus are off, and the two context-menu callbacks below do nothing.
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
        inflater.inflate(R.menu.list_standard_menu, menu);
    }

    @Override
    public boolean getOnOptionsItemSelected(Context context, MenuItem item, Cursor data) {
        // Only the search item is consumed, launching the search screen directly from the given
        // context; other ids return false.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.search:
                Intent intent = getSearchIntent(context);
                context.startActivity(intent);
                break;

            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public QMStandardListProvider getListFragmentInterface() {
        // The component is its own list provider.
        return this;
    }

}
