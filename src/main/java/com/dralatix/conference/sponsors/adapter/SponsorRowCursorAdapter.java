/*
 * Binds sponsor rows from a cursor for the sponsors list. Each bind turns the current cursor row
 * into a QMSponsor through the DAO, shows its company name and loads its logo with Picasso, using
 * the given placeholder or a default drawable. Rows are grouped under headers by sponsor type, and
 * typed filter text is turned into a company-name query on the DAO unless a filter query provider
 * has been set.
 */
package com.dralatix.conference.sponsors.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.sponsors.dao.SponsorDAO;
import com.dralatix.conference.sponsors.model.QMSponsor;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;
import com.squareup.picasso.RequestCreator;

public class SponsorRowCursorAdapter extends QMCursorAdapter2 {

	protected String TAG = SponsorRowCursorAdapter.class.getName();
	private boolean mShowLogo = true;
	/**
	 * Set on each bind and read by styleContents, so styling always applies to the TextView of the
	 * row bound last.
	 */
	protected TextView mCompanyTextView;

	protected SponsorDAO qpSponsorDAO;
	private Drawable placeholder;
    private QPicQMContext mQPicContext;

	public SponsorRowCursorAdapter(Context context, QPicQMContext mQPicContext, QMStyleSheet styleSheet, SponsorDAO sponsorDAO, Cursor c, boolean allowListItemClick, boolean showLogo, Drawable placeholder) {
		super(context, styleSheet, c, allowListItemClick);
		mShowLogo = showLogo;
		qpSponsorDAO = sponsorDAO;
        this.mQPicContext = mQPicContext;
		this.placeholder = placeholder;
	}

	@Override
	protected int getLayoutByViewType(int iViewValue) {

		return R.layout.sponsors_row;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {

		QMSponsor sponsor = qpSponsorDAO.init(cursor);

		mCompanyTextView = ((TextView)view.findViewById(R.id.sponsorRowCompanyName));
		String sCompanyName = sponsor.getCompany();
		mCompanyTextView.setText(sCompanyName);

		ImageView sponsorRowImageView = (ImageView)view.findViewById(R.id.sponsorRowLogo);

        RequestCreator image = mQPicContext.with(context).load(sponsor.getImageUrl());

		// A caller-supplied placeholder wins; without one the bundled sponsor image is shown while
		// the logo loads or if it fails.
		if(placeholder != null){
			image = image.placeholder(placeholder);
		}else{
			image = image.placeholder(R.drawable.image_sponsor_default);
		}

		image.into(sponsorRowImageView);
	}

	@Override
	protected void styleContents(View view) {

		// The company name is drawn bold in the primary color, two units above the default size,
		// for example 16 for a default of 14.
		TextUtility.setTextStyle(mCompanyTextView, styleSheet.getDefaultTextSize() + 2.0f, styleSheet.getPrimaryColor(), Typeface.BOLD);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

		Cursor c = null;

			if (getFilterQueryProvider() != null)
				c = getFilterQueryProvider().runQuery(constraint);

			else {
				// Every search type falls through to the company-name filter, and only this path
				// reports the row count to the observer.
				switch (getSearchType()) {
				case 0:
				default:
					c = qpSponsorDAO.getSponsorsListFilterByName(constraint.toString());
					break;
				}

				notifyRowCountToObserver(c.getCount());
			}

		return c;

	}

	@Override
	public long getHeaderId(int postion) {
		// Upper-casing makes the id ignore case, so types "Gold" and "GOLD" share one header.
		return getHeaderViewText(postion).toUpperCase().hashCode();
	}

	@Override
	protected String getHeaderViewText(int positionUnderCursor) {

		QMSponsor sponsor = qpSponsorDAO.init(getCursor(), positionUnderCursor);
		String type = sponsor.getType();
		// A null or empty type becomes an empty string, so all such sponsors fall under one header
		// instead of causing a null value here.
		if (TextUtils.isEmpty(type))
			type = "";
		return type;
	}

}
