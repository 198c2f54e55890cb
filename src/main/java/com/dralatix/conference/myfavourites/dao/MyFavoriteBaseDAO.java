/*
 * Builds and reads user favourites stored in the MyFavorites table of UserInfoDB, and joins them
 * with a ConferenceDB object table to list the favourited objects. The init overloads wrap a
 * cursor, id or new record in QMMyFavorite. The lookup by object, attendee and type backs
 * isMyFavouriteInDB. Subclasses call getFavouritesWithTable with their own table, publish column
 * and ordering.
 */
package com.dralatix.conference.myfavourites.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.myfavourites.model.QMMyFavorite;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.core.database.QMObject;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;
import com.dralatix.utility.TextUtility;

public abstract class MyFavoriteBaseDAO extends QMBaseDAO<QMMyFavorite> implements MyFavoriteDAO {

	public MyFavoriteBaseDAO(QMContext qmContext, QMLocaleAccessor QMLocaleAccessor, QMDatabaseManager QMDatabaseManager) {
		super(qmContext, QMLocaleAccessor, QMDatabaseManager);
	}

	@Override
	public QMMyFavorite init() {
		return new QMMyFavorite(getDbContext(), getDBManager());
	}

	@Override
	public QMMyFavorite init(Cursor cursor) {
		return new QMMyFavorite(getDbContext(), getDBManager(), cursor);
	}

	@Override
	public QMMyFavorite init(Cursor cursor, int index) {
		return new QMMyFavorite(getDbContext(), getDBManager(), cursor, index);
	}

	@Override
	public QMMyFavorite init(String objectId) {
		return new QMMyFavorite(getDbContext(), getDBManager(), objectId);
	}

	@Override
	public QMMyFavorite init(long _id) {
		return new QMMyFavorite(getDbContext(), getDBManager(), _id);
	}

	@Override
	public Cursor getListingData() {
		// Only active rows (qmActive = 1) are listed, with no attendee or type filter.
		return createQuery(getDbContext(), "UserInfoDB")
						.setSelect("*")
						.setFrom("MyFavorites")
						.setWhereClause("qmActive", "1").execute();
	}
	
	
	@Override
	public QMMyFavorite init(String objectId, String attendeeId,String objectTypeName) {
		QMDatabaseQuery dbQuery = createQuery(getDbContext(), "UserInfoDB")
									.setSelect("*")
									.setFrom("MyFavorites")
									.setWhereClause("objectId", objectId)
									.setWhereClause("objectType", objectTypeName)
									.setWhereClause("qmActive", "1");
		// An empty or null attendee id drops the attendee condition, so a favourite of that object
		// and type from any attendee can match.
		if (!TextUtility.isEmpty(attendeeId)) {
			dbQuery.setWhereClause("attendeeId", attendeeId);
		}
		Cursor mCursor = dbQuery.execute();	
		return init(mCursor);
	}	

	@Override
	public QMMyFavorite init(QMObject mObj, String attendeeId, String entityType) {
		QMMyFavorite qpMyFav = init();
		qpMyFav.setAttendeeId(attendeeId);
		qpMyFav.setMyFavouriteObjectId(mObj.getObjectId());
		qpMyFav.setObjectType(entityType);
		// The favourite id is the current time in whole seconds. For example, 12345678 ms becomes
		// "12345", so two favourites created in the same second get the same id.
		qpMyFav.setMyFavouriteId(String.valueOf(new Long(System.currentTimeMillis()/1000L)));
		qpMyFav.setIsActive(true);
		return qpMyFav;
	}

	protected Cursor getFavouritesWithTable(String objType, String objTableName, String objId, String attendeeId, String publishColumn,
			String... order){
		String myFavouritesTableName = "UserInfoDB.MyFavorites";
		// The query below runs on ConferenceDB but names UserInfoDB.MyFavorites, so the database
		// manager's ConferenceDB handle with its attached database is requested first. The
		// returned handle is not kept.
		getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "ConferenceDB");
		QMDatabaseQuery dbQuery = createQuery(getDbContext(), "ConferenceDB")
										.setSelect("*")
										.setFrom(objTableName)
										.setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, myFavouritesTableName,"objectId", objId)
										.setWhereClause(myFavouritesTableName,"qmActive", "1")
										.setWhereClause(objTableName,"qmActive", "1");
		if(!TextUtility.isEmpty(publishColumn)) {
			dbQuery.setWhereClause(objTableName, publishColumn, "1");
		}
		
		// Unlike init(objectId, attendeeId, type), a missing attendee id is not dropped here. It
		// becomes an equality test on the empty string.
		if(!TextUtility.isEmpty(attendeeId)) {
			dbQuery.setWhereClause(myFavouritesTableName + ".attendeeId", attendeeId);
		}else{
			dbQuery.setWhereClause(myFavouritesTableName + ".attendeeId", "");
		}
		if(!TextUtils.isEmpty(objType)) {
			dbQuery.setWhereClause("objectType", objType);
		}
		// Order terms are joined with commas in the given order. For example, ("a", "b") gives
		// "a,b". With no terms, no ORDER BY is set.
		if(order!=null && order.length>0){
			String orderBy = "";
			for (int i = 0; i < order.length; i++) {
				if (i==0) {
					orderBy = order[i];
				}else{
					orderBy +=","+order[i];
				}
			}
			dbQuery.setOrderBy(orderBy);
		}
		Cursor cursor = dbQuery.execute();
		return cursor;
	}

	@Override
	public boolean isMyFavouriteInDB(String attendeeId, String objType, String objId){
		QMMyFavorite myFav = init(objId, attendeeId, objType);
		// A favourite counts as present when the loaded model has a non-empty object id. The model
		// is invalidated before returning because only the flag is needed.
		boolean isInDb = !TextUtility.isEmpty(myFav.getObjectId());
		myFav.invalidate();
		return isInDb;
	}

}
