package com.dralatix.conference.mydocuments.dao;

import android.database.Cursor;

import com.dralatix.conference.myfavourites.dao.MyFavoriteDAO;

/**
 * The documents an attendee keeps in My Documents.
 */
public interface MyDocumentDAO extends MyFavoriteDAO {

    /**
     * Rows of objTableName (joined on objId) that are the attendee's active favourites of type
     * objType.
     */
    Cursor getFavouritesWithTable(String objType, String objTableName, String objId, String attendeeId);
}
