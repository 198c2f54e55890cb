/*
 * Supplies the tracks list screen: its data, adapter, row layout, click intents and options menu.
 * getListData puts a synthetic "full schedule" row with no track at position 0, followed by one
 * row per track from the DAO cursor. The click handler relies on that layout, treating position 0
 * as the full schedule. Clicks open the Events component's main view with extras, and search is
 * routed through the Tracks component to the Events search.
 */
package com.dralatix.conference.tracks;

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

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QMEventsComponent;
import com.dralatix.conference.tracks.adapter.TracksRowArrayAdapter;
import com.dralatix.conference.tracks.dao.TrackDAO;
import com.dralatix.conference.tracks.model.QMTrack;
import com.dralatix.conference.tracks.view.TrackRow;
import com.dralatix.conference13.R;
import com.dralatix.core.loader.helper.ArrayViewHolderLoaderHelperImpl2;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.qmactivity.QMStandardListProvider;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;

import java.util.ArrayList;

public class TrackStandardListProviderImpl implements QMStandardListProvider<QMArrayViewHolderAdapter2<TrackRow>, ArrayList<TrackRow>> {

    protected QMTracksComponent mTracksComponent;
    /**
     * Read from the component once at construction, so it must already be set by the time the
     * provider is built.
     */
    private TrackDAO mTrackDAO;

    public TrackStandardListProviderImpl(QMTracksComponent tracksComponent){
        this.mTracksComponent = tracksComponent;
        this.mTrackDAO = tracksComponent.getTrackDAO();
    }

    @Override
    public LoaderAdapterHelper<QMArrayViewHolderAdapter2<TrackRow>, ArrayList<TrackRow>> getLoaderHelper() {
        return new ArrayViewHolderLoaderHelperImpl2<TrackRow>(true);
    }

    @Override
    public ArrayList<TrackRow> getListData(Context ctx) {
        ArrayList<TrackRow> resultList = new ArrayList<TrackRow>();

        String fullScheduleTitle = mTracksComponent.getQMQuickEvent().getLocaler()
                .getString(L.BUTTON_FULL_SCHEDULE, ctx.getString(R.string.BUTTON_FULL_SCHEDULE));

        // A null track marks the full-schedule row; TracksRowArrayAdapter checks getTrack() ==
        // null to show it bold in the primary colour with no arrow.
        TrackRow fullScheduleTrackRow = new TrackRow(fullScheduleTitle, null);
        resultList.add(fullScheduleTrackRow);

        // Rows are read by index through init(mCursor, i). With three tracks the list holds four
        // rows, and the track at cursor index 1 lands at list position 2.
        Cursor mCursor = mTrackDAO.getListingData();

        for (int i = 0; i < mCursor.getCount(); i++) {
            QMTrack qTrack = mTrackDAO.init(mCursor, i);
            TrackRow qTrackRow = new TrackRow(qTrack);
            resultList.add(qTrackRow);
        }
        // The cursor is closed once every row has been turned into a TrackRow.
        mCursor.close();
        return resultList;
    }

    @Override
    public QMArrayViewHolderAdapter2<TrackRow> getListAdapter(Context ctx, ArrayList<TrackRow> data) {
        return new TracksRowArrayAdapter(ctx, mTracksComponent.getQMQuickEvent(), data);
    }

    @Override
    public int getListRowLayout() {
        return R.layout.list_subtitle_row;
    }

    @Override
    public String getListHeaderMessage(Context ctx) {
        return null;
    }

    @Override
    public String getListTitle(Context ctx) {
        return null;
    }

    @Override
    public int getPlaceholderResourceId() {
        return 0;
    }

    @Override
    public Drawable getPlaceholderDrawable(Context context) {
        return mTracksComponent == null ? null : mTracksComponent.getPlaceholderDrawable(context);
    }

    @Override
    public boolean providesOptionsMenu() {
        return true;
    }

    @Override
    public Intent getOnListItemClickedIntent(Context context, int position, long id, ArrayList<TrackRow> data) {
        // The Events main view intent is reused, and the bundle below tells it which title and
        // track to show.
        QMComponent qpEventsComponent = (QMComponent) mTracksComponent.getQMQuickEvent().getQMComponentsByName().get(QMEventsComponent.getComponentName());
        Intent intent = qpEventsComponent.getMainViewIntent(context);
        Bundle bundle = new Bundle();
        TrackRow qTrackRow = data.get(position);
        // Position 0 is always the full-schedule row added in getListData. It sends only the
        // title, with no track id, and reports no analytics.
        if(position == 0) {
            String title = mTracksComponent.getQMQuickEvent().getLocaler()
                    .getString(L.BUTTON_FULL_SCHEDULE, context.getString(R.string.BUTTON_FULL_SCHEDULE));

            bundle.putString("activity_title", title);
        } else {
            QMTrack track = qTrackRow.getTrack();
            bundle.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID,
                    track.getObjectId());
            bundle.putString("activity_title", track.getTitle());
            // Analytics are reported with the track's title, and only when a real track is
            // clicked.
            mTracksComponent.getQMQuickEvent().getQMAnalyticsHelper().reportAnalyticsByDescription(track.getTitle(), "");
        }
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo,ArrayList<TrackRow> data) {
    }

    @Override
    public boolean getRegisterForContextMenu() {
        return false;
    }

    @Override
    public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, ArrayList<TrackRow> data) {
        // The standard list menu supplies the search item handled in getOnOptionsItemSelected.
        inflater.inflate(R.menu.list_standard_menu, menu);
    }

    @Override
    public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, ArrayList<TrackRow> data) {
        boolean handled = false;
        Intent intent = null;
        // Only the search item is handled here; every other item leaves handled false, so the
        // method returns false for it.
        switch (item.getItemId()) {
            case R.id.search:

                // getSearchIntent on the Tracks component returns the Events component's search
                // intent.
                intent = mTracksComponent.getSearchIntent(ctx);
                ctx.startActivity(intent);

                handled = true;
                break;

            default:
                break;
        }
        return handled;
    }

    @Override
    public boolean getOnContextItemSelected(Context ctx, MenuItem item, ArrayList<TrackRow> data) {
        return false;
    }

}
