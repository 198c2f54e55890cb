/*
 * Holds one cached web-service request (row id, url, method name, method type, serialized params,
 * callback key, app id and attendee id) and converts it into an Android Bundle. The constructor
 * sets every field, and each can be changed later through its setter. toBundle copies the url,
 * method, method type, app id, cached params and attendee id under QMBundleKeys keys.
 */
package com.dralatix.quickstart.configuration;

import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;

public class CachedRequestBundle {

	/**
	 * Request parameters are kept as one string rather than as structured values.
	 */
	private String cachedParams;
	private String attendeeId;
	private String appId;
	public void setCachedParams(String cachedParams){
		this.cachedParams = cachedParams;
	}
	
	public String getCachedParams(){
		return cachedParams;
	}
	
	private long _id;
	public void setId(long id){
		_id = id;
	}
	
	public long getId(){
		return _id;
	}
	private String mMethod;
	public String getMethod() {
		return mMethod;
	}

	public void setMethod(String mMethod) {
		this.mMethod = mMethod;
	}
	
	private int mMethodType;
	public int getMethodType() {
		return mMethodType;
	}

	public void setMethodType(int mMethod) {
		this.mMethodType = mMethod;
	}
	
	private String mUrl;
	public String getUrl(){
		return mUrl;
	}
	
	public void setUrl(String url){
		mUrl = url;
	}

	/**
	 * Starts empty, but the constructor overwrites it with whatever it is given, null included.
	 */
	private String mCallbackKey = "";
	public String getCallbackKey(){
		return mCallbackKey;
	}
	public void setCallbackKey(String callbackKey){
		mCallbackKey = callbackKey;
	}
	
	public CachedRequestBundle(long id, String url, String method, int methodType, String cachedParams, String callbackKey, String appId, String attendeeId){
		mUrl= url;
		mMethod = method;
		mMethodType = methodType;
		mCallbackKey = callbackKey;
		_id = id;
		this.cachedParams = cachedParams;
		this.appId = appId;
		this.setAttendeeId(attendeeId);
	}
	
	
	/**
	 * The row id and callback key are not written into the bundle, so whoever receives it cannot
	 * recover them from it.
	 */
	public Bundle toBundle(){
		Bundle bundle = new Bundle();
		bundle.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_URL, getUrl());
		bundle.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_METHOD, getMethod());
		bundle.putInt(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_METHOD_ID, getMethodType());
		bundle.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_APP_ID, getAppId());
		bundle.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_CACHED_PARAMS, getCachedParams());
		bundle.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_APP_ID, getAppId());
		bundle.putString(QMBundleKeys.WEBSERVICE_REQUEST_BUNDLE_ATTENDEE_ID, getAttendeeId());
		return bundle;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAttendeeId() {
		return attendeeId;
	}

	public void setAttendeeId(String attendeeId) {
		this.attendeeId = attendeeId;
	}
	
}
