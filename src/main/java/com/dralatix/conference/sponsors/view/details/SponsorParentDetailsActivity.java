/*
 * Loads one sponsor by the "ID" intent extra and fills the shared sponsor detail views with its
 * company, links, contact, address, description and logo. onCreate resolves the sponsors component
 * and its DAO, then loads mDetailObject. A subclass must then set its layout and call
 * setupActivity, bindContents and styleViews in that order, because binding and styling use the
 * views found in setup. Taps on the website, email and phone links come back through the
 * TextUtilsCallback methods, which report analytics with the sponsor's object id.
 */
package com.dralatix.conference.sponsors.view.details;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.sponsors.QMSponsorsComponent;
import com.dralatix.conference.sponsors.dao.SponsorDAO;
import com.dralatix.conference.sponsors.model.QMSponsor;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;
import com.squareup.picasso.RequestCreator;

public class SponsorParentDetailsActivity extends QMActionBarFragmentActivity
		implements TextUtility.TextUtilsCallback {

	protected ImageView sponsorLogoImageView;
	protected TextView companyNameTextView;
	protected TextView companyURLTextView;
	protected TextView contactNameTextView;
	protected TextView contactTitleTextView;
	protected TextView contactEmailTextView;
	protected TextView contactPhoneTextView;
	protected TextView descriptionTextView;
	protected TextView addressTextView;
	protected ViewGroup contactHeaderView;

	/**
	 * Null until onCreate finds intent extras; it is set once and invalidated in onDestroy.
	 */
	protected QMSponsor mDetailObject;

	private QMSponsorsComponent qmSponsorsComponent;
	private SponsorDAO mSponsorDAO;

	private QPicQMContext mQPicContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the lookup below, which uses mSponsorDAO.
		initializeDAOs();

		Bundle data = getIntent().getExtras();
		if (data != null) {
			// Bundle.getLong returns 0 when the "ID" key is absent; the search screen's row click
			// writes this key.
			long _id = data.getLong("ID");
			mDetailObject = mSponsorDAO.init(_id);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		sponsorLogoImageView = (ImageView) findViewById(R.id.sponsorDetailsCompanyLogo);
		companyNameTextView = (TextView) findViewById(R.id.sponsorDetailsCompanyName);
		companyURLTextView = (TextView) findViewById(R.id.sponsorDetailsCompanyURL);
		contactNameTextView = (TextView) findViewById(R.id.sponsorDetailsContactName);
		contactTitleTextView = (TextView) findViewById(R.id.sponsorDetailsContactTitle);
		contactEmailTextView = (TextView) findViewById(R.id.sponsorDetailsEmail);
		contactPhoneTextView = (TextView) findViewById(R.id.sponsorDetailsPhone);
		descriptionTextView = (TextView) findViewById(R.id.sponsorDetailsDescription);
		addressTextView = (TextView) findViewById(R.id.sponsorDetailsAddress);
		contactHeaderView = (ViewGroup) findViewById(R.id.sponsorContactHeading);

		// The Contact heading uses the localized label, falling back to "Contact", in the
		// secondary color.
		TextUtility.setLocalizedSectionHeaderView(contactHeaderView,
				L.LABEL_CONTACT, "Contact",
				styleSheet.getSecondaryColor(), 16.0F);
		// Kept for bindContents, which loads the logo through it.
		mQPicContext = qmQuickEvent.getQPicContext();
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextColor(companyNameTextView,
				styleSheet.getPrimaryColor());
		TextUtility.setTextColor(companyURLTextView, Color.WHITE);
		TextUtility.setTextColor(contactNameTextView,
				styleSheet.getSecondaryColor());
		TextUtility.setTextColor(contactTitleTextView,
				styleSheet.getSecondaryColor());
		TextUtility.setTextColor(contactEmailTextView, Color.WHITE);
		TextUtility.setTextColor(contactPhoneTextView, Color.WHITE);
		TextUtility.setTextColor(descriptionTextView, Color.BLACK);
		TextUtility.setTextColor(addressTextView,
				styleSheet.getSecondaryColor());
	}

	@Override
	protected void bindContents() {
		TextUtility.setText(companyNameTextView, mDetailObject.getCompany());
		// The website link is shown only for a non-empty URL; otherwise it is hidden so no empty
		// button remains.
		if (!TextUtils.isEmpty(mDetailObject.getUrl())) {
			companyURLTextView.setVisibility(View.VISIBLE);
			TextUtility.setClickableTextViewToURL(companyURLTextView,
					L.getString(
							L.LABEL_WEBSITE, "Website"),
					mDetailObject.getUrl(),
					styleSheet.getButtonTextColor(),
					this, false, this, null);
		} else {
			companyURLTextView.setVisibility(View.GONE);
		}
		String contactName = mDetailObject.getContactFullName();
		// A contact name that is blank after trimming, such as "  ", hides the Contact heading;
		// the name and title views below are still set.
		if (TextUtils.isEmpty(contactName.trim()))
			contactHeaderView.setVisibility(View.GONE);

		TextUtility.setText(contactNameTextView,
				mDetailObject.getContactFullName());
		TextUtility.setText(contactTitleTextView,
				mDetailObject.getContactTitle());
		// The email and phone labels use localized strings with the bundled resources as fallback,
		// and the activity is passed in so taps reach emailClicked and phoneClicked.
		TextUtility.setClickableEmailTextView(contactEmailTextView,
				L.getString(
						L.BUTTON_EMAIL,
						getString(R.string.BUTTON_EMAIL)),
				mDetailObject.getContactEmail(), Color.WHITE,
				this, false, this, null);
		TextUtility.setClickablePhoneNumberTextView(contactPhoneTextView,
				L.getString(
						L.BUTTON_CALL,
						getString(R.string.BUTTON_CALL)),
				mDetailObject.getContactPhone(), Color.WHITE, this, false,
				true, this, null);
		TextUtility.setText(descriptionTextView,
				mDetailObject.getDescription());
		// State and postal code are joined into one piece passed between city and country; for
		// example, state "CA" and code "94105" give ", CA 94105".
		TextUtility.setText(
				addressTextView,
				TextUtility.formatAddress(mDetailObject.getContactStreet(),
						mDetailObject.getContactCity(),
						", " + mDetailObject.getContactState() + " "
								+ mDetailObject.getContactPostalCode(),
						mDetailObject.getContactCountry()));
		RequestCreator imageRequest = mQPicContext.with(this).load(
				mDetailObject.getImageUrl());

		// The component's placeholder drawable is used when the component was found, otherwise the
		// bundled default sponsor image.
		if (qmSponsorsComponent != null) {
			imageRequest.placeholder(qmSponsorsComponent.getPlaceholderDrawable(this));
		} else {
			imageRequest
					.placeholder(R.drawable.image_sponsor_default);
		}

		imageRequest.into(sponsorLogoImageView);
	}

	@Override
	public String[] getAnalyticsParams() {
		String[] params = { mDetailObject.getObjectId() };
		return params;
	}

	@Override
	public void emailClicked(String emailAddress) {
		// Each click callback reports an event under the sponsors component name with a
		// "type:primary" label and the sponsor's object id.
		reportAnalyticsWithName(QMSponsorsComponent.getComponentName(),
				"email:primary", mDetailObject.getObjectId());
	}

	@Override
	public void phoneClicked(String phoneNumber) {
		reportAnalyticsWithName(QMSponsorsComponent.getComponentName(),
				"phone:primary", mDetailObject.getObjectId());
	}

	@Override
	public void urlClicked(String url) {
		reportAnalyticsWithName(QMSponsorsComponent.getComponentName(),
				"website:primary", mDetailObject.getObjectId());
	}

	@Override
	public void refresh() {

	}
	
	private void initializeDAOs() {
		// The component is looked up by its registered name in the event's component map, and its
		// DAO is what onCreate uses to load the sponsor.
		qmSponsorsComponent = (QMSponsorsComponent) qmQuickEvent.getQMComponentsByName().get(
				QMSponsorsComponent.getComponentName());
		mSponsorDAO = qmSponsorsComponent.getSponsorDAO();
	}

    @Override
    protected void onDestroy() {

	    super.onDestroy();
	    // The sponsor is invalidated only if one was loaded, and only after the parent's teardown.
	    if (mDetailObject != null) {
			mDetailObject.invalidate();
		}

    }

}
