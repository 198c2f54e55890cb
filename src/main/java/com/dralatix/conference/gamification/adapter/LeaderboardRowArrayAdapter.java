/*
 * Binds leaderboard attendees to rows that all use the leaderboard_row layout. The base adapter
 * calls createRowViewHolder for a new row to cache its four views. It calls bindContents per
 * position to fill the rank, name, score and photo from qList. styleContents applies the style
 * sheet's text sizes, colors and weights. Item ids are row positions, not attendee ids.
 */
package com.dralatix.conference.gamification.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayViewHolderAdapter2;
import com.dralatix.conference.gamification.model.QMLeaderboardAttendee;
import com.dralatix.conference13.R;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.ArrayList;

/**
 * Leaderboard rows: rank, photo, name and score of an attendee. The list has no section headers.
 */
public class LeaderboardRowArrayAdapter extends QMArrayViewHolderAdapter2<QMLeaderboardAttendee> {

    /**
     * Image loader taken from the quick event in the constructor and used for every row photo.
     */
    private QPicQMContext mQPicContext;

    public LeaderboardRowArrayAdapter(Context context, QMQuickEvent qmQuickEvent, ArrayList<QMLeaderboardAttendee> attendees) {
        super(context, qmQuickEvent, attendees);
        mQPicContext = qmQuickEvent.getQPicContext();
    }

    @Override
    protected int getLayoutByViewType(int viewType) {
        // Every view type maps to the same layout, so any recycled row can show any attendee.
        return R.layout.leaderboard_row;
    }

    @Override
    protected ViewHolder createRowViewHolder(View row) {
        // Caches the parent and the four child views by id, so binding and styling fetch them
        // without searching the row again.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.putParent(row);
        viewHolder.putViewFromParent(row, R.id.leaderboardRowRank);
        viewHolder.putViewFromParent(row, R.id.leaderboardRowImage);
        viewHolder.putViewFromParent(row, R.id.leaderboardRowName);
        viewHolder.putViewFromParent(row, R.id.leaderboardRowScore);
        return viewHolder;
    }

    @Override
    protected void bindContents(ViewHolder viewHolder, int position) {
        // qList is the attendee list passed to the constructor, indexed by row position.
        QMLeaderboardAttendee attendee = qList.get(position);
        TextView rankTextView = (TextView) viewHolder.get(R.id.leaderboardRowRank);
        ImageView photoImageView = (ImageView) viewHolder.get(R.id.leaderboardRowImage);
        TextView nameTextView = (TextView) viewHolder.get(R.id.leaderboardRowName);
        TextView scoreTextView = (TextView) viewHolder.get(R.id.leaderboardRowScore);

        TextUtility.setText(rankTextView, attendee.getRank());
        TextUtility.setText(nameTextView, attendee.getName());
        TextUtility.setText(scoreTextView, attendee.getScore());

        // Rows without a photo show the default attendee image; a recycled row must not keep the
        // photo of another attendee.
        String imageUrl = attendee.getImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            mQPicContext.with(mContext)
                    .load((String) null)
                    .placeholder(R.drawable.image_attendee_default)
                    .into(photoImageView);
        } else {
            // Only real photos get cropped to a circle; the default image in the branch above is
            // shown uncropped.
            mQPicContext.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.drawable.image_attendee_default)
                    .transform(new CropCircleTransformation())
                    .into(photoImageView);
        }
    }

    @Override
    protected void styleContents(ViewHolder viewHolder) {
        // Rank and score are both bold at the default size, rank in the primary color and score in
        // the secondary one, while the name takes the primary text style.
        TextUtility.setTextStyle((TextView) viewHolder.get(R.id.leaderboardRowRank), styleSheet.getDefaultTextSize(),
                styleSheet.getPrimaryColor(), Typeface.BOLD);
        TextUtility.setTextStylePrimary((TextView) viewHolder.get(R.id.leaderboardRowName), styleSheet);
        TextUtility.setTextStyle((TextView) viewHolder.get(R.id.leaderboardRowScore), styleSheet.getDefaultTextSize(),
                styleSheet.getSecondaryColor(), Typeface.BOLD);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the same attendee gets a different id whenever the ranking
        // order shifts.
        return position;
    }
}
