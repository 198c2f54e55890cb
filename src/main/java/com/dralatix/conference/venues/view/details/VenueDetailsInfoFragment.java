/*
 * Shows a venue's name, street address, city line, a call button and a website link. newInstance
 * stores the venue's object id under "activeRecordObjectID". initData reads that id back and loads
 * the venue through the venues component's DAO. initUI then finds the views, styles them and binds
 * the venue's fields, in that order. The host activity, captured in onAttach, is passed to
 * TextUtility as the click callback for the phone and website views, and the venue record is
 * invalidated in onDestroy.
 */
package com.dralatix.conference.venues.view.details;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference.venues.model.QMVenue;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

/*
 * Displays the venue name, address, phone and website
 */
public class VenueDetailsInfoFragment extends QMFragment{


    protected TextView mName;
    protected TextView mAddress;
    protected TextView mCityState;
    protected TextView mPhone;
    protected TextView mWebsite;
    
    protected Context mContext;
    
    /**
     * This stays null unless the host activity implements TextUtilsCallback.
     */
    protected TextUtility.TextUtilsCallback mTextUtilsCallback;

    private QMVenue mVenue;

    /**
     * The id travels in the fragment arguments, which survive recreation of the fragment, rather
     * than in a field.
     */
    public static VenueDetailsInfoFragment newInstance(String venueId) {
        VenueDetailsInfoFragment frag = new VenueDetailsInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activeRecordObjectID", venueId);
        frag.setArguments(bundle);
        return  frag;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        //Check that the parent implements the callback interface
        try{
            // If the host does not implement the interface, the cast throws before mContext is
            // set. Both fields then stay null and the exception is swallowed.
            mTextUtilsCallback = (TextUtility.TextUtilsCallback)activity;
            mContext = activity;
        }catch(Exception e){
        }
    }



    @Override
    protected void initData() {
        super.initData();
        //Cast component to proper object to make calls to the component
        QMVenuesComponent qpVenuesComponent = (QMVenuesComponent)this.qmComponent;


        String venueId = this.getArguments().getString("activeRecordObjectID");

        //Get the venue object
        mVenue = qpVenuesComponent.getVenueDAO().init(venueId);
    }

    @Override
    protected void initUI() {

        super.initUI();
        //Standard setup calls for the fragment
        setupFragment(mView);
        // setupFragment must run first, because styleViews and bindContents use the TextViews it
        // finds.
        styleViews();
        bindContents();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.venue_details_info_fragment;
    }

    @Override
    protected void setupFragment(View view) {

        //Always call the super method in setup views
        super.setupFragment(view);
        //Setup your views
        mName = (TextView)view.findViewById(R.id.venueDetailsName);
        mAddress = (TextView)view.findViewById(R.id.venueDetailsAddress);
        mCityState = (TextView)view.findViewById(R.id.venueDetailsCityState);
        mPhone = (TextView)view.findViewById(R.id.venueDetailsPhone);
        mWebsite = (TextView)view.findViewById(R.id.venueDetailsWebsite);

    }

    @Override
    protected void bindContents() {
        //Don't forget to call the super method for bindContents
        super.bindContents();


        //Now bind your data
        TextUtility.setText(mName, mVenue.getName());
        TextUtility.setText(mAddress, mVenue.getAddress());
        // The ", " separator is attached to the state-and-zip part. For example, "Springfield" and
        // "IL 62701" are passed as "Springfield" and ", IL 62701".
        String addressLine = TextUtility.formatAddress(mVenue.getCity(), ", " + mVenue.getStateAndZip(), mVenue.getCountry());
        TextUtility.setText(mCityState, addressLine);
     
        // The call label comes from localization, with the BUTTON_CALL string resource as
        // fallback, and uses the style sheet's button text colour.
        TextUtility.setClickablePhoneNumberTextView(mPhone, 
                            L.getString(L.BUTTON_CALL,getString(R.string.BUTTON_CALL)),     
                            mVenue.getPhone(),                                       
                            styleSheet.getButtonTextColor(),
                            mContext,
                            false,
                            true,
                            mTextUtilsCallback,
                            null);
        
        // Besides the label and URL, the website link receives the analytics helper, the component
        // name, the key "website:primary" and the venue object id for reporting.
        TextUtility.setClickableTextViewToURL(mWebsite,                                         
                            L.getString(L.BUTTON_WEBSITE, "Website"),                                   
                            mVenue.getWebsite(),                                      
                            styleSheet.getButtonTextColor(),
                            mContext,
                            false,
                            mTextUtilsCallback,
                            qmQuickEvent.getQMAnalyticsHelper(),
                            QMVenuesComponent.getComponentName(),
                            "website:primary",
                            mVenue.getObjectId());
        
        // The website view is configured first and only then hidden when the venue has no URL. The
        // phone view gets no such check here.
        if(TextUtils.isEmpty(mVenue.getWebsite()))
            mWebsite.setVisibility(View.GONE);
    }

    @Override
    protected void styleViews() {
        // Only the three plain text lines are styled here. The phone and website views take their
        // colour from the binding calls.
        TextUtility.setTextStylePrimary(mName, styleSheet);
        TextUtility.setTextStyleSecondary(mAddress, styleSheet);
        TextUtility.setTextStyleSecondary(mCityState, styleSheet);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        //always invalidate dao
        if(mVenue != null)
            mVenue.invalidate();
    }
}
