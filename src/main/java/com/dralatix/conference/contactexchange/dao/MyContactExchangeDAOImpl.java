/*
 * Reads exchange records from the user info database. The init overloads wrap model construction
 * with this DAO's database context and manager. init(requestee, attendee) looks up the one active
 * exchange between two attendees. getMyContactExchangeContacts and hasExchangedContacts join the
 * exchange table to the conference database's Attendees table, to list or count the people an
 * attendee has exchanged with. Both join queries first call getQPDatabaseWithAttachedDB so that
 * the ConferenceDB prefix resolves, and that call has to come before the query runs.
 */
package com.dralatix.conference.contactexchange.dao;

import android.database.Cursor;

import com.dralatix.conference.contactexchange.model.QMMyContactExchange;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public class MyContactExchangeDAOImpl extends MyContactExchangeDAO {

    public MyContactExchangeDAOImpl(QMContext context,
									QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
		super(context, localeAccessor, dbManager);
	}

    @Override
    public QMMyContactExchange init() {
        // Blank, unsaved model; callers fill its columns and then call save().
        return new QMMyContactExchange(getDbContext(), getDBManager());
    }

    @Override
    public QMMyContactExchange init(Cursor c) {
        return new QMMyContactExchange(getDbContext(), getDBManager(), c);
    }

    @Override
    public QMMyContactExchange init(Cursor c, int index) {
        return new QMMyContactExchange(getDbContext(), getDBManager(), c, index);
    }

    @Override
    public QMMyContactExchange init(String id) {
        return new QMMyContactExchange(getDbContext(), getDBManager(), id);
    }

    @Override
    public QMMyContactExchange init(long id) {
        return new QMMyContactExchange(getDbContext(), getDBManager(), id);
    }

    @Override
    public Cursor getListingData() {
        return null;
    }


    @Override
    public QMMyContactExchange init(String requesteeAttendeeId, String attendeeId) {
        // Matches only active rows for this exact pair; with requestee "A2" and attendee "A1" it
        // finds rows where attendeeId is A1 and requesteeAttendeeId is A2.
        QMDatabaseQuery query = createDatabaseQuery("UserInfoDB")
                .setSelect("*")
                .setFrom(QMMyContactExchange.TABLE_NAME)
                .setWhereClause(QMMyContactExchange.AttendeeId, attendeeId)
                .setWhereClause(QMMyContactExchange.RequesteeAttendeeId, requesteeAttendeeId)
                .setWhereClause("qmActive", "1");

        Cursor c;
        c = query.execute();
        // The model is built from the query cursor, and callers use exists() on it to tell whether
        // a matching exchange was found, for example to reject a duplicate.
        QMMyContactExchange exchange = init(c);

        return exchange;
    }

    @Override
    public Cursor getMyContactExchangeContacts(String attendeeId) {
        // Open the user info database with the conference database attached for the join
        getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "UserInfoDB");

        // Matches each exchange's requestee id against the attendee id in Attendees, so each row
        // is an attendee the given user exchanged with. Only Attendees columns are selected so
        // that the cursor can be bound as attendee rows. Both the exchange and the attendee must
        // be active. Ordering is by lower-cased last name, then sortOrder, then lower-cased first
        // name, so letter case does not change the order.
        QMDatabaseQuery query = createQuery(
                getDbContext(), "UserInfoDB")
                .setSelect("Attendees.*")
                .setFrom(QMMyContactExchange.TABLE_NAME)
                .setJoinClause(
                        QMDatabaseQuery.JOIN_TYPE.INNER_JOIN,
                        "ConferenceDB.Attendees",
                        "attendeeId",
                        QMMyContactExchange.RequesteeAttendeeId
                )
                .setWhereClause(QMMyContactExchange.TABLE_NAME, QMMyContactExchange.AttendeeId, attendeeId)
                .setWhereClause(QMMyContactExchange.TABLE_NAME, "qmActive", "1")
                .setWhereClause("Attendees", "qmActive", "1")
                .setOrderBy(
                        QMDatabaseQuery.lowerFunction("Attendees.lastName"),
                        "Attendees.sortOrder",
                        QMDatabaseQuery.lowerFunction("Attendees.firstName"));
        Cursor c;
        c = query.execute();
        return c;
    }

    @Override
    public boolean hasExchangedContacts(String attendeeId) {
        // Open the user info database with the conference database attached for the join
        getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "UserInfoDB");

        // Uses the same join and filters as the listing query but only counts, so the caller can
        // decide whether building a list cursor is worth it.
        QMDatabaseQuery query = createQuery(
                getDbContext(), "UserInfoDB")
                .setSelect("COUNT(*)")
                .setFrom(QMMyContactExchange.TABLE_NAME)
                .setJoinClause(
                        QMDatabaseQuery.JOIN_TYPE.INNER_JOIN,
                        "ConferenceDB.Attendees",
                        "attendeeId",
                        QMMyContactExchange.RequesteeAttendeeId
                )
                .setWhereClause(QMMyContactExchange.TABLE_NAME, QMMyContactExchange.AttendeeId, attendeeId)
                .setWhereClause("Attendees", "qmActive", "1")
                .setWhereClause(QMMyContactExchange.TABLE_NAME, "qmActive", "1");

        Cursor c = query.execute();
        // The single column holds the count; any value above zero means at least one active
        // exchange with an active attendee.
        int result = c.getInt(0);
        c.close();

        return result > 0;
    }

    /**
     * Builds a query on the named database using this DAO's context; init(requestee, attendee)
     * uses it for the user info database.
     */
    protected QMDatabaseQuery createDatabaseQuery(String dbName) {
        return createQuery(getDbContext(), dbName);
    }
}
