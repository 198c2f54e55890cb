package com.dralatix.conference.sessioncheckin.service;

import com.dralatix.quickstart.configuration.QMCallback;

/**
 * Declares the two session check-in server calls: syncing checked-in events, and checking in with
 * a code value.
 */
public interface SessionCheckInNetworkHelper {

	void getCheckedInEvents(QMCallback<Boolean> callback);
	
	void checkIn(QMCallback<String> callback, String codeValue);
	
}
