package com.dralatix.conference.sessionqa.service;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.core.networking.NetworkCompletionBaseCallback;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * 
 * Impl of the Network helper for the Session QA Component
 * ({@link QMSessionQAComponent}).
 * 
 * Provides Networking context and implementation of calls to networking
 * 
 */
public class SessionQANetworkHelperImpl implements SessionQANetworkHelper {

	/**
	 * Used both to build the RPC URL and as the body's method field, so the two always name the
	 * same call.
	 */
	private static final String SESSION_QA_RPC_METHOD_NAME = "submitPost";

	/**
	 * Only field injection sets this, not the constructor, so it must be injected before
	 * sendSessionQA is called.
	 */
	@Inject
	NetworkManagerInterface networkManager;

	private QMQuickEvent mQMQuickEvent;
	private QMUserManager mUserManager;

	/**
	 * Constructor for SessionQANetworkHelperImpl
	 * 
	 * @param QMQuickEvent for context for networking
	 */
	public SessionQANetworkHelperImpl(QMQuickEvent qmQuickEvent) {
		mQMQuickEvent = qmQuickEvent;
		// The user manager is read once here. setUserManager can replace it later.
		mUserManager = qmQuickEvent.getQMUserManager();
	}

	@Override
	public void sendSessionQA(QMCallback<Boolean> callback, String eventId, String comments,
			QMCallback<Integer> progressCallBack) {
		NetworkCompletionCallback networkCompletionCallback = getSendSessionQACallback(callback);

		String url = mQMQuickEvent.getRPCUrl(SESSION_QA_RPC_METHOD_NAME);

		NetworkContext currentContext = new NetworkContext();
		currentContext.setAppId(mQMQuickEvent.getAppId());
		currentContext.attendeeId = mUserManager.getUserAttendeeId();
		currentContext.callbackKey = "";
		currentContext.cacheRequired = true;

		// Create request body
		QPJsonRequestBody requestBody = new QPJsonRequestBody();
		requestBody.method = SESSION_QA_RPC_METHOD_NAME;
		// The params are positional: auth token, then comments, then event id. Reordering them
		// changes which value the server reads as which.
		requestBody.params = new ArrayList<Object>();
		requestBody.params.add(mUserManager.getUserAuthenticationToken());
		requestBody.params.add(comments);
		requestBody.params.add(eventId);

		// Send Request
		networkManager.callRPCMethodName(url, currentContext, requestBody, null, networkCompletionCallback);
	}

	/**
	 * Creates the NetworkCompletionCallback for handling the success/failure of
	 * the request that is been sent from sendSessionQA
	 * 
	 * @param QMCallback<Boolean> the callback passed into sendSessionQA
	 * @return NetworkCompletionCallback
	 */
	public NetworkCompletionCallback getSendSessionQACallback(final QMCallback<Boolean> callback) {
		// Any non-null exception reports false together with that exception. Otherwise it reports
		// true and the response text is dropped. A null callback is allowed and simply gets
		// nothing.
		return new NetworkCompletionBaseCallback() {

			@Override
			public void done(String response, NetworkManagerException exception) {
				super.done(response, exception);
				if (exception != null) {
					if (callback != null) {
						callback.done(false, exception);
					}
				} else {
					if (callback != null) {
						callback.done(true, null);
					}
				}
			}
		};
	}

	/**
	 * Setter for QMQuickEvent
	 * 
	 * @param QMQuickEvent
	 */
	public void setQMQuickEvent(QMQuickEvent qmQuickEvent) {
		mQMQuickEvent = qmQuickEvent;
	}

	/**
	 * Setter for QMUserManager
	 * 
	 * @param QMUserManager
	 */
	public void setUserManager(QMUserManager userManager) {
		mUserManager = userManager;
	}

}
