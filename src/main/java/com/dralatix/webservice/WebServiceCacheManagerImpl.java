/*
 * Queues web-service calls in a SQLite table so they can be retried later, and supplies a network
 * helper wired through a Dagger object graph. The constructor builds that graph from the
 * application context, the trusted domains and a logger-level provider, injects the helper, then
 * creates the DB manager that opens the database. cacheJSON inserts a row with zero attempts,
 * getCachedRequests reads every row into bundles, and increaseAttemptCount either raises a row's
 * attempt count or deletes the row. Every database call goes through getCacheDatabase, which
 * reopens the database through the DB manager when the shared handle is null or closed.
 */
package com.dralatix.webservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dralatix.application.QMApplication;
import com.dralatix.core.dagger.modules.BasicContextManagerModule;
import com.dralatix.core.dagger.modules.TrustedDomainBaseModule;
import com.dralatix.core.networking.NetworkTrustedDomainManager;
import com.dralatix.core.tools.log.QMLoggerLevelProvider;
import com.dralatix.quickstart.configuration.CacheNetworkHelper;
import com.dralatix.quickstart.configuration.CacheNetworkHelperImpl;
import com.dralatix.quickstart.configuration.CachedRequestBundle;

import dagger.ObjectGraph;

import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONArray;

public class WebServiceCacheManagerImpl implements WebserviceCacheManagerInterface{
	 static final String TAG = WebServiceCacheManagerImpl.class.getName();
	
	/**
	 * Static, so one handle is shared by every instance of this class; it is filled lazily by
	 * getCacheDatabase or directly by setCacheDatabase.
	 */
	private static SQLiteDatabase cacheDatabase;
	
	ObjectGraph objGraph;
	Context mContext = QMApplication.context;
	WebserviceCacheDBManager webserviceCacheDBManager;
	public enum WEBSERVICE_CACHE_SEND_STATUS {
		successful,
		fail_but_will_retry_again,
		fail_no_more_chances,
	}
	
	private CacheNetworkHelper cacheNetworkHelper;
	@Override
	public CacheNetworkHelper getCacheNetworkHelper(){
		return cacheNetworkHelper;
	}
	private NetworkTrustedDomainManager trustedDomainManager;
	
	@Inject
	public WebServiceCacheManagerImpl(NetworkTrustedDomainManager trustedDomainManager) {
		super();
		
		// Assigned before initialize runs, because initialize reads the trusted domains from this
		// field and would hit a null reference otherwise.
		this.trustedDomainManager = trustedDomainManager;
		
		initialize(); // must be called to initialize dagger and cacheNetworkHelper
		
		// Created last, and getCacheDatabase depends on it, so no database call may run earlier in
		// the constructor.
		webserviceCacheDBManager = new WebserviceCacheDBManagerImpl(mContext);
	}
	
	private void initialize() {
	    // The guard means the graph and helper are built only once per instance, even if
	    // initialize is called again.
	    if(objGraph == null){
	    	ArrayList<Object> modules = new ArrayList<Object>();
	    	modules.add( new BasicContextManagerModule(QMApplication.context));
	    	modules.add( new TrustedDomainBaseModule(trustedDomainManager.getTrustedDomains()));
	    	modules.add( new NetworkManagerForCacheManagerModule(getQMLoggerLevelProvider()));
			Object[] modulesArray = modules.toArray();
	    	objGraph = ObjectGraph.create(modulesArray);
	    	if(cacheNetworkHelper == null){
	    		cacheNetworkHelper = new CacheNetworkHelperImpl();
	    		// Fills the helper's injected members from the modules listed above.
	    		objGraph.inject(cacheNetworkHelper);
	    	}
	    }
	}
	
	QMLoggerLevelProvider getQMLoggerLevelProvider(){
		// Anonymous provider that reports log level 0 on every call.
		return new QMLoggerLevelProvider(){
			@Override
			public int getLogLevel() {
				return 0;
			}
		};
	}
	
	@Override
	public long cacheJSON(String url, String name, int type, Object[] params, String callbackKey, int priority, String appKey, String userId) {
			// transform params into a string to be saved in db
			int size = params.length;
			JSONArray jsonParams = new JSONArray();
			for (int i = 0; i<size;i++){
				jsonParams.put(params[i]);
			}
			String _params = jsonParams.toString();
			
			// Insert into database to retry later
			ContentValues values = new ContentValues();
			values.put(WebserviceCacheDBManager.URL, url);
			values.put(WebserviceCacheDBManager.NAME, name);
			values.put(WebserviceCacheDBManager.TYPE, type);
			values.put(WebserviceCacheDBManager.PARAMS, _params);
			values.put(WebserviceCacheDBManager.PRIORITY, priority);
			values.put(WebserviceCacheDBManager.CALLBACK_KEY, callbackKey);
			// Every new row starts at zero attempts, the count that increaseAttemptCount raises.
			values.put(WebserviceCacheDBManager.ATTEMPT, 0);
			values.put(WebserviceCacheDBManager.APP_KEY, appKey);
			values.put(WebserviceCacheDBManager.USER_ID, userId);
			// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
			long recordId = getCacheDatabase().insert(WebserviceCacheDBManager.DB_TABLE_CACHE, null, values);
			
			return recordId;
		}
	

	
	synchronized public ArrayList<CachedRequestBundle> getCachedRequests(){
		ArrayList<CachedRequestBundle> cachedRequests = new ArrayList<CachedRequestBundle>();
		
		// Highest priority comes first; rows with equal priority have no set order.
		String sql = "SELECT * FROM " + WebserviceCacheDBManager.DB_TABLE_CACHE + " ORDER BY " + WebserviceCacheDBManager.PRIORITY + " desc";
		Cursor cursor = getCacheDatabase().rawQuery(sql, null);
		// An empty table gives an empty list; the cursor is closed only after the loop.
		for(int i=0; i<cursor.getCount(); i++){
			cursor.moveToPosition(i);
			
			// Read by literal name because the interface has no constant for the autoincrement
			// key.
			long _id= cursor.getLong(cursor.getColumnIndex("_id"));
			String url = cursor.getString(cursor.getColumnIndex(WebserviceCacheDBManager.URL));
			String name = cursor.getString(cursor.getColumnIndex(WebserviceCacheDBManager.NAME));
			int type  = cursor.getInt(cursor.getColumnIndex(WebserviceCacheDBManager.TYPE));
			String callbackKey = cursor.getString(cursor.getColumnIndex(WebserviceCacheDBManager.CALLBACK_KEY));
			String params = cursor.getString(cursor.getColumnIndex(WebserviceCacheDBManager.PARAMS));
			String appKey = cursor.getString(cursor.getColumnIndex(WebserviceCacheDBManager.APP_KEY));
			String userId = cursor.getString(cursor.getColumnIndex(WebserviceCacheDBManager.USER_ID));
			
			CachedRequestBundle bundle = new CachedRequestBundle( _id, url, name,  type,  params, callbackKey, appKey, userId);
			cachedRequests.add(bundle);
		}
		cursor.close();
		return cachedRequests;
	}
	
	

	/**
	 * Increases the number of attempts for a particular record
	 * Deletes the record if at max attempts
	 * @param id
	 * @return if the record has been deleted
	 * @throws SQLiteException 
	 */
	synchronized public boolean increaseAttemptCount(long id) throws SQLiteException {
		boolean wasDeleted = false;
		SQLiteDatabase db = getCacheDatabase();
		
		String selSql = "SELECT * FROM " 
			+ WebserviceCacheDBManager.DB_TABLE_CACHE 
			+ " WHERE _id =" + id;
		Cursor cursor = db.rawQuery(selSql, null);
		
		// An unknown id returns false, the same value as a successful increment.
		if(cursor.getCount() == 0 || cursor.getCount() > 1) {
			cursor.close();
			return false;
		}
		
		cursor.moveToFirst();
		int attempt = cursor.getInt(cursor.getColumnIndex(WebserviceCacheDBManager.ATTEMPT));
		// Trace: a stored attempt of 0, 1 or 2 becomes 1, 2 or 3; a call that reads 3 deletes the
		// row and returns true.
		if(attempt < 3){
			attempt++;
			String updateSql = "UPDATE " + WebserviceCacheDBManager.DB_TABLE_CACHE + " SET attempt=" + attempt + " WHERE _id = " + id;
			getCacheDatabase().execSQL(updateSql);
			wasDeleted = false;
		} else {
			deleteCache(id);
			wasDeleted = true;
		}
		
		cursor.close();
		return wasDeleted;
	}
	
	/**
	 * Deletes a single cached record by the ID
	 * @param id
	 */
	public void deleteCache(long id) {
		String delSql = "DELETE FROM " 
			+ WebserviceCacheDBManager.DB_TABLE_CACHE 
			+ " WHERE _id = " + id;
		getCacheDatabase().execSQL(delSql);
	}
	
	
	/**
	 * Replaces the handle for every instance; getCacheDatabase keeps using it for as long as it
	 * stays open.
	 */
	void setCacheDatabase(SQLiteDatabase sqLiteDatabase) {
		cacheDatabase = sqLiteDatabase;
	}
	
	SQLiteDatabase getCacheDatabase() {
		// A closed handle is replaced as well as a null one, so a database closed elsewhere is
		// reopened on the next call.
		if(cacheDatabase == null || !cacheDatabase.isOpen()) {
			cacheDatabase = webserviceCacheDBManager.getDB();
		}
		return cacheDatabase;
	}



}
