/*
 * Plugs the like-minded feature into the event. setup builds the DAO and the injected network
 * helper; refresh and interest saves are forwarded to the helper; and two flags per attendee are
 * kept in shared preferences. The component is also its own list provider: the set list gets its
 * cursor from the DAO, shows it with LikeMindedSetRowCursorAdapter, and opens
 * LikeMindedInterestFragmentActivity with the tapped row's id. It provides no options or context
 * menus, no search and no detail fragment.
 */
package com.dralatix.conference.likeminded;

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
import com.dralatix.conference.likeminded.adapter.LikeMindedSetRowCursorAdapter;
import com.dralatix.conference.likeminded.dao.LikeMindedDAO;
import com.dralatix.conference.likeminded.dao.LikeMindedDAOImpl;
import com.dralatix.conference.likeminded.model.QMMyInterest;
import com.dralatix.conference.likeminded.service.LikeMindedNetworkHelper;
import com.dralatix.conference.likeminded.service.LikeMindedNetworkHelperImpl;
import com.dralatix.conference.likeminded.view.LikeMindedSetFragmentActivity;
import com.dralatix.conference.likeminded.view.LikeMindedSetListFragment;
import com.dralatix.conference.likeminded.view.details.LikeMindedInterestFragmentActivity;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;

import java.util.ArrayList;

/**
 * Like-minded interests: the user picks interests from sets (LikeMindeds/Interests); the server
 * uses them to find like-minded attendees. It is the list provider of the set list.
 */
public class QMLikeMindedComponent extends QMComponentBase implements QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {

    /**
     * Prefixes for per-attendee keys: the attendee id is appended, so attendee "42" reads
     * "likeMindedShowUserAlert_42".
     */
    private static final String PREF_SHOW_USER_ALERT = "likeMindedShowUserAlert_";
    private static final String PREF_USER_HAS_SEEN_INTERESTS = "likeMindedUserHasSeenInterests_";

    // No initialisers: setup runs inside the super constructor.
    private LikeMindedDAO mLikeMindedDAO;
    private LikeMindedNetworkHelper mNetworkHelper;
    private QMSharedPreferenceManager mPreferences;

    public QMLikeMindedComponent(Context context, QMQuickEvent quickEvent, Injector injector) {
        super(context, quickEvent, injector);
    }

    public static String getComponentName() {
        return "LikeMinded";
    }

    /**
     * Runs from the super constructor; the helper is injected before it is stored, so every caller
     * of getNetworkHelper receives an injected helper.
     */
    @Override
    public void setup(Context context) {
        mLikeMindedDAO = new LikeMindedDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
        LikeMindedNetworkHelperImpl networkHelper = new LikeMindedNetworkHelperImpl(getQMQuickEvent(), mLikeMindedDAO);
        // Must come before any network call the helper makes.
        getInjector().inject(networkHelper);
        mNetworkHelper = networkHelper;
        mPreferences = new QMSPManagerImpl(context);
    }

    @Override
    public void tearDown() {
    }

    @Override
    public void refresh() {
        // Re-downloads the interests with no callback to notify.
        refresh(null);
    }

    @Override
    public void refresh(QMCallback callback) {
        // The raw callback is passed on as a QMCallback<Boolean>, so whoever passes it receives
        // Boolean results.
        getInterests(callback);
    }

    public LikeMindedDAO getLikeMindedDAO() {
        return mLikeMindedDAO;
    }

    public LikeMindedNetworkHelper getNetworkHelper() {
        return mNetworkHelper;
    }

    /**
     * Downloads the user's picked interests; the callback runs on the main thread.
     */
    public void getInterests(QMCallback<Boolean> callback) {
        mNetworkHelper.getMyInterests(callback);
    }

    /**
     * Sends the whole selection of one set to the server.
     */
    public void saveInterests(QMCallback<Boolean> callback, String likeMindedId, ArrayList<String> interestIds) {
        mNetworkHelper.saveInterests(callback, likeMindedId, interestIds);
    }

    public void saveInterestLocally(QMMyInterest myInterest) {
        // Writes to the device only; a failure is logged and not rethrown, so the caller gets no
        // signal of it.
        try {
            myInterest.save();
        } catch (Exception e) {
            QL.with(getQMQuickEvent().getQMContext(), this).e("Could not save the interest", e);
        }
    }

    /**
     * Whether the one-time "like-minded attendees" notice is still to be shown to the attendee.
     */
    public boolean shouldShowUserAlert(String attendeeId) {
        // Defaults to true, so the notice shows until setShouldShowUserToast stores false for that
        // attendee.
        return mPreferences.getBooleanSharedPreferences(getQMQuickEvent().getQMContext(), PREF_SHOW_USER_ALERT + attendeeId, true);
    }

    public void setShouldShowUserToast(String attendeeId, boolean shouldShow) {
        // Writes the same key that shouldShowUserAlert reads.
        mPreferences.putBooleanSharedPreferences(getQMQuickEvent().getQMContext(), PREF_SHOW_USER_ALERT + attendeeId, shouldShow);
    }

    public boolean getUserHasSeenInterests(String attendeeId) {
        // Defaults to false until setUserHasSeenInterests stores true for that attendee.
        return mPreferences.getBooleanSharedPreferences(getQMQuickEvent().getQMContext(), PREF_USER_HAS_SEEN_INTERESTS + attendeeId, false);
    }

    public void setUserHasSeenInterests(String attendeeId, boolean hasSeen) {
        mPreferences.putBooleanSharedPreferences(getQMQuickEvent().getQMContext(), PREF_USER_HAS_SEEN_INTERESTS + attendeeId, hasSeen);
    }

    @Override
    public Intent getDetailIntent(Context context, QMObject object) {
        // The interests of one set; callers add the set row id under "ID".
        Intent intent = new Intent(context, LikeMindedInterestFragmentActivity.class);
        // These extras tell the activity which component and event it serves; "ID" carries the
        // set's row id when an object is given.
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        intent.putExtra("activity_title", getTitle());
        if (object != null) {
            intent.putExtra("ID", object.getId());
        }
        return intent;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject object) {
        // No fragment is offered; set details open only through getDetailIntent.
        return null;
    }

    @Override
    public Intent getMainViewIntent(Context context) {
        Intent intent = new Intent(context, LikeMindedSetFragmentActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return intent;
    }

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // Copies the caller's bundle so adding the two ids leaves the original unchanged; a null
        // bundle gives an empty one.
        Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
        args.putString("component_id", getComponentId());
        args.putString("snapEventAppId", getQMQuickEvent().getAppId());
        return LikeMindedSetListFragment.newInstance(args);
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
        // Returns a new helper on each call.
        return new CursorLoaderHelperImpl2();
    }

    @Override
    public Cursor getListData(Context context) {
        // The set rows come from the DAO's listing query each time the list loads.
        return mLikeMindedDAO.getListingData();
    }

    @Override
    public QMCursorAdapter2 getListAdapter(Context context, Cursor data) {
        return new LikeMindedSetRowCursorAdapter(context, getQMQuickEvent().getStyleSheet(), this, data, true);
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
        // Built without an object, so "ID" holds the list row id passed in here.
        Intent intent = getDetailIntent(context, null);
        intent.putExtra("ID", id);
        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.likeminded_set_interest_row;
    }

    @Override
    public String getListHeaderMessage(Context context) {
        return null;
    }

    @Override
    public String getListTitle(Context context) {
        return null;
    }

    @Override
    public int getPlaceholderResourceId() {
        // Shown by the list when there is no data to display.
        return R.drawable.bg_like_minded;
    }

    @Override
    public boolean providesOptionsMenu() {
        // This and the menu methods below return false or do nothing, so the set list adds no
        // options or context menus and handles no menu selections.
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
