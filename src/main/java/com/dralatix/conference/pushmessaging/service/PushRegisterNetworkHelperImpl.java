/*
 * Sends the push register and unregister JSON-RPC requests to the backend. Each request looks up
 * its URL from the quick event by method name and tags a NetworkContext with the app id. It then
 * fills a QPJsonRequestBody with positional parameters and passes it to the injected
 * networkManager. One shared completion adapter turns the network result into a
 * QMCallback<Boolean>.
 */
package com.dralatix.conference.pushmessaging.service;

import android.os.Build;

import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.net.URLEncoder;
import java.util.ArrayList;

import javax.inject.Inject;

public class PushRegisterNetworkHelperImpl implements PushRegisterNetworkHelper {

	public PushRegisterNetworkHelperImpl(QMMultiEventManager multiEventManager, QMQuickEvent quickEvent){
		this.multiEventManager = multiEventManager;
		mQMQuickEvent = quickEvent;
	}
	private QMMultiEventManager multiEventManager;
	private QMQuickEvent mQMQuickEvent;
	
	/**
	 * Each constant's name is both the RPC method name and the key for the URL lookup, so renaming
	 * a constant changes the request on the wire.
	 */
	protected enum PUSH_RPC_METHOD_NAMES{
			pushRegister,
			pushUnregister
	}

	public  static String FIELD_REGISTRATION_ID = "registrationid";
	public  static String FIELD_ATTENDEE_ID = "attendeeid";
	public  static String FIELD_DEVICE_NAME = "devicename";
	public  static String FIELD_DEVICE_MODEL = "devicemodel";
	public  static String FIELD_DEVICE_VERSION = "deviceversion";

	/**
	 * Null until an injector injects this object, which the component does right after
	 * construction.
	 */
	@Inject NetworkManagerInterface networkManager;

	@Override
	public void registerPush(QMCallback<Boolean> callback, String token, String authenticationToken)
	{
		final NetworkCompletionCallback networkCompletionCallback = getRegisterAndUnregisterPushCallback(callback);


		// call the register rpc

		String serviceHostURLString = mQMQuickEvent.getRPCUrl(PUSH_RPC_METHOD_NAMES.pushRegister.name());
		NetworkContext currentContext = new NetworkContext();
		currentContext.setAppId(mQMQuickEvent.getAppId());


		QPJsonRequestBody body = new QPJsonRequestBody();

		body.method = PUSH_RPC_METHOD_NAMES.pushRegister.name();
		body.params = new ArrayList<Object>();
		// Device name and "manufacturer/model" are URL-encoded, so a space becomes "+"; the
		// release version is sent as is.
		String deviceName = URLEncoder.encode(Build.DEVICE);
		String deviceModel = URLEncoder.encode(Build.MANUFACTURER + "/" + Build.MODEL);
		String deviceVersion = Build.VERSION.RELEASE;
		String appBundleID = "com.example.conferenceapp";
		// The parameters are positional: authentication token, registration id, bundle id, device
		// name, model, version. Reordering these lines changes what the server receives in each
		// slot.
		body.params.add(authenticationToken);
		body.params.add(token);
		body.params.add(appBundleID);
		body.params.add(deviceName);
		body.params.add(deviceModel);
		body.params.add(deviceVersion);
		// Returns at once; the outcome arrives later through networkCompletionCallback.
		networkManager.callRPCMethodName(serviceHostURLString, currentContext, body, null, networkCompletionCallback);

	}

	@Override
	public void unregisterPush(QMCallback<Boolean> callback, String token)
	{
		final NetworkCompletionCallback networkCompletionCallback = getRegisterAndUnregisterPushCallback(callback);

		// call the unregister rpc
		String serviceHostURLString = mQMQuickEvent.getRPCUrl(PUSH_RPC_METHOD_NAMES.pushUnregister.name());
		String eventId = mQMQuickEvent.getAppId();
		String appBundleID = "com.example.conferenceapp";
		NetworkContext currentContext = new NetworkContext();
		currentContext.setAppId(eventId);


		QPJsonRequestBody body = new QPJsonRequestBody();
		body.method = PUSH_RPC_METHOD_NAMES.pushUnregister.name();
		body.params = new ArrayList<Object>();

		// Unregistering sends only the registration id and bundle id, with no authentication
		// token.
		body.params.add(token);
		body.params.add(appBundleID);
		networkManager.callRPCMethodName(serviceHostURLString, currentContext, body, null, networkCompletionCallback);

	}

	/**
	 * Any exception maps to done(false, exception). Anything else maps to done(true, null)
	 * whatever the response data holds. With a null callback the result is dropped.
	 */
	protected NetworkCompletionCallback getRegisterAndUnregisterPushCallback (final QMCallback<Boolean> callback){
		return new NetworkCompletionCallback() {

			@Override
			public void done(String data, NetworkManagerException exception) {
				if(null != callback){
					if(null != exception){
						callback.done(false, exception);
					} else {
						callback.done(true, null);
					}
				}			
			}

		};
	}




}
