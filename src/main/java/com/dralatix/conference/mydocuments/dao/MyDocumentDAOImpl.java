/*
 * Builds the saved-documents list query by handing the shared favourites query of the base class a
 * fixed set of extra arguments for the Documents table.
 */
package com.dralatix.conference.mydocuments.dao;

import android.database.Cursor;

import com.dralatix.conference.myfavourites.dao.MyFavoriteBaseDAO;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public class MyDocumentDAOImpl extends MyFavoriteBaseDAO implements MyDocumentDAO{

	public MyDocumentDAOImpl(QMContext context, QMLocaleAccessor localer, QMDatabaseManager databaseManager) {
		super(context, localer, databaseManager);
	}
	
	/**
	 * Passes the caller's four values through unchanged and adds the literal "publish", three
	 * Documents column names and the lower-cased title expression from
	 * QMDatabaseQuery.lowerFunction.
	 */
	public Cursor getFavouritesWithTable(String objType, String objTableName, String objId, String attendeeId) {
		return super.getFavouritesWithTable(objType, objTableName, objId, attendeeId, "publish", "Documents.categoryTypeOrder", "Documents.categoryType", "Documents.sortOrder", QMDatabaseQuery.lowerFunction("Documents.title"));
	}

}
