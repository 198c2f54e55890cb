/*
 * Binds each interest row from a cursor to a list row that shows the interest's name and a check
 * mark when the signed-in attendee has an active saved record for that interest. The constructor
 * takes the DAO from the component once. bindContents then turns the current cursor row into an
 * interest, looks up the attendee's own record for it through the DAO and sets the check image's
 * visibility. The view fields are overwritten on every bind, so styleContents styles whichever
 * text view the latest bind stored.
 */
package com.dralatix.conference.likeminded.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.likeminded.QMLikeMindedComponent;
import com.dralatix.conference.likeminded.dao.LikeMindedDAO;
import com.dralatix.conference.likeminded.model.QMInterest;
import com.dralatix.conference.likeminded.model.QMMyInterest;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

public class LikeMindedInterestRowCursorAdapter extends QMCursorAdapter2 {
	
	public LikeMindedInterestRowCursorAdapter(Context context,
                                              QMStyleSheet styleSheet, QMLikeMindedComponent likeMindedComponent,
                                              Cursor c, boolean allowListItemClick) {
		super(context, styleSheet, c, allowListItemClick);

		mLikeMindedComponent = likeMindedComponent;
		mLikeMindedDAO = likeMindedComponent.getLikeMindedDAO();
	}
	protected QMLikeMindedComponent mLikeMindedComponent;

	protected LikeMindedDAO mLikeMindedDAO;

	protected TextView mInterestTextView;
	
	protected ImageView mRowCheckImage;
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		// The cursor is expected to sit on the row being bound, and the interest model is read
		// from that position.
		QMInterest interest = mLikeMindedDAO.initInterest(cursor);
		mInterestTextView = (TextView) view.findViewById(R.id.rowTextCenter);
		mRowCheckImage = (ImageView) view.findViewById(R.id.rowImageCheck);
		
		TextUtility.setText(mInterestTextView, interest.getName());
		
		// The attendee id is fetched again on every bind, so a user change is picked up the next
		// time rows are redrawn.
		String attendeeId = mLikeMindedComponent.getQMQuickEvent().getQMUserManager().getUserAttendeeId();
		QMMyInterest myInterest = mLikeMindedDAO.initMyInterest(attendeeId, interest.getInterestsId());
		
		// A record that is missing and one that exists but is inactive both hide the check. A
		// deselected interest therefore looks the same as one that was never picked.
		if(myInterest.exists() && myInterest.isActive()){
			TextUtility.setViewVisibility(mRowCheckImage, View.VISIBLE);
		} else {
			TextUtility.setViewVisibility(mRowCheckImage, View.GONE);
		}
		
		// The record is invalidated once its two flags have been read and is not used after this
		// point.
		myInterest.invalidate();
	}

	@Override
	protected void styleContents(View view) {
		TextUtility.setTextStylePrimary(mInterestTextView, styleSheet);
	}

	@Override
	protected int getLayoutByViewType(int viewType) {
		// Every view type uses the same row layout as the set rows.
		return R.layout.likeminded_set_interest_row;
	}
}
