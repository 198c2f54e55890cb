/*
 * Coordinates device registration with GCM and then with the backend. register checks the device
 * and manifest. If GCMRegistrar has no cached id, it starts GCM registration; otherwise it goes on
 * to registerWithQP. That step sends the id stored under REGISTRATION_KEY to the network helper,
 * unless the component already flags the attendee as registered. The register and unregister
 * callbacks write the resulting flag back into the component.
 */
package com.dralatix.conference.pushmessaging.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.dralatix.conference.pushmessaging.QMPushMessagingComponent;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;

/**
 * Handles registration with Google Cloud Messaging and with the
 * backend, and stores the GCM registration id for the device.
 */
public class QMGoogleCloudMessagingImpl{

	/** The Constant TAG. */
    private static final String TAG = QMGoogleCloudMessagingImpl.class.getName();
    
	/**
	 * The same preference key is used by getRegistrationId and setRegistrationId, and both backend
	 * paths read the id through it.
	 */
	private static String REGISTRATION_KEY = "registrationKey";
	
    /**
     * Passed to GCMRegistrar.register only when GCM has no cached registration id.
     */
    public static final String SenderId = "YOUR_GCM_SENDER_ID";
	
    QMMultiEventManager mMultiEventManager;
    
    PushRegisterNetworkHelper mPushRegisterNetworkHelper;
	
    QMPushMessagingComponent mPushMessagingComponent;
    
    /**
     * Taken from the component's quick event at construction and used only as the logging context
     * for QL.
     */
    QMContext mQMContext;
    
	public QMGoogleCloudMessagingImpl(QMMultiEventManager multiEventManager, QMPushMessagingComponent pushMessagingComponent, PushRegisterNetworkHelper pushRegisterNetworkHelper) {
		mMultiEventManager = multiEventManager;
		mPushMessagingComponent = pushMessagingComponent;
		mPushRegisterNetworkHelper = pushRegisterNetworkHelper;
		mQMContext = pushMessagingComponent.getQMQuickEvent().getQMContext();
	}

    public void register(Context context, String authenticationToken) {

        // Both checks throw if the device lacks GCM support or the manifest lacks the required
        // entries, so register can fail before any network work.
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);
      
        String regId = GCMRegistrar.getRegistrationId(context);
        // With no cached id, GCM registration starts asynchronously and this call never reaches
        // the backend; in this code the backend is contacted only by a later register call that
        // finds an id.
        if (TextUtils.isEmpty(regId)) {
            GCMRegistrar.register(context, SenderId);
        } else {
        	registerWithQP(context, authenticationToken);
        }
    }

    private void registerWithQP(Context context, String authenticationToken)
    {
        // Once a success callback has stored true, repeated register calls do not send the
        // register RPC again.
        if(!mPushMessagingComponent.isRegisteredForPush(authenticationToken))
        {
            // Reads the app's own preference copy of the id, not GCMRegistrar's, so registration
            // stops here if setRegistrationId has never stored one.
            String regId = getRegistrationId(context);
            if(TextUtils.isEmpty(regId)){
            	QL.with(mQMContext, this).e("RegistrationId is empty. Abort registration with backend");
            }else{
	            QMCallback<Boolean> callback = getRegisterWithQSCallback(authenticationToken);
	            
	            
	            mPushRegisterNetworkHelper.registerPush(callback, regId, authenticationToken);
            }
        }
    }
    
    /**
     * An exception or a false result stores false, and only true stores true. A failure therefore
     * leaves the guard in registerWithQP open, so a later register call retries.
     */
    protected QMCallback<Boolean> getRegisterWithQSCallback(final String attendeeId){
    	return new QMCallback<Boolean>() {

			@Override
			public void done(Boolean aBoolean, Exception e) {
				if(null != e) {
		            QL.with(mQMContext, this).e("*** Error in registering for push. " + e.getMessage(), e);
		            mPushMessagingComponent.setRegisteredForPush(false, attendeeId);
		        } else if (!aBoolean){
		            QL.with(mQMContext, this).e("*** Error in registering for push.");
		            mPushMessagingComponent.setRegisteredForPush(false, attendeeId);
		        }else {
		            QL.with(mQMContext, this).d("*** push registered with QS");
		            mPushMessagingComponent.setRegisteredForPush(true, attendeeId);
		        }
			}
    		
    	};
    }

    /**
     * Returns "" when nothing is stored, which registerWithQP treats as absent through
     * TextUtils.isEmpty.
     */
    public static final String getRegistrationId(Context context) {
		QMSharedPreferenceManager sp = new QMSPManagerImpl(context);
		return sp.getStringSharedPreferences(REGISTRATION_KEY, "");
	}
	
	public static final void setRegistrationId(Context context, String id) {
		QMSharedPreferenceManager sp = new QMSPManagerImpl(context);
		sp.putStringSharedPreferences(REGISTRATION_KEY,id);
	}

	public void unregisterFromQS(Context context, String attendeeId){
		// The component calls this only when isRegisteredForPush is true for the given token.
		QMCallback<Boolean> callback = getUnregisterWithQSCallback(attendeeId);
    	String regId = getRegistrationId(context);
        mPushRegisterNetworkHelper.unregisterPush(callback,regId);
    }

    /**
     * Only success clears the flag. After an error it stays true, so a later
     * pushUnregisterForAttendee tries again and registerWithQP keeps skipping.
     */
    protected QMCallback<Boolean> getUnregisterWithQSCallback(final String attendeeId){
    	return new QMCallback<Boolean>() {

			@Override
			public void done(Boolean aBoolean, Exception e) {
					if(null != e){
			        	QL.with(mQMContext, this).e("error with the unregistration " + e.getMessage(), e);
			        } else if(!aBoolean) {
			        	QL.with(mQMContext, this).e("error with the unregistration.");
			        }else {
			        	QL.with(mQMContext, this).i("unregistered");
			            mPushMessagingComponent.setRegisteredForPush(false, attendeeId);
			        }
			}
    		
    	};
    }
}
