package com.dralatix.conference.likeminded.dao;

import android.database.Cursor;

import com.dralatix.conference.likeminded.model.QMInterest;
import com.dralatix.conference.likeminded.model.QMLikeMinded;
import com.dralatix.conference.likeminded.model.QMMyInterest;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Data access for like-minded interest sets (LikeMindeds), their interests (Interests) and the
 * interests an attendee picked (UserInfoDB.MyInterests). getListingData lists the active sets.
 */
public abstract class LikeMindedDAO extends QMBaseDAO<QMLikeMinded> {

    public LikeMindedDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, localeAccessor, databaseManager);
    }

    public abstract QMInterest initInterest(Cursor cursor);

    /**
     * The attendee's pick of the interest, active or not; exists() is false when never picked.
     */
    public abstract QMMyInterest initMyInterest(String attendeeId, String interestId);

    public abstract QMMyInterest initMyInterest(Cursor cursor);

    /**
     * The active interests of a set (by likeMindedId).
     */
    public abstract Cursor getInterestListingData(String likeMindedId);

    /**
     * The attendee's active picks within a set.
     */
    public abstract Cursor getMyInterestListingData(String likeMindedId, String attendeeId);

    /**
     * How many interests the attendee has picked over all sets.
     */
    public abstract int getMyInterestListingCount(String attendeeId);

    /**
     * The attendee's pick of the interest with this Interests row id, set active or inactive
     * (new when never picked); the caller saves it.
     */
    public abstract QMMyInterest createMyLikeMindedInterest(long interestRowId, String attendeeId, boolean isActive);
}
