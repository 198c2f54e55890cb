/*
 * Draws one video row per cursor position: bindContents builds the video from the current row
 * through the DAO, fills in the title, a formatted duration and a thumbnail loaded with the
 * Picasso request builder, and stores the three views in fields. styleContents then styles the
 * views those fields hold, so it depends on bindContents having run for the same row first.
 */
package com.dralatix.conference.videos.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.videos.dao.VideoDAO;
import com.dralatix.conference.videos.model.QMVideo;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;
import com.squareup.picasso.RequestCreator;

public class VideoRowCursorAdapter extends QMCursorAdapter2 {


    /**
     * These fields are overwritten on every bind, so they always refer to the views of the row
     * bound last.
     */
    protected TextView qDurationTextView;
    protected TextView qVideoNameTextView;
    protected ImageView qVideoIV;

    private QPicQMContext mQPicContext;

    private VideoDAO mVideoDAO;
    private Drawable placeHolder;

	public VideoRowCursorAdapter(Context context, VideoDAO videoDAO, QPicQMContext QPicContext, QMStyleSheet styleSheet, Cursor c, Drawable placeHolder) { 
		super(context, styleSheet, c, true);
        this.mVideoDAO = videoDAO;
    	this.mQPicContext = QPicContext;
    	this.placeHolder = placeHolder;
    }

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
        QMVideo video = mVideoDAO.init(cursor);
        qVideoNameTextView = (TextView) view.findViewById(R.id.videoTitle);
        qDurationTextView = (TextView) view.findViewById(R.id.videoSubtitle);
        qVideoIV = (ImageView) view.findViewById(R.id.videoImage);

        TextUtility.setText(qVideoNameTextView, video.getTitle());
        int duration = video.getDuration();
        // A zero duration shows a single space instead of a formatted time string.
        if (duration == 0) {
        	TextUtility.setText(qDurationTextView, " ");
        } else {
        	TextUtility.setText(qDurationTextView, DateTimeExtensions.getTimeString(duration));
        }

        String imageUrl = video.getImageUrl();

        RequestCreator image = mQPicContext
                .with(context)
                .load(imageUrl);

            // The drawable passed to the constructor takes precedence; the bundled video image is
            // used only when it is null.
            if (placeHolder != null) {
                image = image.placeholder(placeHolder);
            } else {
                image = image.placeholder(R.drawable.image_video_default);
            }
            image.into(qVideoIV);
	}
	
	@Override
	protected void styleContents(View view) {
		TextUtility.setTextStylePrimary(qVideoNameTextView, styleSheet);
		TextUtility.setTextStyleSecondary(qDurationTextView, styleSheet);
	}

	@Override
	protected int getLayoutByViewType(int viewCode) {
		return R.layout.video_row;
	}
	
}
