/*
 * Connects the speak-out feature to the conference app. setup builds a network helper, injects it,
 * creates a DAO over the event's database manager and registers on the event bus; tearDown
 * unregisters. Refresh requests go through the network helper with a wrapping callback that posts
 * a QMSpeakOutsDidUpdateEvent on the bus before it passes the result to the caller's callback.
 * Detail intents and list adapters come from the Attendees component, which is declared as a
 * dependency. The component is its own list provider for the standard list activity, and on a
 * database swap it clears the stored last-update key and every speak-out row.
 */
package com.dralatix.conference.speakouts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.adapter.QMCursorViewHolderAdapter2;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.social.QMContentReporter;
import com.dralatix.conference.speakouts.adapter.SpeakOutCursorRowAdapter;
import com.dralatix.conference.speakouts.dao.SpeakOutDAO;
import com.dralatix.conference.speakouts.dao.SpeakOutDAOImpl;
import com.dralatix.conference.speakouts.event.QMSpeakOutsDidUpdateEvent;
import com.dralatix.conference.speakouts.service.SpeakOutsNetworkHelper;
import com.dralatix.conference.speakouts.service.SpeakOutsNetworkHelperImpl;
import com.dralatix.conference.speakouts.view.SpeakOutsListFragment;
import com.dralatix.conference.speakouts.view.details.SpeakOutPostActivity;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.events.OnDatabaseSwapCompleteEvent;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.Set;

public class QMSpeakoutsComponent extends QMComponentBase implements
        QMStandardListProvider<QMCursorBaseAdapter2, Cursor>, QMContentReporter {

    /**
     * Stays null until setup runs, so refresh, submitSpeakOut, deleteSpeakOut and report all need
     * setup to have run first; setNetworkHelper can replace it.
     */
    private SpeakOutsNetworkHelper mNetworkHelper;
    /**
     * Built in setup and shared with the row adapters that getListAdapter creates, and with
     * SpeakoutsStandardListProvider through getSpeakOutDAO.
     */
    private SpeakOutDAO mSpeakOutDAO;
    /**
     * Passed as the limit argument of every getSpeakOuts call made by refresh.
     */
    private int refreshLimits = 50;
    /**
     * Passed as the timestamp argument of every getSpeakOuts call made by refresh.
     */
    private int refreshTimeStamp = 0;
    /**
     * Used only by resetLastUpdateTimestamp to remove the stored last-update key.
     */
    private QMSharedPreferenceManager qmSharedPref;

    public QMSpeakoutsComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
        qmSharedPref = new QMSPManagerImpl(context);
    }

    public static String getComponentName() {
        return "Speakouts";
    }

    /**
     * Sets up the network helper and the SpeakOutDAO instance,
     * and registers this component on the event bus.
     *
     * @param context
     */
    @Override
    public void setup(Context context) {
        // The helper gets the quick event and context here, and the injector fills its remaining
        // dependencies on the next step, before any network call can use it.
        mNetworkHelper = new SpeakOutsNetworkHelperImpl(getQMQuickEvent(), context);

        getInjector().inject(mNetworkHelper);

        mSpeakOutDAO = new SpeakOutDAOImpl(getQMQuickEvent().getQMContext(),
                getQMQuickEvent().getQMEventLocaleManager(),
                getDatabaseManager()
        );
        // This registration lets onDatabaseSwapCompleteEvent receive swap events; tearDown removes
        // it.
        QMEventBus.getInstance().register(this);
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
    }

    @Override
    public void tearDown() {
        QMEventBus.getInstance().unregister(this);
    }

    /**
     * SpeakOuts depends on attendees.
     *
     * @return set containing the name of the Attendees component
     */
    @Override
    protected Set<String> getDependentComponentNames() {
        // getDetailIntent and getListAdapter look up the Attendees component by this name and cast
        // it, so it has to be present.
        Set<String> setOfDependentComponents = new HashSet<String>();
        setOfDependentComponents.add(QMAttendeesComponent.getComponentName());
        return setOfDependentComponents;
    }

    @Override
    public void refresh() {
        // With a null callback, only the bus event reports the outcome, because the wrapping
        // callback skips a null UI callback.
        refresh(null);
    }

    @Override
    public void refresh(QMCallback callback) {
        // Empty strings go in for the two string arguments. The outcome arrives through the
        // wrapping callback, not as a return value.
        mNetworkHelper.getSpeakOuts(getRefreshCallback(callback), "", "", refreshTimeStamp, refreshLimits);
    }

    @Override
    public Intent getDetailIntent(Context context, QMObject object) {
        // Detail screens come from the Attendees component. If the name map has no entry for it,
        // the next line throws a NullPointerException.
        QMAttendeesComponent attendeesComponent = (QMAttendeesComponent) getQMQuickEvent().getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
        Intent intent = attendeesComponent.getDetailIntent(context, object);
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject object) {
        QL.with(getQMQuickEvent().getQMContext(), this).w(
                "Detail fragment for SpeakOut is currently unsupported. Please use getDetailIntent() instead");
        // Always returns null after a warning log, so callers must use getDetailIntent.
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        // The component id and app id extras let the list activity find this component and its
        // event.
        Intent intent = new Intent(context, QMStandardListFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId",
                getQMQuickEvent().getAppId());
        return intent;
    }


    @Override
    public QMFragment getMainFragment(Bundle extras) {
        // A null bundle is replaced with a new one. A caller's bundle is changed in place by the
        // puts below.
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString("component_id",
                getComponentId());
        extras.putString("snapEventAppId",
                getQMQuickEvent().getAppId());
        QMFragment frag = SpeakOutsListFragment.newInstance(extras);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        QL.with(getQMQuickEvent().getQMContext(), this).d(
                "Search fragment for SpeakOut is currently unsupported. Please use getDetailIntent() instead");
        // Always returns null after a debug log.
        return null;
    }

    public Intent getSubmitSpeakoutIntent(Context context) {
        Intent intent = new Intent(context, SpeakOutPostActivity.class);
        intent.putExtra("component_id", getComponentId());
        // The title comes from the localer key, and the app's string resource is used when the key
        // has no value.
        intent.putExtra("activity_title", getLocaler().getString(
                L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }


    /**
     * Wraps the caller's callback so that every refresh outcome is also broadcast on the event
     * bus.
     */
    private QMCallback<Boolean> getRefreshCallback(
            final QMCallback<Boolean> uiUpdateCallback) {

        return new QMCallback<Boolean>() {

            @Override
            public void done(Boolean result, Exception e) {
                // Both branches post a new QMSpeakOutsDidUpdateEvent whose updateSuccess equals
                // result, so bus subscribers hear about failures as well as successes.
                if (result) {
                    QMSpeakOutsDidUpdateEvent event = new QMSpeakOutsDidUpdateEvent();
                    event.updateSuccess = true;
                    QMEventBus.getInstance().post(event);
                } else {
                    QMSpeakOutsDidUpdateEvent event = new QMSpeakOutsDidUpdateEvent();
                    event.updateSuccess = false;
                    QMEventBus.getInstance().post(event);
                }

                // The caller's callback runs after the bus post and gets the original result and
                // exception unchanged.
                if (uiUpdateCallback != null)
                    uiUpdateCallback.done(result, e);
            }

        };

    }

    public void submitSpeakOut(
            QMCallback<Boolean> callback,
            String content
    ) {
        // Empty strings go in for the last two network arguments.
        mNetworkHelper.submitSpeakOut(callback, content, "", "");
    }

    public void deleteSpeakOut(QMCallback<Boolean> callback, String speakOutId) {
        mNetworkHelper.deleteSpeakOut(callback, speakOutId);
    }


    @Override
    public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
        // A new helper instance is returned on each call.
        return new CursorLoaderHelperImpl2();
    }

    @Override
    public Cursor getListData(Context mContext) {
        return null;
    }

    @Override
    public QMCursorViewHolderAdapter2 getListAdapter(Context mContext, Cursor data) {
        QMStyleSheet styleSheet = getQMQuickEvent().getStyleSheet();
        QMAttendeesComponent qmAttendeesComponent = (QMAttendeesComponent) getQMQuickEvent().getQMComponentsByName().get(QMAttendeesComponent.getComponentName());
        AttendeeDAO attendeeDAO = qmAttendeesComponent.getQPAttendeeDAO();
        // The adapter gets the attendee DAO, this component's speak-out DAO and the cursor
        // together. The final argument is passed as true.
        return new SpeakOutCursorRowAdapter(mContext, styleSheet, attendeeDAO, mSpeakOutDAO, data, true);
    }

    @Override
    public Intent getOnListItemClickedIntent(Context mContext, int mPosition, long rowId, Cursor data) {
        // Returning null means a row tap produces no intent from this provider.
        return null;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.social_status_row;
    }

    @Override
    public String getListHeaderMessage(Context mContext) {
        // The English text is the fallback when the localer has no value for the key.
        return getLocaler().getString(L.LABEL_EMPTY_SPEAKOUT_MESSAGE, "Start a conversation now.");
    }

    @Override
    public String getListTitle(Context mContext) {
        return getLocaler().getString(L.LABEL_EMPTY_SPEAKOUT_TITLE, "No Conversation");
    }

    @Override
    public int getPlaceholderResourceId() {
        return R.drawable.bg_speakout;
    }

    @Override
    public boolean providesOptionsMenu() {
        // Reports an options menu even though getOnCreateOptionsMenu below adds no items.
        return true;
    }

    @Override
    public boolean getRegisterForContextMenu() {
        // Returning false keeps the context-menu callbacks below from being registered.
        return false;
    }

    @Override
    public boolean getOnContextItemSelected(Context mContext, MenuItem mItem, Cursor data) {
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context mContext, ContextMenu mMenu, View mView, ContextMenu.ContextMenuInfo mMenuInfo, Cursor data) {
        // should be overridden if registerForContextMenu is true
    }

    @Override
    public void getOnCreateOptionsMenu(Menu mMenu, MenuInflater mMenuInflater, Cursor data) {
        // should be overridden if providesOptionsMenu is true
    }

    @Override
    public boolean getOnOptionsItemSelected(Context mContext, MenuItem mItem, Cursor data) {
        return false;
    }

    @Override
    public QMStandardListProvider getListFragmentInterface() {
        // The component serves as its own list provider.
        return this;
    }

    /**
     * Replaces the DAO that setup created; adapters built after this call use the new one.
     */
    public void setSpeakOutDAO(SpeakOutDAO dao) {
        this.mSpeakOutDAO = dao;
    }

    public SpeakOutDAO getSpeakOutDAO() {
        return mSpeakOutDAO;
    }

    @Override
    public void report(String speakOUtId, QMCallback<Boolean> callback) {
        // Reporting goes through the network helper, and the result is delivered to the callback.
        mNetworkHelper.reportPost(speakOUtId, callback);
    }

    /**
     * Replaces the helper that setup created, so later network calls use this one.
     */
    protected void setNetworkHelper(SpeakOutsNetworkHelper mNetworkHelper) {
        this.mNetworkHelper = mNetworkHelper;
    }

    /**
     * Otto delivers this event because setup registered the component. The handler clears the
     * last-update key and all speak-out rows, and logs an error only when the DAO reports that the
     * delete failed.
     */
    @Subscribe
    public void onDatabaseSwapCompleteEvent(OnDatabaseSwapCompleteEvent event) {
        resetLastUpdateTimestamp();
        boolean successResetUserInfoDBData = resetUserInfoDBData();
        if (!successResetUserInfoDBData) {
            QL.with(event.qmContext, this).e("Unable to delete DB records!");
        }
    }

    public void resetLastUpdateTimestamp() {
        qmSharedPref.removeKey("speakoutLastpUpdateTimeStamp");
    }

    public boolean resetUserInfoDBData() {
        // Returns the DAO's result; false makes onDatabaseSwapCompleteEvent log an error.
        return mSpeakOutDAO.deleteAll();
    }
}
