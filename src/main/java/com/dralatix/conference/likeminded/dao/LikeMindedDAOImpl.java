/*
 * Reads and builds the like-minded records: active sets and their interests come from
 * ConferenceDB, the attendee's picks from UserInfoDB, each through a query built by createQuery
 * and run by execute. The init overloads pass the base DAO's db context and manager into the model
 * constructors. The listing methods hand back open cursors, which the caller must close.
 * createMyLikeMindedInterest chains the pieces: it reads an interest by row id, looks up the
 * attendee's existing pick with initMyInterest, and fills in a new or existing pick without saving
 * it.
 */
package com.dralatix.conference.likeminded.dao;

import android.database.Cursor;

import com.dralatix.conference.likeminded.model.QMInterest;
import com.dralatix.conference.likeminded.model.QMLikeMinded;
import com.dralatix.conference.likeminded.model.QMMyInterest;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public class LikeMindedDAOImpl extends LikeMindedDAO {

    public LikeMindedDAOImpl(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, localeAccessor, databaseManager);
    }

    @Override
    public QMLikeMinded init() {
        // Each init overload passes the same db context and manager to the matching QMLikeMinded
        // constructor and adds only the given cursor, position, id or row id.
        return new QMLikeMinded(getDbContext(), getDBManager());
    }

    @Override
    public QMLikeMinded init(Cursor cursor) {
        return new QMLikeMinded(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMLikeMinded init(Cursor cursor, int position) {
        return new QMLikeMinded(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMLikeMinded init(String likeMindedId) {
        return new QMLikeMinded(getDbContext(), getDBManager(), likeMindedId);
    }

    @Override
    public QMLikeMinded init(long rowId) {
        return new QMLikeMinded(getDbContext(), getDBManager(), rowId);
    }

    /**
     * Active sets ordered by sortOrder, then name.
     */
    @Override
    public Cursor getListingData() {
        // The name goes through QMDatabaseQuery.lowerFunction after sortOrder, so it only breaks
        // ties between sets of equal sortOrder.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom(QMLikeMinded.TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setOrderBy(QMLikeMinded.SortOrder, QMDatabaseQuery.lowerFunction(QMLikeMinded.Name))
                .execute();
    }

    @Override
    public QMInterest initInterest(Cursor cursor) {
        return new QMInterest(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMMyInterest initMyInterest(String attendeeId, String interestId) {
        // The two where clauses together match this attendee's pick of this interest. Ordering by
        // qmActive DESC puts an active row before inactive ones if more than one matches, and the
        // cursor goes straight to the QMMyInterest constructor.
        Cursor cursor = createQuery(getDbContext(), "UserInfoDB")
                .setSelect("*")
                .setFrom(QMMyInterest.TABLE_NAME)
                .setWhereClause(QMMyInterest.AttendeeId, attendeeId)
                .setWhereClause(QMMyInterest.InterestId, interestId)
                .setOrderBy("qmActive DESC")
                .execute();
        return new QMMyInterest(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMMyInterest initMyInterest(Cursor cursor) {
        return new QMMyInterest(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public Cursor getInterestListingData(String likeMindedId) {
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom(QMInterest.TABLE_NAME)
                .setWhereClause(QMInterest.LikeMindedId, likeMindedId)
                .setWhereClause("qmActive", "1")
                .setOrderBy(QMInterest.SortOrder, QMDatabaseQuery.lowerFunction(QMInterest.Name))
                .execute();
    }

    @Override
    public Cursor getMyInterestListingData(String likeMindedId, String attendeeId) {
        // No order is set, so rows come back in whatever order the database yields; the shown
        // callers only test which interest ids are present.
        return createQuery(getDbContext(), "UserInfoDB")
                .setSelect("*")
                .setFrom(QMMyInterest.TABLE_NAME)
                .setWhereClause(QMMyInterest.LikeMindedId, likeMindedId)
                .setWhereClause(QMMyInterest.AttendeeId, attendeeId)
                .setWhereClause("qmActive", "1")
                .execute();
    }

    @Override
    public int getMyInterestListingCount(String attendeeId) {
        Cursor cursor = createQuery(getDbContext(), "UserInfoDB")
                .setSelect("COUNT(*)")
                .setFrom(QMMyInterest.TABLE_NAME)
                .setWhereClause(QMMyInterest.AttendeeId, attendeeId)
                .setWhereClause("qmActive", "1")
                .execute();
        // COUNT(*) yields one row, so count stays 0 only if the cursor has no first row. The
        // cursor is closed here because it never leaves the method.
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    @Override
    public QMMyInterest createMyLikeMindedInterest(long interestRowId, String attendeeId, boolean isActive) {
        // The interest is loaded only to read its interestId and likeMindedId; both are copied
        // into locals before invalidate is called on it.
        QMInterest interest = new QMInterest(getDbContext(), getDBManager(), interestRowId);
        String interestId = interest.getInterestsId();
        String likeMindedId = interest.getLikeMindedId();
        interest.invalidate();

        QMMyInterest myInterest = initMyInterest(attendeeId, interestId);
        if (!myInterest.exists()) {
            // A new pick gets the id attendeeId_interestId, e.g. attendee a7 and interest i3 give
            // a7_i3. saveMyInterests in the network helper builds the same id.
            myInterest.setMyInterestId(attendeeId + "_" + interestId);
            myInterest.setAttendeeId(attendeeId);
            myInterest.setInterestId(interestId);
        }
        // The set id and active flag are written on new and existing picks alike, so an existing
        // pick takes the interest's current set.
        myInterest.setLikeMindedId(likeMindedId);
        myInterest.setIsActive(isActive);
        return myInterest;
    }
}
