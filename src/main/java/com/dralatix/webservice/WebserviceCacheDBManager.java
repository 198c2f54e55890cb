/*
 * Names the cache table and its columns, and declares calls that open that database and remove its
 * file.
 */
package com.dralatix.webservice;

import android.database.sqlite.SQLiteDatabase;

public interface WebserviceCacheDBManager {
	String DB_TABLE_CACHE = "caches";
	String URL = "url";
	String NAME = "name";
	String TYPE = "type";
	String PARAMS = "params";
	String PRIORITY = "priority";
	String ATTEMPT = "attempt";
	String CALLBACK_KEY = "callbackKey";
	String APP_KEY = "appKey";
	String USER_ID = "userId";

	SQLiteDatabase getDB();

	boolean resetDB();

}
