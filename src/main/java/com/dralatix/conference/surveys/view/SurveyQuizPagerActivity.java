/*
 * Hosts one fragment. onCreate sets the basic layout and then runs setup, styling and binding in
 * that order. Binding puts the component's main fragment, requested with null arguments, into
 * R.id.content.
 */
package com.dralatix.conference.surveys.view;

import android.os.Bundle;

import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;

public class SurveyQuizPagerActivity extends QMActionBarFragmentActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.fragment_activity_basic);
        
        setupActivity();
        styleViews();
        bindContents();
    }
    
    @Override
    protected void setupActivity() {
    	super.setupActivity();
    }
 
     
    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() {   
        QMFragment f = this.getQMComponent().getMainFragment(null);
        // replace swaps out any fragment already in R.id.content.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();   
    }
    
}
