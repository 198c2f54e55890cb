/*
 * Fills the exhibitor details info screen from one QMExhibitor. newInstance stores the exhibitor
 * id in the arguments, and initData loads the exhibitor through the component's DAO. initUI then
 * finds the views, styles them and binds the data, in that order, because styling and binding use
 * the view fields that setupFragment assigns. Each optional field hides its view when empty, and
 * onDestroy releases the loaded exhibitor.
 */
package com.dralatix.conference.exhibitors.view.details;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.exhibitors.QMExhibitorsComponent;
import com.dralatix.conference.exhibitors.model.QMExhibitor;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

/*
 * Displays the exhibitor's logo, company, booth, address, contact, links and description
 */
public class ExhibitorDetailsInfoFragment extends QMFragment {

    protected ImageView mLogo;
    protected TextView mCompany;
    protected TextView mBoothNumber;
    protected TextView mAddress;
    protected View mContactHeader;
    protected TextView mContactName;
    protected TextView mContactTitle;
    protected TextView mContactEmail;
    protected TextView mContactPhone;
    protected TextView mPhone;
    protected TextView mEmail;
    protected TextView mWebsite;
    protected TextView mDescription;

    /**
     * The host activity, told when the logo is tapped; null when it does not listen.
     */
    protected BitmapDrawableUtility.BitmapDrawableUtilityCallback mImageClickCallback;

    /**
     * Loaded in initData and read by every bind method; it stays null until then, which onDestroy
     * checks.
     */
    private QMExhibitor mExhibitor;

    /**
     * The exhibitor object id travels in the fragment arguments, so it is still there when the
     * system recreates the fragment.
     */
    public static ExhibitorDetailsInfoFragment newInstance(String exhibitorObjectId) {
        ExhibitorDetailsInfoFragment frag = new ExhibitorDetailsInfoFragment();
        Bundle bundle = new Bundle();
        // This key must match the one initData reads.
        bundle.putString("activeRecordObjectID", exhibitorObjectId);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities that do not implement the callback are allowed; the field then stays null,
        // and logo taps only open the browser.
        if (activity instanceof BitmapDrawableUtility.BitmapDrawableUtilityCallback) {
            mImageClickCallback = (BitmapDrawableUtility.BitmapDrawableUtilityCallback) activity;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        QMExhibitorsComponent exhibitorsComponent = (QMExhibitorsComponent) this.qmComponent;
        // This throws if the fragment was created without newInstance, because getArguments then
        // returns null.
        String exhibitorId = getArguments().getString("activeRecordObjectID");
        mExhibitor = exhibitorsComponent.getExhibitorDAO().init(exhibitorId);
    }

    @Override
    protected void initUI() {
        super.initUI();
        // setupFragment must run first, because styleViews and bindContents use the view fields it
        // assigns.
        setupFragment(mView);
        styleViews();
        bindContents();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.exhibitor_details_info_fragment;
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mLogo = (ImageView) view.findViewById(R.id.exhibitorDetailsLogo);
        mCompany = (TextView) view.findViewById(R.id.exhibitorDetailsCompany);
        mBoothNumber = (TextView) view.findViewById(R.id.exhibitorDetailsBoothNumber);
        mAddress = (TextView) view.findViewById(R.id.exhibitorDetailsAddress);
        mContactHeader = view.findViewById(R.id.exhibitorDetailsContactHeading);
        mContactName = (TextView) view.findViewById(R.id.exhibitorDetailsContactName);
        mContactTitle = (TextView) view.findViewById(R.id.exhibitorDetailsContactTitle);
        mContactEmail = (TextView) view.findViewById(R.id.exhibitorDetailsContactEmail);
        mContactPhone = (TextView) view.findViewById(R.id.exhibitorDetailsContactPhone);
        mPhone = (TextView) view.findViewById(R.id.exhibitorDetailsPhone);
        mEmail = (TextView) view.findViewById(R.id.exhibitorDetailsEmail);
        mWebsite = (TextView) view.findViewById(R.id.exhibitorDetailsWebsite);
        mDescription = (TextView) view.findViewById(R.id.exhibitorDetailsDescription);

        TextUtility.setLocalizedSectionHeaderView(mContactHeader, L.LABEL_CONTACT, "Contact",
                styleSheet.getSecondaryColor(), styleSheet.getDefaultTextSize());
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        // An id with no matching row leaves every view as the layout inflated it, with nothing
        // bound.
        if (!mExhibitor.exists()) {
            return;
        }
        bindLogo();

        TextUtility.setText(mCompany, mExhibitor.getCompany());
        // With booth "A12", the line reads the localized booth label, a colon, a space and A12; an
        // empty booth number hides the line.
        bindOptionalText(mBoothNumber, TextUtils.isEmpty(mExhibitor.getBoothNumber()) ? null
                : L.getString(L.LABEL_BOOTH_NUMBER, getString(R.string.LABEL_BOOTH_NUMBER)) + ": " + mExhibitor.getBoothNumber());

        // Only address, city and country decide visibility, so a row with just a state or zip code
        // shows no address line.
        if (TextUtils.isEmpty(mExhibitor.getAddress()) && TextUtils.isEmpty(mExhibitor.getCity())
                && TextUtils.isEmpty(mExhibitor.getCountry())) {
            TextUtility.setViewVisibility(mAddress, View.GONE);
        } else {
            // Same address form as the sponsor and venue details.
            String state = mExhibitor.getState() == null ? "" : mExhibitor.getState();
            String zipCode = mExhibitor.getZipCode() == null ? "" : mExhibitor.getZipCode();
            // The third part is built even when state and zip are empty. With state "CA" and zip
            // "94016" it is ", CA 94016"; with both null it is a comma followed by two spaces.
            bindOptionalText(mAddress, TextUtility.formatAddress(mExhibitor.getAddress(), mExhibitor.getCity(),
                    ", " + state + " " + zipCode, mExhibitor.getCountry()));
        }

        String contactName = mExhibitor.getMainContactFullName();
        // The heading shows when any of the four contact fields has text, while each contact line
        // below hides itself on its own.
        boolean hasContact = !TextUtils.isEmpty(contactName) || !TextUtils.isEmpty(mExhibitor.getMainContactTitle())
                || !TextUtils.isEmpty(mExhibitor.getMainContactEmail()) || !TextUtils.isEmpty(mExhibitor.getMainContactPhone());
        TextUtility.setViewVisibility(mContactHeader, hasContact ? View.VISIBLE : View.GONE);
        bindOptionalText(mContactName, contactName);
        bindOptionalText(mContactTitle, mExhibitor.getMainContactTitle());
        bindEmail(mContactEmail, mExhibitor.getMainContactEmail());
        bindPhone(mContactPhone, mExhibitor.getMainContactPhone());

        bindPhone(mPhone, mExhibitor.getPhone());
        bindEmail(mEmail, mExhibitor.getEmail());

        if (!TextUtils.isEmpty(mExhibitor.getUrl())) {
            TextUtility.setViewVisibility(mWebsite, View.VISIBLE);
            // The view shows the localized website label, and the URL is passed separately.
            TextUtility.setClickableTextViewToURL(mWebsite,
                    L.getString(L.LABEL_WEBSITE, getString(R.string.LABEL_WEBSITE)),
                    mExhibitor.getUrl(),
                    styleSheet.getButtonTextColor(),
                    mContext,
                    false,
                    null,
                    null);
        } else {
            TextUtility.setViewVisibility(mWebsite, View.GONE);
        }

        if (!TextUtils.isEmpty(mExhibitor.getDescription())) {
            TextUtility.setViewVisibility(mDescription, View.VISIBLE);
            // The description is rendered as HTML, so markup in the column shows as formatting
            // rather than as tags.
            TextUtility.setHtmlTextInTextView(mDescription, mExhibitor.getDescription());
        } else {
            TextUtility.setViewVisibility(mDescription, View.GONE);
        }
    }

    /**
     * The logo comes from imageUrl, with the component's placeholder (or the default exhibitor
     * image) while loading or when there is none. A tap opens the exhibitor's website.
     */
    protected void bindLogo() {
        // A null placeholder from the component means the built-in default exhibitor image is
        // used, both while loading and when there is no image.
        Drawable placeholder = ((QMExhibitorsComponent) qmComponent).getPlaceholderDrawable(mContext);
        final String imageUrl = mExhibitor.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            if (placeholder != null) {
                qmQuickEvent.getQPicContext().with(mContext).load(imageUrl).placeholder(placeholder).into(mLogo);
            } else {
                qmQuickEvent.getQPicContext().with(mContext).load(imageUrl).placeholder(R.drawable.image_exhibitor_default).into(mLogo);
            }
        } else if (placeholder != null) {
            // Without an image URL nothing is loaded; the placeholder or the default image is set
            // directly.
            mLogo.setImageDrawable(placeholder);
        } else {
            mLogo.setImageResource(R.drawable.image_exhibitor_default);
        }

        final String website = mExhibitor.getUrl();
        // No listener is attached here when the exhibitor has no URL.
        if (!TextUtils.isEmpty(website)) {
            mLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mImageClickCallback != null) {
                        mImageClickCallback.imageViewClicked(website);
                    }
                    // The browser opens whether or not an activity callback exists; the callback
                    // is only told first.
                    ActivityUtility.openInDeviceBrowser(mContext, website);
                }
            });
        }
    }

    private void bindOptionalText(TextView view, String text) {
        // TextUtils.isEmpty treats null and "" alike, so a missing column and an empty one both
        // hide the view.
        if (TextUtils.isEmpty(text)) {
            TextUtility.setViewVisibility(view, View.GONE);
        } else {
            TextUtility.setViewVisibility(view, View.VISIBLE);
            TextUtility.setText(view, text);
        }
    }

    private void bindEmail(TextView view, String email) {
        if (TextUtils.isEmpty(email)) {
            TextUtility.setViewVisibility(view, View.GONE);
        } else {
            TextUtility.setViewVisibility(view, View.VISIBLE);
            // The shown label comes from L.BUTTON_EMAIL, with the string resource as the fallback;
            // the address is passed separately.
            TextUtility.setClickableEmailTextView(view,
                    L.getString(L.BUTTON_EMAIL, getString(R.string.BUTTON_EMAIL)),
                    email, styleSheet.getButtonTextColor(), mContext, false, null, null);
        }
    }

    private void bindPhone(TextView view, String phone) {
        if (TextUtils.isEmpty(phone)) {
            TextUtility.setViewVisibility(view, View.GONE);
        } else {
            TextUtility.setViewVisibility(view, View.VISIBLE);
            // As with email, the text is the localized call label, and the number is passed
            // separately.
            TextUtility.setClickablePhoneNumberTextView(view,
                    L.getString(L.BUTTON_CALL, getString(R.string.BUTTON_CALL)),
                    phone, styleSheet.getButtonTextColor(), mContext, false, true, null, null);
        }
    }

    @Override
    protected void styleViews() {
        // Only text lines are styled here; the email, phone and website links get the button text
        // color when they are bound.
        TextUtility.setTextStylePrimary(mCompany, styleSheet);
        TextUtility.setTextStyleSecondary(mBoothNumber, styleSheet);
        TextUtility.setTextStyleSecondary(mAddress, styleSheet);
        TextUtility.setTextStylePrimary(mContactName, styleSheet);
        TextUtility.setTextStyleSecondary(mContactTitle, styleSheet);
        TextUtility.setTextStyleSecondary(mDescription, styleSheet);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before initData ran.
        if (mExhibitor != null) {
            mExhibitor.invalidate();
        }
    }
}
