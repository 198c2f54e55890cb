/*
 * Shows one venue. onCreate loads it through the venues component's DAO from the long "ID" extra.
 * setupActivity finds the views, styles them and fills them. bindContents writes the text fields
 * and turns phone and website into clickable links; taps on those links come back through the
 * TextUtilsCallback methods as analytics events. It then loads the map page into the WebView, and
 * getMapQuery decides what the map searches for. onDestroy destroys the WebView and invalidates
 * the venue.
 */
package com.dralatix.conference.venues.view.details;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference.venues.model.QMVenue;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

/**
 * Base venue screen on layout venue_details: the venue of the "ID" extra (row id) with its name,
 * address, phone and website above an interactive map centred on the venue. The map is the web
 * map page of the venue's coordinates (or of its address when both coordinates are 0).
 */
public class ParentDetailsActivity extends QMActionBarFragmentActivity implements TextUtility.TextUtilsCallback {

    /**
     * Web map page; "query" takes "lat,lon" or an address.
     */
    protected static final String MAP_PAGE_URL = "https://www.google.com/maps/search/?api=1&query=";

    protected TextView mName;
    protected TextView mAddress;
    protected TextView mCityState;
    protected TextView mPhone;
    protected TextView mWebsite;
    protected WebView mMapWebView;

    protected QMVenue mVenue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // With no extras or no component, mVenue stays null and bindContents leaves the views as
        // inflated. A missing "ID" reads as 0, because getLong defaults to 0.
        if (extras != null && qmComponent != null) {
            mVenue = ((QMVenuesComponent) qmComponent).getVenueDAO().init(extras.getLong("ID"));
        }
    }

    /**
     * Looks up the views of venue_details and fills them; call after setContentView.
     */
    @Override
    protected void setupActivity() {
        // Styling runs before binding, and both use the view fields assigned just above.
        super.setupActivity();
        mName = (TextView) findViewById(R.id.venueDetailsName);
        mAddress = (TextView) findViewById(R.id.venueDetailsAddress);
        mCityState = (TextView) findViewById(R.id.venueDetailsCityState);
        mPhone = (TextView) findViewById(R.id.venueDetailsPhone);
        mWebsite = (TextView) findViewById(R.id.venueDetailsWebsite);
        mMapWebView = (WebView) findViewById(R.id.venueDetailsMapWebView);
        styleViews();
        bindContents();
    }

    @Override
    protected void styleViews() {
        // Without a stylesheet the three text views keep their layout styles. The phone and
        // website links then fall back to their current text colour in bindContents.
        if (styleSheet == null) {
            return;
        }
        TextUtility.setTextStylePrimary(mName, styleSheet);
        TextUtility.setTextStyleSecondary(mAddress, styleSheet);
        TextUtility.setTextStyleSecondary(mCityState, styleSheet);
    }

    @Override
    protected void bindContents() {
        // A venue that reports it does not exist is treated like no venue: the title and all views
        // stay as they are.
        if (mVenue == null || !mVenue.exists()) {
            return;
        }
        setActivityTitle(mVenue.getName());
        TextUtility.setText(mName, mVenue.getName());
        TextUtility.setText(mAddress, mVenue.getAddress());
        TextUtility.setText(mCityState, TextUtility.formatAddress(mVenue.getCity(), ", " + mVenue.getStateAndZip(), mVenue.getCountry()));
        TextUtility.setClickablePhoneNumberTextView(mPhone,
                L.getString(L.BUTTON_CALL, getString(R.string.BUTTON_CALL)),
                mVenue.getPhone(),
                styleSheet == null ? mPhone.getCurrentTextColor() : styleSheet.getButtonTextColor(),
                this,
                false,
                true,
                this,
                null);
        TextUtility.setClickableTextViewToURL(mWebsite,
                L.getString(L.BUTTON_WEBSITE, "Website"),
                mVenue.getWebsite(),
                styleSheet == null ? mWebsite.getCurrentTextColor() : styleSheet.getButtonTextColor(),
                this,
                false,
                this,
                null);
        // Only the website link is hidden when its value is empty. The phone view stays visible
        // whatever getPhone returns.
        if (TextUtils.isEmpty(mVenue.getWebsite())) {
            mWebsite.setVisibility(View.GONE);
        }

        if (mMapWebView != null) {
            String query = getMapQuery();
            if (TextUtils.isEmpty(query)) {
                mMapWebView.setVisibility(View.GONE);
            } else {
                // JavaScript is enabled only when a map page is actually loaded.
                mMapWebView.getSettings().setJavaScriptEnabled(true);
                // Keeps map navigation inside this view instead of leaving for the browser.
                mMapWebView.setWebViewClient(new WebViewClient());
                // Uri.encode escapes the spaces and the comma, so "Hall A, Town" goes into the URL
                // as a single query value.
                mMapWebView.loadUrl(MAP_PAGE_URL + Uri.encode(query));
            }
        }
    }

    /**
     * "lat,lon" when the coordinates are known, else the one-line address, else "".
     */
    protected String getMapQuery() {
        double lat = mVenue.getLatitude();
        double lon = mVenue.getLongitude();
        // Either non-zero coordinate counts as known. Lat 12.5 with lon 0 gives "12.5,0.0",
        // because a Java double prints with a decimal part.
        if (lat != 0 || lon != 0) {
            return lat + "," + lon;
        }
        StringBuilder address = new StringBuilder();
        String[] parts = {mVenue.getAddress(), mVenue.getCity(), mVenue.getState(), mVenue.getZip(), mVenue.getCountry()};
        // Empty parts are skipped and the rest are trimmed and joined with ", ". For example,
        // address "Hall A", no city, state "ST", zip "12345" and no country give "Hall A, ST,
        // 12345". If every part is empty the result is "", and bindContents hides the map.
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (address.length() > 0) {
                    address.append(", ");
                }
                address.append(part.trim());
            }
        }
        return address.toString();
    }

    @Override
    public String[] getAnalyticsParams() {
        // An empty id is reported when no venue was loaded.
        return new String[] { mVenue == null ? "" : mVenue.getObjectId() };
    }

    @Override
    public void emailClicked(String emailAddress) {
    }

    @Override
    public void phoneClicked(String phoneNumber) {
        // Reported under the component name "Venues" with the venue's object id; the dialled
        // number is not included.
        reportAnalyticsWithName(QMVenuesComponent.getComponentName(), "phone:primary", mVenue.getObjectId());
    }

    @Override
    public void urlClicked(String url) {
        reportAnalyticsWithName(QMVenuesComponent.getComponentName(), "website:primary", mVenue.getObjectId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroy frees the WebView's resources. The field is null when setupActivity has not run
        // or found no such view.
        if (mMapWebView != null) {
            mMapWebView.destroy();
        }
        if (mVenue != null) {
            mVenue.invalidate();
        }
    }
}
