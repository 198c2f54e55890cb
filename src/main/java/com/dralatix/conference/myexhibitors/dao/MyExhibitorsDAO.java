package com.dralatix.conference.myexhibitors.dao;

import android.database.Cursor;

import com.dralatix.conference.myfavourites.dao.MyFavoriteDAO;

/**
 * The exhibitors an attendee keeps in My Exhibitors.
 */
public interface MyExhibitorsDAO extends MyFavoriteDAO {

    /**
     * Rows of objTableName (joined on objId) that are the attendee's active favourites of type
     * objType.
     */
    Cursor getFavouritesWithTable(String objType, String objTableName, String objId, String attendeeId);
}
