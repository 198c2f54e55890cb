/*
 * Binds TrackRow items into list_subtitle_row views, showing a title, an arrow for real tracks
 * only, and a subtitle that is always hidden. bindContents stores the current row and its views in
 * fields that styleContents then reads, because styleContents receives no position. styleContents
 * must therefore run after bindContents for the same row.
 */
package com.dralatix.conference.tracks.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.conference.tracks.model.QMTrack;
import com.dralatix.conference.tracks.view.TrackRow;
import com.dralatix.conference13.R;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class TracksRowArrayAdapter extends QMArrayViewHolderAdapter2<TrackRow> {

    /**
     * These three fields describe the most recently bound row and are overwritten on each
     * bindContents call.
     */
    private TextView mTrackTextView;
    private ImageView mRowArrowIV;
    private TrackRow currentTrackRow;

    public TracksRowArrayAdapter(Context context, QMQuickEvent mEvent,
            ArrayList<TrackRow> tracks) {
        super(context, mEvent, tracks);
    }

    @Override
    protected ViewHolder createRowViewHolder(View row) {
        ViewHolder rowViewHolder = new ViewHolder();
        rowViewHolder.putViewFromParent(row, R.id.listSubtitleRowTitle);
        rowViewHolder.putViewFromParent(row, R.id.rowArrow);
        rowViewHolder.putViewFromParent(row, R.id.listSubtitleRowSubtitle);
        return rowViewHolder;
    }

    @Override
    protected void bindContents(ViewHolder row, int position) {
        TrackRow qTrackRow = qList.get(position);
        mTrackTextView = (TextView) row.get(R.id.listSubtitleRowTitle);
        mRowArrowIV = (ImageView) row.get(R.id.rowArrow);
        currentTrackRow = qTrackRow;
        // A row with no track is the full-schedule entry. It shows its own title and hides the
        // arrow, because it does not lead to a single track.
        if(currentTrackRow.getTrack() == null) {
            TextUtility.setText(mTrackTextView, qTrackRow.getTitle());
            TextUtility.setViewVisibility(mRowArrowIV, View.GONE);
        } else {
            QMTrack qTrack = currentTrackRow.getTrack();
            TextUtility.setText(mTrackTextView, qTrack.getTitle());
            TextUtility.setViewVisibility(mRowArrowIV, View.VISIBLE);
        }
        TextView subTitle = (TextView) row.get(R.id.listSubtitleRowSubtitle);
        // The subtitle view exists in the shared layout but is hidden for every track row.
        TextUtility.setViewVisibility(subTitle, View.GONE);
    }

    @Override
    protected void styleContents(ViewHolder row) {
        // Both kinds of row use the default text size plus 2, so a default of 14 gives 16. Only
        // the style differs: primary colour and bold for the full-schedule row, secondary colour
        // and normal weight for tracks.
        if(currentTrackRow.getTrack() == null) {
            TextUtility.setTextStyle(mTrackTextView, styleSheet.getDefaultTextSize() + 2,
                    styleSheet.getPrimaryColor(), Typeface.BOLD);
        } else {
            TextUtility.setTextStyle(mTrackTextView, styleSheet.getDefaultTextSize() + 2,
                    styleSheet.getSecondaryColor(), Typeface.NORMAL);
        }
    }

    @Override
    protected int getLayoutByViewType(int viewType) {
        return R.layout.list_subtitle_row;
    }

    /**
     * Every row returns header id 0 and an empty header text, so all rows fall under the same
     * header.
     */
    @Override
    public long getHeaderId(int position) {

        return 0;
    }

    @Override
    protected String getHeaderViewText(int position) {

        return "";
    }

}
