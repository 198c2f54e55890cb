/*
 * Shows the details screen for one venue, identified by the numeric "ID" extra in the launching
 * intent. onCreate loads the venue through the venues component's DAO. setupActivity then builds
 * the info, description and static map fragments from it, and bindContents places them into their
 * layout containers in one transaction. The options menu offers a map item that opens the venue's
 * map file in the web view component. The activity also receives the info fragment's text-click
 * callbacks, reports them as analytics events, and invalidates the venue record when it is
 * destroyed.
 */
package com.dralatix.conference.venues.view.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference.venues.model.QMVenue;
import com.dralatix.conference.webview.QMWebViewComponent;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.qmactivity.QMWebSectionFragment;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMWebViewBundleBuilder;
import com.dralatix.utility.QMWebViewBundleBuilderImpl;
import com.dralatix.utility.TextUtility;

public class VenueDetailsFragmentActivity extends QMActionBarFragmentActivity implements TextUtility.TextUtilsCallback{
    private QMVenue mQPVenue;

    private View mInfoSection;
    private View mMapSection;
    private View mDescriptionSection;

    private VenueDetailsInfoFragment mInfoFragment;
    private QMWebFragment mDescriptionFragment;
    private VenueDetailsStaticMapFragment mMapFragment;

    private QMWebViewBundleBuilder mWebViewBundleBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.venue_details_fragment);

        // getExtras must be non-null here; Bundle.getLong returns 0 when "ID" is missing.
        Bundle instance = getIntent().getExtras();
        long _id = instance.getLong("ID");

        QMVenuesComponent venueComponent = (QMVenuesComponent)qmComponent;

        // The venue must be loaded before the three calls below: setupActivity reads its object id
        // and description, and bindContents reads its address, coordinates and description.
        mQPVenue = venueComponent.getVenueDAO().init(_id);


        // Order matters here: bindContents commits the fragment instances that setupActivity
        // creates.
        setupActivity();
        styleViews();
        bindContents();

    }
    @Override
    public void onStart(){
        super.onStart();
    }
    @Override
    protected void setupActivity(){
        super.setupActivity();
        mWebViewBundleBuilder = new QMWebViewBundleBuilderImpl();

        mInfoSection = findViewById(R.id.venueInfoFragment);
        mMapSection = findViewById(R.id.venueMapFragment);
        mDescriptionSection = findViewById(R.id.venueDescriptionFragment);

        // Fragments receive the string object id, while intents from this screen carry the numeric
        // id from getId.
        mInfoFragment  = VenueDetailsInfoFragment.newInstance(mQPVenue.getObjectId());

        String desc = mQPVenue.getDescription();
        // An empty description is replaced by the localized placeholder inside styleContentIfText,
        // so the check below only catches an empty result from the styling.
        desc = styleContentIfText(desc);

        if(TextUtils.isEmpty(desc)){
            desc = "";
        }

        // The description is rendered as local content, with no web load, no zooming and no
        // JavaScript, and it is not handed to the default browser.
        Bundle descriptionBundle = mWebViewBundleBuilder.launchInDefaultBrowser(false).loadFromWeb(false)
                .enableZooming(false)
                .enableJavaScript(false)
                .titleActivity(L.getString(L.LABEL_INFO, "Info"))
                .content(desc)
                .build();

        mDescriptionFragment = QMWebSectionFragment.newInstance(descriptionBundle);

        mMapFragment = VenueDetailsStaticMapFragment.newInstance(mQPVenue.getObjectId());
    }

    /**
     * Returns text ready for the web fragment, substituting "No details available" (localized)
     * when the input is null or empty.
     */
    private String styleContentIfText(String desc) {
        if(TextUtils.isEmpty(desc)){
            desc = L.getString(L.LABEL_NO_DETAILS_AVAILABLE, "No details available");
        }

        // matches tests the whole string, so a description counts as HTML and is returned
        // unchanged only when it is a single tag such as "<br/>". Anything else is wrapped by
        // TextUtility.
        boolean descriptionHasHTMLInIt = desc.matches("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");

        if(!descriptionHasHTMLInIt){        
            // Masking with 0xFFFFFF drops the alpha byte. For example, 0xFF336699 becomes
            // "#336699".
            String hexColor = String.format("#%06X", (0xFFFFFF & styleSheet.getTertiaryColor()));
            desc = TextUtility.getHTMLStringContentForWebView(desc, hexColor);
        } 
        return desc;
    }

    @Override
    protected void styleViews(){

    }

    @Override
    protected void bindContents(){
        Bundle bundle = new Bundle();
        bundle.putLong("ID", mQPVenue.getId());
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();

        fragTransaction.replace(R.id.venueInfoFragment, mInfoFragment, ActivityUtility.getObjectTag(mInfoFragment));

        // The map fragment is added when there is an address or either coordinate is non-zero.
        // Otherwise its container keeps whatever the layout itself holds.
        if(!TextUtils.isEmpty(mQPVenue.getAddress()) || mQPVenue.getLatitude() != 0 || mQPVenue.getLongitude() != 0)
                   fragTransaction.replace(R.id.venueMapFragment, mMapFragment, ActivityUtility.getObjectTag(mMapFragment));

        // The check uses the raw description. When it is empty, the whole section is hidden
        // instead of showing the placeholder built in setupActivity.
        if(!TextUtility.isEmpty(mQPVenue.getDescription()))
            fragTransaction.replace(R.id.venueDescriptionFragment, mDescriptionFragment, ActivityUtility.getObjectTag(mDescriptionFragment));
        else
            TextUtility.setViewVisibility(mDescriptionSection, View.GONE);
            
        // All the replacements above take effect together in this single commit.
        fragTransaction.commit();
    }



    /**
     * This is reached only from the map menu item, which getMenuItemIsVisible hides when the map
     * file URL is empty. The bundle loads that URL from the web and carries the venues component
     * name and venue id for download.
     */
    private void goToVenueMap() {
        Bundle bundle = mWebViewBundleBuilder.launchInDefaultBrowser(false).loadFromWeb(true)
            .enableZooming(false)
            .enableJavaScript(false)
            .titleActivity(mQPVenue.getName())
            .url(mQPVenue.getMapFileUrl())
            .componentNameAndIdForDownload(QMVenuesComponent.getComponentName(), mQPVenue.getId())
            .build();



        //Open the component we are requesting data from
        QMComponent qpWebviewComponent = (QMComponent) qmQuickEvent.getQMComponentsByName().get(QMWebViewComponent.getComponentName());

        //Build the intent for the component
        Intent intent = qpWebviewComponent.getMainViewIntent(VenueDetailsFragmentActivity.this);
        // The web view component is looked up by name in the event's component map, and its main
        // intent carries the bundle as extras.
        intent.putExtras(bundle);

        startActivity(intent);
    }


    /*HOOK METHODS*/

    @Override
    protected boolean getMenuItemIsVisible(int menuItemId){
        boolean isVisible = true;
        switch(menuItemId){

            case R.id.map:
                // The map item shows only when the venue has a map file URL. Every other item is
                // decided by the base class.
                isVisible = !TextUtils.isEmpty(mQPVenue.getMapFileUrl());
                break;
            default:
                isVisible = super.getMenuItemIsVisible(menuItemId);
                break;
        }
        return isVisible;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_venue_details, menu);

        MenuItem menuItem;
        // Each inflated item's visibility goes through the getMenuItemIsVisible hook, so
        // subclasses can change it without touching inflation.
        for(int i = 0; i < menu.size(); i++){
            menuItem = menu.getItem(i);
            menuItem.setVisible(getMenuItemIsVisible(menuItem.getItemId()));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasItemSelected = false;
        switch(item.getItemId()){

            // Returning true marks the map item as handled. Other items fall back to the base
            // class.
            case R.id.map:
                goToVenueMap();
                wasItemSelected = true;
                break;
            default:
                wasItemSelected = super.onOptionsItemSelected(item);
                break;
        }
        return wasItemSelected;
    }

    @Override
    public void emailClicked(String emailAddress) {
        // These callbacks only report analytics with the venue's object id and ignore the clicked
        // value. They reach this activity because the info fragment casts its host to
        // TextUtilsCallback in onAttach.
        reportAnalytics("VenueComposeEmailView", mQPVenue.getObjectId());
    }

    @Override
    public void phoneClicked(String phoneNumber) {
        reportAnalytics("VenuePhone", mQPVenue.getObjectId());
    }

    @Override
    public void urlClicked(String url) {
        reportAnalytics("VenueWebSite", mQPVenue.getObjectId());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the venue record loaded in onCreate. The null check covers a destroy that
        // happens before that load.
        if(mQPVenue != null)
            mQPVenue.invalidate();
    
    }
}
