/*
 * Connects push messaging to the event framework and keeps a per-event, per-attendee "registered
 * for push" flag in shared preferences. setup injects dependencies and creates the preference
 * store. onPostSetup then builds the network helper and the GCM wrapper. registerForPush and
 * pushUnregisterForAttendee need both steps to have run first. The wrapper's callbacks report
 * results back through setRegisteredForPush, and isRegisteredForPush reads that stored flag.
 */
package com.dralatix.conference.pushmessaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.pushmessaging.service.PushRegisterNetworkHelper;
import com.dralatix.conference.pushmessaging.service.PushRegisterNetworkHelperImpl;
import com.dralatix.conference.pushmessaging.service.QMGoogleCloudMessagingImpl;
import com.dralatix.core.QMContext;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.database.QMObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponentBase;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;

import javax.inject.Inject;

public class QMPushMessagingComponent extends QMComponentBase {
	
	/**
	 * Filled by getInjector().inject(this) in setup and passed to both helpers in onPostSetup, so
	 * setup must run before onPostSetup.
	 */
	@Inject QMMultiEventManager mMultiEventManager;
	protected PushRegisterNetworkHelper mPushRegisterNetworkHelper;
	protected QMGoogleCloudMessagingImpl mQMGoogleCloudMessagingImpl;
	protected QMSharedPreferenceManager mSharedPreferenceManager;
	
	public QMPushMessagingComponent(Context context, QMQuickEvent quickEvent,
			Injector injector) {
		super(context, quickEvent, injector);
	}

	@Override
	public void setup(Context context) {
		getInjector().inject(this);
		// Backs setRegisteredForPush and isRegisteredForPush; it stays null until setup runs, so
		// calling either one earlier throws NullPointerException.
		mSharedPreferenceManager = new QMSPManagerImpl(context);
	}

	@Override
	public void tearDown() {
		
	}

	@Override
	public void refresh() {
		
	}

	@Override
	public void refresh(QMCallback callback) {
		
	}
	
	public static String getComponentName(){
		return "Push Messaging";
	}

	@Override
	public Intent getDetailIntent(Context context, QMObject object) {
		return null;
	}

	@Override
	public QMFragment getDetailFragment(Context context, QMObject object) {
		return null;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		return null;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		return null;
	}

	@Override
	public Intent getSearchIntent(Context context) {
		return null;
	}

	@Override
	public void onPostSetup(Context context) {
		super.onPostSetup(context);
		// The helper gets the quick event for RPC URLs and the app id. Injecting it here fills its
		// networkManager before any register or unregister call can reach it.
		mPushRegisterNetworkHelper = new PushRegisterNetworkHelperImpl(mMultiEventManager, getQMQuickEvent());
		getInjector().inject(mPushRegisterNetworkHelper);
		// Passing this component lets the wrapper's callbacks record the registration outcome with
		// setRegisteredForPush.
		mQMGoogleCloudMessagingImpl = new QMGoogleCloudMessagingImpl(mMultiEventManager, this, mPushRegisterNetworkHelper);
	}

	public boolean registerForPush(Context context, String authenticationToken) {
		// Registration finishes asynchronously; its result is stored by the wrapper's callback,
		// not delivered through this call.
		mQMGoogleCloudMessagingImpl.register(context, authenticationToken);
		return false;
	}

	public void pushUnregisterForAttendee(Context context, String authenticationToken){
		// No unregister request is sent when no flag is stored for this token under the current
		// event, because a missing flag reads as false.
		if(isRegisteredForPush(authenticationToken)){
			mQMGoogleCloudMessagingImpl.unregisterFromQS(context, authenticationToken);
		}
	}
	
	public void setRegisteredForPush(boolean registered, String attendeeId){
		QMQuickEvent quickEvent = getQMQuickEvent();
		String eventId = quickEvent.getAppId();
		new QMContext(eventId);
		// With app id "evt1" and attendee "a42" the key is "shouldRegisterPush_evt1_a42", so the
		// same attendee gets separate flags in different events.
		String key = getRegisteredForPushKey(eventId, attendeeId);
		mSharedPreferenceManager.putBooleanSharedPreferences(key, registered);
	}
	
	public boolean isRegisteredForPush(String attendeeId){
		QMQuickEvent quickEvent = getQMQuickEvent();
		String eventId = quickEvent.getAppId();
		new QMContext(eventId);
		String key = getRegisteredForPushKey(eventId, attendeeId);
		// A missing key yields false, so an attendee never seen counts as not registered.
		boolean pushPreferenceRegistered = mSharedPreferenceManager.getBooleanSharedPreferences(key, false);
		return pushPreferenceRegistered;
	}
	
	/**
	 * Changing this format makes flags already stored under the old keys unreachable.
	 */
	protected String getRegisteredForPushKey(String eventId, String attendeeId){
		return SHOULD_REGISTER_PUSH + "_" + eventId + "_" + attendeeId;
	}

	static final String SHOULD_REGISTER_PUSH = "shouldRegisterPush";

}
