package com.dralatix.conference.speakouts.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorViewHolderAdapter2;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.social.QMContentReporter;
import com.dralatix.conference.social.SocialMenuHelper;
import com.dralatix.conference.speakouts.dao.SpeakOutDAO;
import com.dralatix.conference.speakouts.model.QMSpeakOut;
import com.dralatix.conference13.R;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter Class Used to Fill Out the Speak Out's Listview
 * @see QMCursorViewHolderAdapter2
 */
public class SpeakOutCursorRowAdapter extends QMCursorViewHolderAdapter2 {
	
	private SpeakOutDAO mSpeakOutDAO;
	private AttendeeDAO mAttendeeDAO;

	/**
	 * These fields are only assigned in bindContents and are reused by styleContents, so they
	 * always refer to the row bound most recently. They hold no per-row state.
	 */
	private TextView left, leftSubtitle, content, right;
	private ImageView profileImageView, menuImageView;

	/**
	 * Attendees cached by attendee id. The map is filled lazily by getAttendeeBySpeakout and never
	 * emptied; notifyDataSetInvalidated invalidates entries instead of removing them.
	 */
	private Map<String, QMAttendee> mapOfAttendees = new HashMap<String, QMAttendee>();

    /**
     * Only assigned by prepareSocialMenu. If it has not run, rows are bound without preparing a
     * menu.
     */
    private SocialMenuHelper socialMenuHelper;

	/**
	 * Constructor
     * @param context - The context
	 * @param styleSheet - The QMStyleSheet for styles colors throughout the application
	 * @param attendeeDAO - The DAO for Attendees
	 * @param speakOutDAO - The DAO for SpeakOuts
	 * @param c - Cursor to SpeakOuts
	 * @param allowListItemClick -  Flag to allow list item to be clickable or not
	 */
	public SpeakOutCursorRowAdapter(Context context, QMStyleSheet styleSheet, AttendeeDAO attendeeDAO, SpeakOutDAO speakOutDAO, Cursor c, boolean allowListItemClick) {
		super(context, styleSheet, c, allowListItemClick);
		this.mAttendeeDAO = attendeeDAO;
		this.mSpeakOutDAO = speakOutDAO;
	}

	/**
	 * Create and Apply a View Holder with the respected views to a position
	 * @param row - Inflated Convert View that holds the Speak Out Row
	 * @param cursor - Cursor to the Speak Outs DAO
	 * @param parent - Parent View Group
	 * @return A View Holder with the layout's respected views applied
	 */
	@Override
	protected ViewHolder createRowViewHolder(View row, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder(); 
		holder.putViewFromParent(row, R.id.lefttext);
		holder.putViewFromParent(row, R.id.leftSubtitleText);
		holder.putViewFromParent(row, R.id.righttext);
		holder.putViewFromParent(row, R.id.bottomtext);
		holder.putViewFromParent(row, R.id.userImageView);
		holder.putViewFromParent(row, R.id.menuImageView);
		return holder;
	}

	/**
	 * Binds the respected Data from the SpeakOuts dao to the views in the speak out row
	 * @param viewHolder - View holder that contains the views on the speak out row
	 * @param context - DralaTix Context
	 * @param cursor - Cursor to the Speak Outs DAO
	 * @see SpeakOutDAO
	 */
	@Override
	protected void bindContents(ViewHolder viewHolder, Context context, Cursor cursor) {
		left = (TextView) viewHolder.get(R.id.lefttext);
		leftSubtitle = (TextView) viewHolder.get(R.id.leftSubtitleText);
		right = (TextView) viewHolder.get(R.id.righttext);
		content = (TextView) viewHolder.get(R.id.bottomtext);
		profileImageView = (ImageView) viewHolder.get(R.id.userImageView);
		menuImageView = (ImageView) viewHolder.get(R.id.menuImageView);

        // The profile image is hidden on every row, whoever the author is.
        profileImageView.setVisibility(View.GONE);

        QMSpeakOut speakOut = mSpeakOutDAO.init(cursor);

        QMAttendee qAttendee = getAttendeeBySpeakout(speakOut);

        // Guarded because the holder may not contain a menu view, or no menu helper was prepared;
        // such rows get no menu.
        if (menuImageView != null && socialMenuHelper != null) {
            socialMenuHelper.prepareMenu(menuImageView, speakOut.getSpeakoutId());
        }

        // Only authors that exist and are published are named. Other rows get blank text so a
        // recycled row does not keep the previous author. isEnabled uses the same test, so these
        // rows are also not clickable.
        if (qAttendee.exists() && qAttendee.getPublish()) {
			
			TextUtility.setText(left, qAttendee.getFullName());
			TextUtility.setText(leftSubtitle, qAttendee.getCompany());
			
		} else {
			TextUtility.setText(left, "");
			TextUtility.setText(leftSubtitle, "");
		}

        String delayTime = DateTimeExtensions.showDelayedTimeFromDateTime(speakOut.getSentTime(), "MMM d");

        TextUtility.setText(right, delayTime);

		String contentStr = speakOut.getContent();
		// Trimming is skipped for empty content.
		if (!TextUtility.isEmpty(contentStr)) {
			contentStr = contentStr.trim();
		}
		TextUtility.setText(content, contentStr);

	}

	/**
	 * Applies the style sheet to each view at runtime
	 * @param viewHolder - View Holder that contains the views on the speak out row
	 * @see ViewHolder
	 */
	@Override
	protected void styleContents(final ViewHolder viewHolder) {
		TextUtility.setTextStyle(left, styleSheet.getDefaultTextSize(), styleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(leftSubtitle, styleSheet.getDefaultTextSize()-1, styleSheet.getPrimaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(right, styleSheet.getDefaultTextSize()-1, styleSheet.getTertiaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(content, styleSheet.getDefaultTextSize()+1, styleSheet.getSecondaryColor(), Typeface.NORMAL);
        // Menu icon is tinted with the bar tint color at 50% opacity.
        int color = BitmapDrawableUtility.calculateOpacityByPercentage(styleSheet.getBarTintColor(), 50.0);
        BitmapDrawableUtility.styleImageView(menuImageView, color);
	}
	
	/**
	 * Used to select the social_status_row layout in the super classes's bindView method
	 * @param viewType - Flag sent from getViewTypeCount to bind the View to a specific layout (We only Have One)
	 * @return Layout resource id
	 */
	@Override
	protected int getLayoutByViewType(int viewType) {
		return R.layout.social_status_row; 
	}
	/**
	 * QM Override
	 * Invalidates the cached QMAttendees when entering view again
	 */
	@Override
	public void notifyDataSetInvalidated(){
		super.notifyDataSetInvalidated();
		// Entries are invalidated in place, so later lookups return the same objects.
		if(mapOfAttendees != null){
			Collection<QMAttendee> values = mapOfAttendees.values();
			for(QMAttendee a : values){
				a.invalidate();
			}
		}
	}

    public void prepareSocialMenu(Context mContext, Localer localer, QMContentReporter reporter, QMCallback<Boolean> reportContentCallback) {
        socialMenuHelper = new SocialMenuHelper(mContext, localer, reporter, reportContentCallback);
    }

	/**
	 * Method used to grab the respected QMAttendee from a QMSpeakOut
	 * @param speakOut - The speak out whose author is looked up
	 * @return QMAttendee - Cached or newly loaded attendee
	 */
	QMAttendee getAttendeeBySpeakout(QMSpeakOut speakOut){
		// A lookup for an author who does not exist is cached too. Rows by the same unknown author
		// then make only one DAO call.
		String qmAttendeeId = speakOut.getAttendeeId();
		QMAttendee qpAttendee = (QMAttendee) mapOfAttendees.get(qmAttendeeId);
		if(qpAttendee == null){
			qpAttendee = mAttendeeDAO.init(qmAttendeeId);
			mapOfAttendees.put(qmAttendeeId, qpAttendee);

		}
		return qpAttendee;
	}

	/**
	 * QM Override
	 * Provides custom enabled handling, focuses on publish state as QM attendee
	 */
	@Override
	public boolean isEnabled(int position){
		// Reads the speak out straight from the cursor at this position, without relying on
		// bindContents.
		QMSpeakOut speakOut = mSpeakOutDAO.init(getCursor(), position);
		QMAttendee qAttendee = getAttendeeBySpeakout(speakOut);
		return qAttendee.exists() && qAttendee.getPublish();
	}
}
