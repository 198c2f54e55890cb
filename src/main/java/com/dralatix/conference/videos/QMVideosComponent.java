/*
 * Supplies the video list screen: it builds the intent and fragment that open the list, hands the
 * list framework a cursor of active videos from its DAO along with a row adapter to draw them, and
 * turns a tapped row into either a browser launch or a playback intent. The DAO is created in
 * setup and read by getListData, getListAdapter and getOnListItemClickedIntent, so setup or
 * setVideoDAO must run before any of them. Options menus, context menus, search and detail
 * fragments are declined by returning false or null, or by doing nothing.
 */
package com.dralatix.conference.videos;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.adapter.QMCursorBaseAdapter2;
import com.dralatix.common.VideoPlayActivity;
import com.dralatix.conference.videos.adapter.VideoRowCursorAdapter;
import com.dralatix.conference.videos.dao.VideoDAO;
import com.dralatix.conference.videos.dao.VideoDAOImpl;
import com.dralatix.conference.videos.model.QMVideo;
import com.dralatix.conference.videos.view.VideosListFragment;
import com.dralatix.conference13.R;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMStandardListFragmentActivity;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public class QMVideosComponent extends QMComponentBase implements QMStandardListProvider<QMCursorBaseAdapter2, Cursor> {

    /**
     * Shared by the listing query, the row adapter and click handling; it stays null until setup
     * or setVideoDAO assigns it.
     */
    private VideoDAO mVideoDAO;

    public QMVideosComponent(final Context context, QMQuickEvent quickEvent, final Injector injector){
        super(context, quickEvent, injector);
    }

    @Override
    public void setup(final Context context){
        // Builds the DAO from the event's context, locale manager and database manager, replacing
        // any DAO set earlier through setVideoDAO.
        mVideoDAO = new VideoDAOImpl(getQMQuickEvent().getQMContext(), getQMQuickEvent().getQMEventLocaleManager(), getDatabaseManager());
    }

    @Override
    public void onPostSetup(Context context) {
        super.onPostSetup(context);
    }

    @Override
    public void tearDown(){
    }

    @Override
    public void refresh(){
    }

    @Override
    public void refresh(QMCallback refresh) {
    }

    @Override
    public Intent getDetailIntent(Context context, QMObject object) {
        // The playback intent carries the component id, a localized title and the app id; click
        // handling later adds the video URL as its data. The localizer receives both the key and
        // the bundled resource string for the same label.
        Intent i = new Intent(context, VideoPlayActivity.class);
        i.putExtra("component_id", getComponentId());
        i.putExtra("activity_title", getLocaler().getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
        i.putExtra("snapEventAppId", getQMQuickEvent().getAppId());
        return i;
    }

    @Override
    public QMFragment getDetailFragment(Context context, QMObject object) {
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
        // A null bundle is replaced; a supplied bundle is reused, and its component id and app id
        // entries are overwritten.
        if(bundle==null){bundle = new Bundle();}
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQMQuickEvent().getAppId());
        QMFragment frag = new VideosListFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Intent getSearchIntent(Context context) {
        return null;
    }


    /**
     * Replaces the DAO used for listing, rows and clicks; a later setup call overwrites it again.
     */
    public void setVideoDAO(VideoDAO dao){
        this.mVideoDAO = dao;
    }

    public static String getComponentName() {
        return "Videos";
    }

    @Override
    public LoaderAdapterHelper<QMCursorBaseAdapter2, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl2();
    }

    @Override
    public Cursor getListData(final Context ctx) {
        return mVideoDAO.getListingData();
    }

    @Override
    public QMCursorAdapter2 getListAdapter(final Context ctx, final Cursor data) {
        QMQuickEvent quickEvent = getQMQuickEvent();
        QMStyleSheet styleSheet = quickEvent.getStyleSheet();
        QPicQMContext mQPicContext = quickEvent.getQPicContext();
        // The adapter receives the same DAO so that each row can build its video from the cursor;
        // the placeholder comes from getPlaceholderDrawable.
        return new VideoRowCursorAdapter(
                            ctx,
                            mVideoDAO,
                            mQPicContext,
                            styleSheet,
                            data,
                            getPlaceholderDrawable(ctx));
    }

    @Override
    public boolean getRegisterForContextMenu() {
        return false;
    }

    @Override
    public boolean getOnContextItemSelected(
            Context ctx, MenuItem item, Cursor data) {
        return false;
    }

    @Override
    public boolean providesOptionsMenu() {
        return false;
    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater,
                                       Cursor data) {
    }

    @Override
    public boolean getOnOptionsItemSelected(final Context ctx,
                                            MenuItem item, final Cursor data) {
        return false;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu,
                                       View view, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {
    }

    @Override
    public Intent getOnListItemClickedIntent(
            Context context, int position, long id, Cursor data) {

        // Builds the video from the row at the clicked position of the list's cursor; the position
        // argument, not the id, selects the row.
        QMVideo video = mVideoDAO.init(data, position);

        String url = video.getAndroidUrl();

        Intent intent = getDetailIntent(context, null);

        if (url.contains("youtube")) {
            // If the browser cannot be opened, a warning is logged and the playback intent is
            // returned without data.
            try {
                ActivityUtility.openInDeviceBrowser(context, url);
                intent = null; // Don't bother with the activity if we started the Browser
            } catch (Exception e) {
                QL.with(getQMQuickEvent().getQMContext(), this).w("cannot open youtube " + e.getMessage());
            }
        } else {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }

            intent.setData(Uri.parse(url));
            // setFlags replaces any flags already on the intent, leaving only NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory("android.intent.category.BROWSABLE");
        }

        // Analytics is reported for every click, including the browser case, and before invalidate
        // is called on the video.
        getQMQuickEvent().getQMAnalyticsHelper().reportAnalyticsByKey(getName(), "details:primary", video.getObjectId());
        video.invalidate();
        return intent;
    }

    @Override
    public int getListRowLayout() {
        return R.layout.video_row;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        return "";
    }

    @Override
    public String getListTitle(Context ctx) {
        // The third argument passes the component title along with the localization key and the
        // bundled empty-list label.
        return getLocaler().getString(
                L.LABEL_EMPTY_VIDEOS,
                ctx.getResources().getString(R.string.LABEL_EMPTY_VIDEOS), getTitle());
    }

    @Override
    public int getPlaceholderResourceId() {
        return R.drawable.bg_videos;
    }

    @Override
    public QMStandardListProvider getListFragmentInterface() {
        // Returns this component, which implements the list provider contract itself.
        return this;
    }

}
