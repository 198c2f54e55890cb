/*
 * Reads attendees from "ConferenceDB" through the query builder from createQuery. Every list and
 * lookup method requires qmActive = 1, and all of them except getAttendeeFrom also require publish
 * = 1. Each then adds a LIKE or IN condition built from caller text and a sort order, and returns
 * the cursor. The init overloads wrap a cursor, id, uid or JSON into a QMAttendee bound to this
 * DAO's database context and manager. The QMUserManager from the constructor supplies the current
 * user's attendee id, which two searches exclude.
 */
package com.dralatix.conference.attendees.dao;

import android.database.Cursor;

import com.dralatix.conference.attendees.likeminded.model.QMAttendeeLikeMindedness;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.core.database.UnknownTableColumnException;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

import java.util.ArrayList;

import org.json.JSONObject;

public class AttendeeDAOImpl extends AttendeeDAO {

    /**
     * Read only by getAttendeesFilterByNameWithoutCurrentUser and getUniversalAttendeesFilter, and
     * it must be non-null when they run.
     */
    private QMUserManager mQMUserManager;

    public AttendeeDAOImpl(QMContext qmContext, QMLocaleAccessor QMLocaleAccessor, QMDatabaseManager databaseManager, QMUserManager qmUserManager) {
        super(qmContext, QMLocaleAccessor, databaseManager);
        mQMUserManager = qmUserManager;
    }

    @Override
    public QMAttendee init() {
        return new QMAttendee(getDbContext(), getDBManager());
    }

    @Override
    public QMAttendee init(Cursor cursor) {
        return new QMAttendee(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMAttendee init(Cursor cursor, int rowPostion) {
        return new QMAttendee(getDbContext(), getDBManager(), cursor, rowPostion);
    }

    @Override
    public QMAttendee init(String qpuid) {
        return new QMAttendee(getDbContext(), getDBManager(), qpuid);
    }

    @Override
    public QMAttendee init(long id) {
        return new QMAttendee(getDbContext(), getDBManager(), id);
    }

    /**
     * Initializes an Attendee from json
     */
    @Override
    public QMAttendee init(JSONObject json) throws UnknownTableColumnException {
        QMAttendee qpAttendee = new QMAttendee(getDbContext(), getDBManager());
        // An UnknownTableColumnException thrown here propagates to the caller, and no attendee is
        // returned.
        qpAttendee.setWithJSONObject(json);
        return qpAttendee;
    }

    @Override
    public Cursor getListingData() {

        // The full published list sorted by lower-cased last name, then sortOrder, then first
        // name. Unlike the filter queries, company is not used as a tiebreak.
        Cursor attendeesCursor = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Attendees")
                .setWhereClause("qmActive", "1")
                .setWhereClause("publish", "1")
                .setOrderBy(QMDatabaseQuery.lowerFunction("lastName"), "sortOrder", QMDatabaseQuery.lowerFunction("firstName"))
                .execute();

        return attendeesCursor;

    }

    @Override
    public Cursor getAttendeesAvailableForMessagingFilterByName(String filter) {
        // Each single quote is swapped for a double quote, where the other filters double it
        // instead. A null filter throws NullPointerException.
        filter = filter.replaceAll("\'", "\"");

        String firstName = "firstName";
        String lastName = "lastName";

        // Adds allowMessage = 1, so only attendees open to messages match. Name matching is the
        // same three-way LIKE as in getAttendeesFilterByName.
        Cursor attendees = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Attendees")
                .setWhereClause("qmActive", "1")
                .setWhereClause("publish", "1")
                .setWhereClause("allowMessage", "1")
                .setWhere(String.format("(" + firstName + " like '%%%s%%' or " + lastName + " like '%%%s%%' or (" + firstName + "||' '||" + lastName + " like '%%%s%%'))",
                        filter,
                        filter,
                        filter))
                .setOrderBy(QMDatabaseQuery.lowerFunction("lastName"),
                        "sortOrder",
                        QMDatabaseQuery.lowerFunction("firstName"),
                        QMDatabaseQuery.lowerFunction("company"))
                .execute();

        return attendees;
    }

    @Override
    public Cursor getAttendeesFilterByName(String filter) {
        filter = escapeQuotes(filter);

        // For example, "ann" gives firstName like '%ann%', the same on lastName, and on "firstName
        // lastName". A search such as "ann lee" can only match through the combined form.
        Cursor attendees = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Attendees")
                .setWhereClause("qmActive", "1")
                .setWhereClause("publish", "1")
                .setWhere(String.format("(firstName like '%%%s%%' or lastName like '%%%s%%' or (firstName||' '||lastName like '%%%s%%'))",
                        filter,
                        filter,
                        filter))
                .setOrderBy(QMDatabaseQuery.lowerFunction("lastName"),
                        "sortOrder",
                        QMDatabaseQuery.lowerFunction("firstName"),
                        QMDatabaseQuery.lowerFunction("company"))
                .execute();


        return attendees;
    }

    @Override
    public Cursor getAttendeesFilterByCompany(String filter) {
        filter = escapeQuotes(filter);

        // Matches any attendee whose company contains the filter text.
        Cursor attendees = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Attendees")
                .setWhereClause("qmActive", "1")
                .setWhereClause("publish", "1")
                .setWhere(String.format("company like '%%%s%%'",
                        filter))
                .setOrderBy(QMDatabaseQuery.lowerFunction("lastName"),
                        "sortOrder",
                        QMDatabaseQuery.lowerFunction("firstName"),
                        QMDatabaseQuery.lowerFunction("company"))
                .execute();


        return attendees;
    }

    @Override
    public Cursor getAttendeesFilterByNameWithoutCurrentUser(String filter) {
        filter = escapeQuotes(filter);
        // The user's id is put into the condition as it is, without quote escaping.
        String userAttendeeId = mQMUserManager.getUserAttendeeId();
        Cursor attendees = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Attendees")
                .setWhereClause("qmActive", "1")
                .setWhereClause("publish", "1")
                .setWhere(String.format("attendeeId != '%s'", userAttendeeId))
                .setWhere(String.format("(firstName like '%%%s%%' or lastName like '%%%s%%' or (firstName||' '||lastName like '%%%s%%'))",
                        filter,
                        filter,
                        filter))
                .setOrderBy(QMDatabaseQuery.lowerFunction("lastName"),
                        "sortOrder",
                        QMDatabaseQuery.lowerFunction("firstName"),
                        QMDatabaseQuery.lowerFunction("company"))
                .execute();

        return attendees;
    }

    @Override
    public QMAttendee getAttendeeFrom(String key, String value) {
        // No publish condition is applied here, so active but unpublished attendees can be found.
        // The whole cursor is handed to init(Cursor).
        Cursor cursor = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Attendees")
                .setWhereClause("qmActive", "1")
                .setWhereClause(key, value)
                .execute();

        return this.init(cursor);
    }

    @Override
    public Cursor getUniversalAttendeesFilter(String filter) {
        filter = escapeQuotes(filter);
        String userAttendeeId = mQMUserManager.getUserAttendeeId();
        // Excludes the current user, then matches if any one of the four LIKEs on first name, last
        // name, full name or company hits.
        Cursor attendees = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Attendees")
                .setWhereClause("qmActive", "1")
                .setWhereClause("publish", "1")
                .setWhere(String.format("attendeeId != '%s'", userAttendeeId))
                        // or clauses
                .setWhereOr(String.format("firstName like '%%%s%%'",
                        filter), String.format("lastName like '%%%s%%'",
                        filter), String.format("firstName||' '||lastName like '%%%s%%'",
                        filter), String.format("company like '%%%s%%'",
                        filter)).setOrderBy(QMDatabaseQuery.lowerFunction("lastName"),
                        "sortOrder",
                        QMDatabaseQuery.lowerFunction("firstName"),
                        QMDatabaseQuery.lowerFunction("company"))
                .execute();

        return attendees;
    }

    @Override
    public Cursor getAttendeesInList(ArrayList<QMAttendeeLikeMindedness> attendeeIDList) {

        String attendeeList = generateAttendeeIdList(attendeeIDList);

        // Ordered by sortOrder first, unlike the name-first order of the other queries.
        Cursor attendees = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Attendees")
                .setWhereClause("qmActive", "1")
                .setWhereClause("publish", "1")
                .setWhere("attendeeId IN (" + attendeeList + ") ")
                .setOrderBy("sortOrder",
                        QMDatabaseQuery.lowerFunction("lastName"),
                        QMDatabaseQuery.lowerFunction("firstName"),
                        QMDatabaseQuery.lowerFunction("company"))
                .execute();

        return attendees;
    }

    /**
     * Builds a comma-separated list of quoted ids for the IN clause; for example, ids a1 and b'2
     * give 'a1','b''2'. An empty list returns an empty string.
     */
    protected String generateAttendeeIdList(ArrayList<QMAttendeeLikeMindedness> attendeeIDList) {
        String likeMindedAttendeeIdList = "";
        for (int i = 0; i < attendeeIDList.size(); i++) {
            QMAttendeeLikeMindedness obj = attendeeIDList.get(i);
            // The comma goes before every id except the first, so the list has no trailing comma.
            if (i > 0)
                likeMindedAttendeeIdList += ",";

            likeMindedAttendeeIdList += "'" + escapeQuotes(obj.getAttendeeId()) + "'";

        }
        return likeMindedAttendeeIdList;
    }

    @Override
    public String[] getColumnNames() {
        // The columns this DAO reports for an attendee row.
        return new String[]{"_id", "qmActive", "attendeeId", "firstName", "lastName", "sortOrder", "publish", "company",
                "title", "email", "phone", "bio", "website", "smallImageUrl", "mediumImageUrl", "largeImageUrl",
                "allowEmail", "allowPhone", "allowMessage", "pinId"};
    }

    // Doubles single quotes so the value can sit inside a SQL string literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
