/*
 * Binds each venue row of the list cursor. The DAO maps the current cursor row to a QMVenue, and
 * three TextViews in venues_row show the name, the street address and a formatted city line.
 * bindContents stores the views it finds in fields. styleContents then styles whatever views those
 * fields hold, so it acts on the row bound most recently.
 */
package com.dralatix.conference.venues.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference.venues.model.QMVenue;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

/**
 * Venue list rows: the name, the street address, and "city, state zip country".
 */
public class VenueRowCursorAdapter extends QMCursorAdapter2 {

    protected TextView mNameTextView;
    protected TextView mAddressTextView;
    protected TextView mCityStateTextView;

    private VenueDAO mVenueDAO;

    public VenueRowCursorAdapter(Context context, QMStyleSheet styleSheet, VenueDAO venueDAO, Cursor cursor) {
        super(context, styleSheet, cursor, true);
        mVenueDAO = venueDAO;
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        QMVenue venue = mVenueDAO.init(cursor);

        mNameTextView = (TextView) view.findViewById(R.id.listTwoSubtitleRowTitle);
        mAddressTextView = (TextView) view.findViewById(R.id.listTwoSubtitleRowSubtitle);
        mCityStateTextView = (TextView) view.findViewById(R.id.listTwoSubtitleRowSecondSubtitle);

        TextUtility.setText(mNameTextView, venue.getName());

        String address = venue.getAddress();
        TextUtility.setText(mAddressTextView, address);
        // The address line is hidden when the address is null or empty.
        TextUtility.setTextVisibility(mAddressTextView, TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);

        // The ", " separator is passed even when state and zip are both empty; in that case the
        // second argument is just ", ".
        String cityLine = TextUtility.formatAddress(venue.getCity(), ", " + venue.getStateAndZip(), venue.getCountry());
        TextUtility.setText(mCityStateTextView, cityLine);
        // Visibility depends on the city alone. A venue with a country but no city has this line
        // hidden; one with a city shows it even without state or zip.
        TextUtility.setTextVisibility(mCityStateTextView, TextUtils.isEmpty(venue.getCity()) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void styleContents(View view) {
        // The name is 2 larger than the stylesheet's default size, bold, in the primary colour.
        // Both address lines keep the default size in the secondary colour.
        TextUtility.setTextStyle(mNameTextView, styleSheet.getDefaultTextSize() + 2.0F, styleSheet.getPrimaryColor(), Typeface.BOLD);
        TextUtility.setTextStyle(mAddressTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
        TextUtility.setTextStyle(mCityStateTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
    }

    @Override
    protected int getLayoutByViewType(int viewType) {
        return R.layout.venues_row;
    }
}
