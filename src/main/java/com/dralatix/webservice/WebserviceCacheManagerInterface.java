package com.dralatix.webservice;

import android.database.sqlite.SQLiteException;

import com.dralatix.quickstart.configuration.CacheNetworkHelper;
import com.dralatix.quickstart.configuration.CachedRequestBundle;

import java.util.ArrayList;

public interface WebserviceCacheManagerInterface {

	/**
	 * Stores a request with attempt 0 and returns the new row id.
	 */
	long cacheJSON(String url, String name, int type, Object[] params, String callbackKey, int priority, String appKey, String userId);

	/**
	 * A List of all the cached requests
	 */
	ArrayList<CachedRequestBundle> getCachedRequests();

	/**
	 * Increases the number of attempts for a particular record
	 * Deletes the record if at max attempts
	 * @param id
	 * @return if the record has been deleted
	 * @throws SQLiteException 
	 */
	boolean increaseAttemptCount(long id) throws SQLiteException;

	/**
	 * Deletes a single cached record by the ID
	 * @param id
	 */
	void deleteCache(long id);

	/**
	 * Returns the CacheNetworkHelper
	 */
	CacheNetworkHelper getCacheNetworkHelper();

}
