/*
 * Supplies the exhibitor favourites query by calling the base favourites join with
 * exhibitor-specific filtering and ordering.
 */
package com.dralatix.conference.myexhibitors.dao;

import android.database.Cursor;

import com.dralatix.conference.myfavourites.dao.MyFavoriteBaseDAO;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public class MyExhibitorsDAOImpl extends MyFavoriteBaseDAO implements MyExhibitorsDAO {

	public MyExhibitorsDAOImpl(QMContext qmContext, QMLocaleAccessor QMLocaleAccessor, QMDatabaseManager QMDatabaseManager) {
		super(qmContext, QMLocaleAccessor, QMDatabaseManager);
	}

	@Override
	public Cursor getFavouritesWithTable(String objType, String objTableName,String objId, String attendeeId) {
		// The empty publish column skips the extra publish filter in the base method. Rows are
		// ordered by Exhibitors.sortOrder first, then by the lowercased company name.
		return getFavouritesWithTable(objType, objTableName,objId, attendeeId, "", "Exhibitors.sortOrder", QMDatabaseQuery.lowerFunction("Exhibitors.company"));
	}

}
