/*
 * Hosts the like-minded component's main fragment in a basic single-container layout. onCreate
 * sets the layout, then runs setup, styling and binding in that order. Binding looks up the
 * component by its registered name, asks it for the main fragment built from the intent extras,
 * and places that fragment in the content container.
 */
package com.dralatix.conference.likeminded.view;

import android.os.Bundle;

import com.dralatix.conference.likeminded.QMLikeMindedComponent;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;

public class LikeMindedSetFragmentActivity extends QMActionBarFragmentActivity {
	private QMFragment mFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_activity_basic);
		
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void styleViews() {
		// Stub
	}

	@Override
	protected void bindContents() {
		QMLikeMindedComponent component = (QMLikeMindedComponent) getQMComponentByName(QMLikeMindedComponent.getComponentName());
		Bundle bundle = getIntent().getExtras();
		mFragment = component.getMainFragment(bundle);
		
		// replace swaps out any fragment already in the container instead of stacking another one
		// on top of it.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, mFragment).commit();
	}

}
