/*
 * Reuses the parent details activity with the info layout and every venue text view hidden, and
 * reports itself as active under the analytics key "details:secondary".
 */
package com.dralatix.conference.venues.view.details;

import android.os.Bundle;
import android.view.View;

import com.dralatix.conference13.R;

public class VenueDetailsMapActivity extends ParentDetailsActivity {
	private static String TAG = VenueDetailsMapActivity.class.getName();


	private View venueDetailsInfoLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_details);

		// This call must follow setContentView because it looks views up in that layout. The five
		// views hidden below are inherited fields that must already be assigned when it returns.
		setupActivity();
		
		mName.setVisibility(View.GONE);
		mAddress.setVisibility(View.GONE);
		mCityState.setVisibility(View.GONE);
		mPhone.setVisibility(View.GONE);
		mWebsite.setVisibility(View.GONE);
		
		


	}
	
	
	/*This section is for setting up your activity*/
	@Override
	protected void setupActivity(){
			
		super.setupActivity();
		venueDetailsInfoLayout = findViewById(R.id.venueDetailsInfoLayout);
		venueDetailsInfoLayout.setVisibility(View.GONE);
	}

	/*This is where hook methods go*/
	

    @Override
    public boolean shouldReportScreenIsActiveAnalytics() {
        return true;
    }
    
    @Override
    protected String getAnalyticsViewKey() {
        return "details:secondary";
    }
	
	
	
	
	
}
