/*
 * Holds an app id that identifies a context. In equals, two contexts match only when both ids are
 * non-empty and equal. Because an empty id returns false before any other check, even the same
 * instance is unequal to itself when its id is empty.
 */
package com.dralatix.core;

import android.text.TextUtils;

public class QMContext {
	private String appId;

	public QMContext() {}
	
	public QMContext(String appId) {
		this.appId = appId;
	}
	
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == null || !(obj instanceof QMContext)){
			return false;
		}
		
		QMContext qmContext = (QMContext) obj;
		
		if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(qmContext.getAppId())){
			return false;
		}
		
		if(appId.equals(qmContext.getAppId())){
			return true;
		}
		
		return super.equals(obj);
	}
}
