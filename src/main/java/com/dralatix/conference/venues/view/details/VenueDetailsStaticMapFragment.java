/*
 * Shows a static map image of a venue in an image button, and opens the venues component's
 * detailed map screen when the button is tapped. newInstance stores the venue's object id.
 * initData loads the venue and the event's default style sheet, and initUI finds the views.
 * bindContents then draws the section header, builds the map image URL from the venue's
 * coordinates or address, loads it into the button and sets the click handler. The venue record is
 * invalidated in onDestroy.
 */
package com.dralatix.conference.venues.view.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dralatix.conference.venues.QMVenuesComponent;
import com.dralatix.conference.venues.model.QMVenue;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

import java.net.URLEncoder;

public class VenueDetailsStaticMapFragment extends QMFragment{


    private QMVenuesComponent qpVenuesComponent;


    private QMStyleSheet defaultStyleSheet;

    private QMVenue mQPVenue;

    private  QPicQMContext mQPicContext;

    private View mSectionHeaderView;

    private ImageButton mMapButton;

    public static VenueDetailsStaticMapFragment newInstance(String venueId) {
        VenueDetailsStaticMapFragment frag = new VenueDetailsStaticMapFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activeRecordObjectID", venueId);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected void initData() {
        super.initData();
        qpVenuesComponent = (QMVenuesComponent)this.qmComponent;

        defaultStyleSheet = qpVenuesComponent.getQMQuickEvent().getStyleSheet();

        String venueId = this.getArguments().getString("activeRecordObjectID");

        mQPVenue = qpVenuesComponent.getVenueDAO().init(venueId);

    }

    @Override
    protected void initUI() {

        super.initUI();

        setupFragment(mView);
        styleViews();
        bindContents();

    }
    
    @Override
    public boolean hasContentToShow(Bundle bundle){
    	return false;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.venue_details_map_fragment;
    }

    @Override
    protected void setupFragment(View view) {

        super.setupFragment(view);
        mMapButton = (ImageButton)view.findViewById(R.id.venueMapIB);
        mSectionHeaderView = view.findViewById(R.id.venueMapHeaderSection);
        // bindContents uses this image context to load the map into the button.
        mQPicContext = qmQuickEvent.getQPicContext();

    }

    @Override
    protected void bindContents() {
        super.bindContents();

        TextUtility.setLocalizedSectionHeaderView(mSectionHeaderView, 
                                            L.LABEL_MAP, 
                                            "Map", 
                                            defaultStyleSheet.getSecondaryColor(),
                                            defaultStyleSheet.getDefaultTextSize() + 3.0F,
                                            0);
        double lat = mQPVenue.getLatitude();
        double lon = mQPVenue.getLongitude();

        // Each part after the street carries its own "," prefix. For example: "1 Main St",
        // ",Springfield", ",IL", ",USA".
        String address = TextUtility.formatAddress(mQPVenue.getAddress(), "," + mQPVenue.getCity(), "," + mQPVenue.getState(), "," + mQPVenue.getCountry());

        // Newlines are dropped and the address is URL-encoded, e.g. "1 Main St" becomes "1+Main+St".
        address = address.replaceAll("\n", "");
        try {
            address = URLEncoder.encode(address, "UTF-8");
        } catch (Exception e) {
            // If encoding throws, the fallback only swaps spaces for '+'.
            address = address.replaceAll(" ", "+");
        }

        String constructedMapUrl = "http://maps.googleapis.com/maps/api/staticmap?";
        String zoom = "zoom=14";
        String size = "size=600x300";
        String mapType = "maptype=roadmap";
        String sensorType = "sensor=false";

        // Center on the coordinates when known, otherwise on the address
        String centerParameter = (lat == 0 && lon == 0)? address : ( lat + "," + lon);
        String center = "center=" + centerParameter;
        String pipCharacter = "|";
        
        try{
        	// The pipe encodes to "%7C", the same value as the fallback literal.
        	pipCharacter = URLEncoder.encode(pipCharacter, "UTF-8");
        } catch (Exception e) {
        	pipCharacter = "%7C";
        }
        
        
        // The marker colour comes from the fragment's styleSheet with '#' removed, so "#336699"
        // gives "color:336699". It is followed by the pipe and the same center value, which places
        // the marker at the map center.
        String markers = "markers=color:" + styleSheet.toHexString(styleSheet.getPrimaryColor()).replaceAll("#", "") + pipCharacter + centerParameter;

        // With the coordinates above, the query becomes
        // "center=30.2672,-97.7431&zoom=14&size=600x300&maptype=roadmap&sensor=false&markers=color:336699%7C30.2672,-97.7431".
        constructedMapUrl = constructedMapUrl + center + "&" + zoom + "&" + size + "&"+ mapType + "&" + sensorType + "&" + markers;

        mQPicContext.with(mContext).load(constructedMapUrl).into(mMapButton);

        mMapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("ID", mQPVenue.getId());

                // The numeric id is passed under "ID", the same key VenueDetailsFragmentActivity
                // reads from its extras.
                Intent intent = qpVenuesComponent.getDetailGoogleMapIntent(mContext);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });
    }

    @Override
    protected void styleViews() {

    }

    @Override
    public void onDestroy() {
        // Releases the venue record loaded in initData, if it was loaded.
        super.onDestroy();
        //always invalidate dao
        if(mQPVenue != null)
            mQPVenue.invalidate();

    }
}
