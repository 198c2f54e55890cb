/*
 * Binds each like-minded set from a cursor to a list row with the set's name, an arrow tinted with
 * the stylesheet's bar tint color, and a check mark. For every bind it opens a second cursor from
 * the DAO holding the attendee's interest rows in that set, reads only its row count and closes
 * it. As in the interest row adapter, the view fields are replaced on each bind and styleContents
 * uses the last stored text view.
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
import com.dralatix.conference.likeminded.model.QMLikeMinded;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

public class LikeMindedSetRowCursorAdapter extends QMCursorAdapter2 {

	public LikeMindedSetRowCursorAdapter(Context context,
                                         QMStyleSheet styleSheet, QMLikeMindedComponent likeMindedComponent,
                                         Cursor c, boolean allowListItemClick) {
		super(context, styleSheet, c, allowListItemClick);
		
		mLikeMindedComponent = likeMindedComponent;
		mLikeMindedDAO = likeMindedComponent.getLikeMindedDAO();
		
	}
	protected QMLikeMindedComponent mLikeMindedComponent;
	
	protected LikeMindedDAO mLikeMindedDAO;
	
	protected TextView mSetTextView;
	
	protected ImageView mCheckImageView;
	
	protected ImageView mArrowImageView;
	
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		QMLikeMinded likeMinded = mLikeMindedDAO.init(cursor);
		
		mSetTextView = (TextView) view.findViewById(R.id.rowTextCenter);
		mCheckImageView = (ImageView) view.findViewById(R.id.rowImageCheck);
		mArrowImageView = (ImageView) view.findViewById(R.id.rowImageArrow);
		
		TextUtility.setText(mSetTextView, likeMinded.getName());
		// The arrow is made visible on every set row.
		TextUtility.setViewVisibility(mArrowImageView, View.VISIBLE);
		
		BitmapDrawableUtility.styleImageView(mArrowImageView, styleSheet.getBarTintColor());
		
		// This runs one query per bound row, so scrolling through the list repeats the lookups for
		// each row that is shown.
		Cursor interestsCursor = mLikeMindedDAO.getMyInterestListingData(
				likeMinded.getLikeMindedId(),
				mLikeMindedComponent.getQMQuickEvent().getQMUserManager().getUserAttendeeId());
		
		// Any count above zero shows the check. For example, a set with 3 matching rows looks the
		// same as a set with 1.
		if(interestsCursor.getCount() > 0){
			TextUtility.setViewVisibility(mCheckImageView, View.VISIBLE);
		} else {
			TextUtility.setViewVisibility(mCheckImageView, View.GONE);
		}
		
		// The per-row cursor is closed at once. Without this, one cursor would stay open for every
		// row that gets bound.
		interestsCursor.close();
	}

	@Override
	protected void styleContents(View view) {
		TextUtility.setTextStylePrimary(mSetTextView, styleSheet);
	}

	@Override
	protected int getLayoutByViewType(int viewType) {
		return R.layout.likeminded_set_interest_row;
	}

}
