/*
 * Binds each announcement cursor row into a card. bindContents turns the current row into a
 * QMAnnouncement through the DAO, then fills the title, the HTML description, a display time and
 * an image loaded through the picture context. styleContents then applies the stylesheet's colors,
 * sizes and typefaces. The view fields are shared between the two methods, so at any moment they
 * hold the views of whichever row was bound last.
 */
package com.dralatix.conference.announcements.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.announcements.dao.AnnouncementDAO;
import com.dralatix.conference.announcements.model.QMAnnouncement;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public class AnnouncementsRowCursorAdapter extends QMCursorAdapter2{

	private QPicQMContext qmQPic;
	/**
	 * These fields are reassigned on every bindContents call. styleContents reads them, so it
	 * styles the correct row only after bindContents has run for that same row.
	 */
	private TextView mAnnouncementsTitle;
	private TextView mAnnouncementsDescription;
	private ImageView mAnnouncementsImage;
	private TextView mAnnouncementsDate;
	private AnnouncementDAO announcementDAO;

	public AnnouncementsRowCursorAdapter(Context context,
			AnnouncementDAO announcementDAO, QMStyleSheet styleSheet,
			QPicQMContext qmQPic, Cursor c, int layout,
			boolean autoRequery, boolean createItemClickListener) {

		super(context, styleSheet, c, autoRequery, createItemClickListener);
		this.announcementDAO = announcementDAO;
		this.qmQPic = qmQPic;

	}


	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {


		// The DAO builds the model from the cursor's current position, so the cursor must already
		// be on the row being bound.
		QMAnnouncement announcement = announcementDAO.init(cursor);
		
			mAnnouncementsImage = (ImageView) view
					.findViewById(R.id.announcementRowImage);
			mAnnouncementsTitle = (TextView) view
					.findViewById(R.id.announcementRowTitle);
			mAnnouncementsDescription = (TextView) view
					.findViewById(R.id.announcementRowDescription);
			mAnnouncementsDate = (TextView) view
					.findViewById(R.id.cardDisplayTime);

			TextUtility.setText(mAnnouncementsTitle, announcement.getTitle());

			TextUtility.setHtmlTextInTextView(mAnnouncementsDescription,
					announcement.getDescription());

			// The scheduled time, parsed with the "H:mm:ss" pattern, and the scheduled date become
			// one Unix timestamp. That timestamp is then turned into the activity-feed style
			// display string using "MMM d" as its pattern.
			long unixTime = DateTimeExtensions.convertToUnixTimestamp(
					announcement.getScheduledTime(), announcement.getScheduledDate(), "H:mm:ss");
			String displayTime = DateTimeExtensions
					.showDelayedTimeFromDateTimeForActivityFeed(unixTime,
							"MMM d");
			TextUtility.setText(mAnnouncementsDate, displayTime);
			
			// The default attendee image shows until the announcement image has loaded.
			qmQPic.with(context).load(announcement.getAnnouncementImageUrl())
					 .placeholder(R.drawable.image_attendee_default)
					 .into(mAnnouncementsImage);
		
	}

	@Override
	protected void styleContents(View view) {
		TextUtility.setTextColor(mAnnouncementsTitle, styleSheet.getPrimaryColor());
		// The title is two units larger than the body text; for example, a default size of 14
		// gives 16.
		TextUtility.setTextSize(mAnnouncementsTitle, styleSheet.getDefaultTextSize() + 2);
		mAnnouncementsTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		TextUtility.setTextColor(mAnnouncementsDescription, styleSheet.getSecondaryColor());
		TextUtility.setTextSize(mAnnouncementsDescription, styleSheet.getDefaultTextSize());
		mAnnouncementsDescription.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		TextUtility.setTextColor(mAnnouncementsDate, styleSheet.getSecondaryColor());
		TextUtility.setTextSize(mAnnouncementsDate, styleSheet.getDefaultTextSize());
		mAnnouncementsDate.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}

	@Override
	protected int getLayoutByViewType(int viewType) {
		// Every view type uses the same card layout.
		return R.layout.cards_row;
	}

}
