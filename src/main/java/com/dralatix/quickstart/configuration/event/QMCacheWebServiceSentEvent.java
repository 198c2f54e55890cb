/*
 * Immutable event that pairs a method name string with the JSON object it carries, both fixed at
 * construction and exposed through getters.
 */
package com.dralatix.quickstart.configuration.event;

import org.json.JSONObject;

public class QMCacheWebServiceSentEvent {
	private String mMethod;
	private JSONObject mResponse;
	
	public QMCacheWebServiceSentEvent(String method, JSONObject response) {
		mMethod = method;
		mResponse = response;
	}
	
	public String getMethod() {return mMethod;}
	public JSONObject getResponse() {return mResponse;}
}
