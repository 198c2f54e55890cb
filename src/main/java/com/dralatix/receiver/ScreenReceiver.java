package com.dralatix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralatix.conference.analytics.QMAnalyticsHelper;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.core.dagger.modules.MultiEventManagerModule;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import dagger.ObjectGraph;

import javax.inject.Inject;

/**
 * Sends the analytics session and ends it when the screen turns off; a later screen-on only
 * re-arms that.
 */
public class ScreenReceiver extends BroadcastReceiver 
{
    /**
     * Static, so every receiver instance in the process shares one screen state. It starts true so
     * the first screen-off ends a session.
     */
    private static boolean IS_SCREEN_ON = true;
	private ObjectGraph objectGraph;
    @Inject
    QMMultiEventManager multiEventManager;
    private QMAnalyticsHelper mAnalyticsHelper;
    private QMUserManager mUserManager;

	 @Override
	    public void onReceive( Context context, Intent intent )
	    {
	        // The graph is built and injected once per receiver instance.
	        injectFields();
	        // grab an analytics helper for sending analytics
	        if(mAnalyticsHelper == null){
	        	// Falls back to the container event when no event is current. The helpers are then
	        	// cached for this instance and not re-read.
	        	QMQuickEvent quickEvent = multiEventManager.getCurrentQuickEvent();
	        	if(quickEvent == null){
	            	quickEvent = multiEventManager.getContainerQuickEvent();
	            }
	            mAnalyticsHelper = quickEvent.getQMAnalyticsHelper();
	            mUserManager = quickEvent.getQMUserManager();
	        }
	        if (intent.getAction().equals( Intent.ACTION_SCREEN_OFF)) {
	            // Detect screen turn off so that our analytics can be backgrounded
	        	//at the conclusion of this call, the screen is OFF
	        	if(IS_SCREEN_ON){
		            // Cleared before sending, so repeated screen-off broadcasts send and stop the
		            // session only once until a screen-on resets it.
		            IS_SCREEN_ON = false;
		            //send current analytics and end session since the screen has been turned off
		            mAnalyticsHelper.sendAnalyticsSession();
		            mAnalyticsHelper.stopCurrentSession();
	        	}
	        	
	        }else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
	            //the screen has been turned back on
	        	if(!IS_SCREEN_ON){
		        	IS_SCREEN_ON = true;
	        	}
	        }
	    }

    private void injectFields(){
    	if(objectGraph == null){
    		objectGraph = ObjectGraph.create(new MultiEventManagerModule());
        	objectGraph.inject(this);
    	}
    }
    
    /**
     * Returns the flag which indicates that the screen is currently on.
     * @return Returns true if the screen is currently on.
     */
    public boolean isScreenOn(){
    	return IS_SCREEN_ON;
    }
}
