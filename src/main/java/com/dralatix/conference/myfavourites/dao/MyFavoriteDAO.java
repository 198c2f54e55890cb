package com.dralatix.conference.myfavourites.dao;

import com.dralatix.conference.myfavourites.model.QMMyFavorite;
import com.dralatix.core.database.QMObject;

/**
 * Favourites of an attendee, kept in UserInfoDB.MyFavorites by object type and object id.
 */
public interface MyFavoriteDAO {

    /**
     * Loads the attendee's active favourite of the object; an empty favourite when there is
     * none.
     */
    QMMyFavorite init(String objectId, String attendeeId, String objectTypeName);

    /**
     * Builds a new, active, unsaved favourite of the object for the attendee.
     */
    QMMyFavorite init(QMObject object, String attendeeId, String objectType);

    /**
     * Whether the object is among the attendee's favourites.
     */
    boolean isMyFavouriteInDB(String attendeeId, String objectType, String objectId);
}
