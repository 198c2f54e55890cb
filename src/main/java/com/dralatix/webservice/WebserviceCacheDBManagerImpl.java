/*
 * Opens or creates the cache's SQLite file, makes sure the caches table exists, and keeps the open
 * handle in a static field so later calls reuse it. resetDB closes that handle and deletes the
 * file, and the next getDB creates both again.
 */
package com.dralatix.webservice;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dralatix.core.tools.file.QMFileManager;
import com.dralatix.core.tools.file.QMFileManagerCore;

import java.io.File;

public class WebserviceCacheDBManagerImpl implements WebserviceCacheDBManager{
	 static final String TAG = WebserviceCacheDBManagerImpl.class.getName();
	/**
	 * Static and shared by all instances; kept apart from the manager class's own static handle.
	 */
	static SQLiteDatabase cacheDatabase;

	QMFileManager qmFileManager;

	Context mContext;


	public WebserviceCacheDBManagerImpl(Context context) {
		super();
		this.mContext = context;
		this.qmFileManager = new QMFileManagerCore(context);

	}

	@Override
	public SQLiteDatabase getDB() {
		SQLiteDatabase sqLiteDatabase = cacheDatabase;
		if(sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
			return sqLiteDatabase;
		}
		try {
			File file = getCacheDBFile();
			String myPath = file.getAbsolutePath();

			sqLiteDatabase = getCacheDatabase(myPath);
			// IF NOT EXISTS lets this run on every reopen without error and without touching
			// stored rows.
			String stmt = "CREATE TABLE IF NOT EXISTS caches (" +
					"_id integer  NOT NULL  PRIMARY KEY AUTOINCREMENT DEFAULT 0, " +
					"url Varchar(150)  NOT NULL, " +
					"name Varchar(50)  NOT NULL, " +
					"type integer, " +
					"params Varchar(500), " +
					"priority integer, " +
					"attempt integer, " +
					"callbackKey Varchar(500), " +
					"appKey Varchar(50), " +
					"userId Varchar(50))";

			sqLiteDatabase.execSQL(stmt);
		} catch(SQLException e) {
			// The error is only logged; if opening failed, sqLiteDatabase still holds its earlier
			// value, null or a closed handle, and that is stored and returned.
			Log.e(TAG,"FAILED TO INITIALIZE DATABASE!!! No webservice cache", e);
		}
		cacheDatabase = sqLiteDatabase;

		return sqLiteDatabase;
	}

	@Override
	public boolean resetDB(){

		if(cacheDatabase != null && cacheDatabase.isOpen()){
			cacheDatabase.close();
		}
		File file = getCacheDBFile();
		file.delete();
		// Returns true whether or not the file was deleted.
		return true;
	}
	
	//gets the location of where to save or retrieve the file
	File getCacheDBFile(){
		File file = qmFileManager.getFile(null, QMFileManager.LOCAL_STORAGE_FOLDER_TYPE.AppRoot,"QAcachedb.sql");
		return file;
	}
	
	//opens the database at the given path, creating it if necessary
	SQLiteDatabase getCacheDatabase(String path) {
		SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		return sqLiteDatabase;


	}

	
}
