/*
 * Implements the event queries against "ConferenceDB" with chained QMDatabaseQuery builders and
 * returns the open cursors for the caller to read and close. Most listing queries keep only rows
 * with qmActive = 1. Most also left-join UserInfoDB.MySchedules through one shared condition, so
 * each row carries myScheduleId when the event has an active schedule entry. Text filters and
 * dates are placed in the SQL as quoted literals, after escapeSqlLiteral doubles any quotes. The
 * time-window queries format the current time as yyyy-MM-dd and HH:mm:ss strings and compare them
 * as text with the eventDate, startTime and endTime columns.
 */
package com.dralatix.conference.events.dao;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.conference.venues.model.QMVenue;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EventDAOImpl extends EventDAO {

    public EventDAOImpl(QMContext dbContext, QMLocaleAccessor localeProvider, QMDatabaseManager DBManager) {
        super(dbContext, localeProvider, DBManager);
    }

    /**
     * Each init overload builds a QMEvent tied to this DAO's context and database manager. The
     * source is either empty, a cursor row, a cursor row with a column prefix, or an id given as a
     * String or a long.
     */
    @Override
    public QMEvent init() {
        return new QMEvent(getDbContext(), getDBManager());
    }

    @Override
    public QMEvent init(Cursor cursor) {
        return new QMEvent(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMEvent init(Cursor cursor, int prefix) {
        return new QMEvent(getDbContext(), getDBManager(), cursor, prefix);
    }

    @Override
    public QMEvent init(String objectId) {
        return new QMEvent(getDbContext(), getDBManager(), objectId);
    }

    @Override
    public QMEvent init(long objectId) {
        return new QMEvent(getDbContext(), getDBManager(), objectId);
    }

    // Joins only the active schedule entries of events, so removed entries do not mark or repeat an event
    private String getMyScheduleJoinCondition() {
        // The filters sit in the join condition rather than in WHERE. This keeps events that have
        // no matching entry in a LEFT OUTER JOIN, and those rows get a null myScheduleId instead
        // of being dropped.
        return QMDatabaseQuery.createParameter("MySchedules", "objectId", "Events", "eventId")
                + " AND " + QMDatabaseQuery.createParameter("MySchedules", "objectType", getObjectTypeName())
                + " AND " + QMDatabaseQuery.createParameter("MySchedules", "qmActive", "1");
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // For example, O'Hara becomes O''Hara, which SQL reads back inside quotes as O'Hara.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public Cursor getListingData() {
        // Returns every Events row, inactive ones included, with no ordering. getListingQuery
        // builds the same query but leaves it unexecuted.
        QMDatabaseQuery QMQuery = createQuery (getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Events");
        Cursor cursor = QMQuery.execute();
        return cursor;
    }

    /**
     * Builds the location text of an event from its entered location and its venues.
     * Venue names are joined with ", ". If only one of the two is present, that one is shown;
     * if both are present, they are shown as "location - venues".
     */
    @Override
    public String getEventLocationWithVenue(QMEvent event, VenueDAO venueDAO) {

        String locationText = "";

        // Venue names are appended to this empty string. If the venue lookup finds nothing or is
        // skipped, it stays empty and only the location is shown.
        String venueText = "";
        Cursor venuesCursor = null;
        if (venueDAO != null ) {
	        try{
		        venuesCursor = venueDAO.findAllByEventId(event.getEventId());
		        // On an empty cursor, moveToFirst leaves it after the last row, so the loop below
		        // never runs.
		        venuesCursor.moveToFirst();
		        while (venuesCursor.isAfterLast() == false) {

		            QMVenue venue = venueDAO.init(venuesCursor);
		            venueText += venue.getName();

		            // The separator is added after every name except the last. Names A, B and C
		            // give "A, B, C".
		            if (venuesCursor.isLast() == false) {
		                venueText += ", ";
		            }

		            venuesCursor.moveToNext();
		        }
		        if (venuesCursor != null) {
		            venuesCursor.close();
		        }
	        } catch (Exception e) {
	        	// If the venue lookup fails, the error is logged and the method goes on with
	        	// whatever venue text was built before the failure.
	        	Log.e("EventDAOImpl", e.getMessage());
	        }
        }

        if (!TextUtility.isEmpty(event.getLocation()))
            locationText = event.getLocation();

        // Worked cases: location "Hall 1" with venues "Main, Annex" gives "Hall 1 - Main, Annex".
        // An empty location gives "Main, Annex". No venues gives "Hall 1". Both empty gives "".
        if (!TextUtils.isEmpty(locationText) && !TextUtils.isEmpty(venueText)) {
            locationText += " - " + venueText;

        } else if(!TextUtils.isEmpty(venueText)){
            locationText += venueText;
        }

        return locationText;
    }

    @Override
    public Cursor getEventsByDate(String dateString, String filterByTrackId) {
        // Called before the query is built, as in the other methods that join
        // UserInfoDB.MySchedules. Its return value is not used.
        getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "ConferenceDB");
        // dateString must equal the stored eventDate text exactly. Rows are sorted by sortOrder,
        // then date and times, then title ignoring case.
        QMDatabaseQuery query = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*, myScheduleId")
                .setFrom("Events")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB.MySchedules", getMyScheduleJoinCondition(), true)
                .setWhere(String.format("eventDate = '%s'", escapeSqlLiteral(dateString)))
                .setWhereClause("Events", "qmActive", "1")
                .setOrderBy("sortOrder", "eventDate", "startTime", "endTime", QMDatabaseQuery.lowerFunction("title"));
        // A non-empty track id adds an inner join on EventTrackLinks, which drops events not
        // linked to that track. A null or empty id keeps every active event of that date.
        if (!TextUtils.isEmpty(filterByTrackId)) {
            query.setJoinClause(
                    QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "EventTrackLinks", "eventId");
            query.setWhereClause("EventTrackLinks.trackId", filterByTrackId);
        }
        Cursor cursor = query.execute();
        return cursor;
    }

    @Override
    public Cursor getEventsListWithSessionQAOrderByTitle() {

        // This query has no MySchedules join, so the cursor has no myScheduleId column. Its
        // ordering also leaves out sortOrder.
        QMDatabaseQuery query = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Events")
                .setWhereClause("allowSessionQA", "1")
                .setWhereClause("qmActive", "1")
                .setOrderBy("eventDate", "startTime", "endTime", QMDatabaseQuery.lowerFunction("title"));

        return query.execute();
    }

    @Override
    public Cursor getEventTrackEvents(String trackId) {
        // The WHERE test on EventTrackLinks.trackId rejects rows where the left join found no
        // link. As a result, only events linked to trackId are returned.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Events")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.LEFT_OUTER_JOIN, "EventTrackLinks", "eventId")
                .setWhereClause("Events", "qmActive", "1")
                .setWhereClause("EventTrackLinks.trackId", trackId)
                .setOrderBy("sortOrder")
                .execute();
    }

    @Override
    public Cursor getEventsByAttendeeId(String attendeeId) {
        // An inner join on MySchedules, so only events with a schedule entry are returned. The
        // objectType and qmActive tests sit in WHERE here, which has the same effect as placing
        // them in the join condition for an inner join.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*", "myScheduleId")
                .setFrom("Events")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "UserInfoDB.MySchedules", "objectId", "eventId")
                .setWhereClause("attendeeId", attendeeId)
                .setWhereClause("MySchedules", "objectType", getObjectTypeName())
                .setWhereClause("MySchedules", "qmActive", "1")
                .setWhereClause("Events", "qmActive", "1")
                .setOrderBy("sortOrder", "Events.eventDate", "Events.startTime", "Events.endTime")
                .execute();
    }

    @Override
    public Cursor getEventsListFilterByTitle (String filter) {
        // Passing an empty track id makes getEventsListFilterByTitleAndTrack skip the track join.
        return getEventsListFilterByTitleAndTrack(filter, "");
    }
    
    @Override
    public Cursor getEventsListFilterByTitleAndTrack(String filter, String trackId) {
        getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "ConferenceDB");
        QMDatabaseQuery QMQuery = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*, myScheduleId")
                .setFrom("Events")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB.MySchedules", getMyScheduleJoinCondition(), true)
                .setWhereClause("Events", "qmActive", "1")
                .setWhereOr (String.format("Events.title LIKE '%%%s%%' ", escapeSqlLiteral(filter)))
                .setOrderBy("sortOrder", "eventDate", "startTime", "endTime", QMDatabaseQuery.lowerFunction("title"));

        // Same track narrowing as getEventsByDate: the filter applies only when trackId is
        // non-empty.
        if (!TextUtils.isEmpty(trackId)) {
            QMQuery.setJoinClause(
                    QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "EventTrackLinks", "eventId");
            QMQuery.setWhereClause("EventTrackLinks.trackId", trackId);
        }

        return QMQuery.execute();

    }

    @Override
    public Cursor getEventsListFilterByDescription(String filter) {
        getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "ConferenceDB");
        // This matches on description as a substring, among active events only.
        QMDatabaseQuery QMQuery = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*, myScheduleId")
                .setFrom("Events")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB.MySchedules", getMyScheduleJoinCondition(), true)
                .setWhereClause("Events", "qmActive", "1")
                .setWhere(String.format("Events.description LIKE '%%%s%%' ", escapeSqlLiteral(filter)))
                .setOrderBy("sortOrder", "eventDate", "startTime", "endTime", QMDatabaseQuery.lowerFunction("title"));
        return QMQuery.execute();
    }

    @Override
    public Cursor getEventsListWithSessionQAFilterByTitle(String filter) {

        getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "ConferenceDB");

        // This query calls for the attached database but does not join MySchedules, so its rows
        // have no myScheduleId.
        QMDatabaseQuery QMQuery = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Events")
                .setWhereClause("allowSessionQA", "1")
                .setWhere(String.format("Events.title LIKE '%%%s%%' ", escapeSqlLiteral(filter)))
                .setWhereClause("qmActive", "1")
                .setOrderBy("sortOrder", "eventDate", "startTime", "endTime", QMDatabaseQuery.lowerFunction("title"));

        return QMQuery.execute();
    }

    @Override
    public Cursor getEventsWhatsOnNow(int plusNextMins) {
        // search for events that are running at some point between now and plusNextMins minutes from now


        Date dateToCheck = new Date();
        // The window ends plusNextMins minutes after now. With 45 minutes at 10:00, it ends at
        // 10:45.
        Calendar nextHour = new GregorianCalendar();
        nextHour.setTime(dateToCheck);
        nextHour.add(Calendar.MINUTE, plusNextMins);

        // Dates are formatted as zero-padded yyyy-MM-dd, so comparing them as text gives the same
        // order as comparing them as dates.
        String compareHourDateString = DateTimeExtensions.formatTime(dateToCheck, "yyyy-MM-dd");
        String compareNextHourDateString = DateTimeExtensions.formatTime(nextHour.getTime(), "yyyy-MM-dd");

        boolean overlap2Days = false;
        // Only an end date later than today's date sets overlap2Days. A window that stays within
        // the day, or a negative plusNextMins, takes the single-day branch.
        if (compareNextHourDateString.compareTo(compareHourDateString) > 0) {
            overlap2Days = true;
        }

        // These HH:mm:ss strings are compared as text with startTime and endTime. The match
        // therefore relies on those columns being stored in the same zero-padded form.
        String dateString = DateTimeExtensions.formatTime(dateToCheck, "HH:mm:ss");
        String nextDateString = DateTimeExtensions.formatTime(nextHour.getTime(),
                "HH:mm:ss");
        String startTime = "Events.startTime";
        String endTime = "Events.endTime";

        getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "ConferenceDB");

        QMDatabaseQuery query = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*, myScheduleId")
                .setFrom("Events")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB.MySchedules", getMyScheduleJoinCondition(), true)
                .setWhereClause("Events.qmActive", "1");

        if (overlap2Days) {

            // Example: at 23:30 with 60 minutes, the window ends at 00:30 the next day. The query
            // matches today's events that end after 23:30, and next-day events that start before
            // 00:30.
            query.setWhere(String.format("((%s = '%s' AND '%s' < %s) OR (%s = '%s' AND '%s' > %s))",
                    "eventDate", compareHourDateString, dateString, endTime,
                    "eventDate", compareNextHourDateString, nextDateString, startTime));

        } else {

            query.setWhereClause("eventDate", compareHourDateString);
            // An event overlaps the window when it starts before the window end and ends after
            // now. At 10:00 with 30 minutes, sessions from 09:00 to 10:15 and from 10:20 to 11:00
            // match, but one starting at 10:30 does not.
            query.setWhere(String.format("('%s' > %s) AND ('%s' < %s)", nextDateString, startTime, dateString, endTime));

        }

        query.setOrderBy("sortOrder", "eventDate", "startTime", "endTime", QMDatabaseQuery.lowerFunction("title"));
        return query.execute();
    }

    @Override
    public Cursor getEventsListBySpeakerId(String speakerId) {
        getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "ConferenceDB");

        // The query starts from EventSpeakerLinks and inner-joins Events and Speakers. Only
        // Events.* and myScheduleId are selected, so each row describes one event linked to the
        // given speaker.
        QMDatabaseQuery query = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("Events.*, myScheduleId")
                .setFrom("EventSpeakerLinks")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "Events", "eventId")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "Speakers", "speakerId")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB.MySchedules", getMyScheduleJoinCondition(), true)
                .setWhere(String.format("speakers.speakerId='%s' AND events.qmActive='1'", escapeSqlLiteral(speakerId)))
                .setOrderByWithOverride("sortOrder", "Events")
                .setOrderByWithOverride("eventDate", "Events")
                .setOrderByWithOverride("startTime", "Events")
                .setOrderByWithOverride("endTime", "Events")
                .setOrderByWithOverride(QMDatabaseQuery.lowerFunction("title"), "Events");

        return query.execute();
    }

    @Override
    public Cursor getAllDates(String trackId) {
        // Grouping by eventDate gives one row per distinct active date, in ascending order. The
        // other selected columns come from one of that date's rows.
        QMDatabaseQuery query = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Events")
                .setWhereClause("Events", "qmActive", "1")
                .setOrderBy("eventDate")
                .setGroupBy("eventDate");

        // With a track id, only dates on which that track has linked events are returned.
        if (!TextUtils.isEmpty(trackId)) {
            query.setJoinClause(
                    QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "EventTrackLinks", "eventId");
            query.setWhereClause("EventTrackLinks.trackId", trackId);
        }

        Cursor cursor = query.execute();
        return cursor;
    }

    @Override
    public Cursor getPopularEvents(int plusNextMins, boolean useLimit, int start, int end) {
        // events with activity feed entries from earlier days, or from today starting no later than
        // plusNextMins minutes from now (capped at midnight)

        long currentMSec = (System.currentTimeMillis() / 1000L);
        // currentMSec holds seconds since the epoch, not milliseconds, so the minutes are
        // multiplied by 60 to stay in seconds.
        long nextHourSec = currentMSec + (plusNextMins * 60);

        // These steps move the calendar to midnight at the start of tomorrow, which becomes the
        // cap for the window end.
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, 1);

        long closeSeconds = calendar.getTimeInMillis() / 1000L;
        // Example: at 23:00 with 120 minutes, the end would be 01:00 tomorrow. It is capped to
        // 23:59:59, so the time string still refers to today and compares correctly with today's
        // start times.
        if (nextHourSec > closeSeconds) {
            nextHourSec = closeSeconds - 1;
        }

        String compareHourDateString = DateTimeExtensions.formatTime(currentMSec, "yyyy-MM-dd");
        String nextDateString = DateTimeExtensions.formatTime(nextHourSec,
                "HH:mm:ss");
        String startTime = "Events.startTime";
        String endDate = "Events.eventDate";

        getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "ConferenceDB");

        QMDatabaseQuery qb = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*, myScheduleId")
                .setFrom("Events")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB.MySchedules", getMyScheduleJoinCondition(), true)
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "ActivityFeed",
                        QMDatabaseQuery.createParameter("ActivityFeed", "entityTableName", "Events")
                                + " AND " + QMDatabaseQuery.createParameter("ActivityFeed", "entityId", "Events", "eventId"), true)
                .setWhereClause("Events.qmActive", "1")
                .setWhereClause("ActivityFeed", "qmActive", "1")
                .setWhere(String.format("('%s' > %s) OR ('%s' = %s AND '%s' >= %s)",
                        compareHourDateString, endDate,
                        compareHourDateString, endDate,
                        nextDateString, startTime))
                .setOrderBy("sortOrder", "eventDate", "startTime", "endTime", QMDatabaseQuery.lowerFunction("title"));

        // start and end are passed to setLimit only when useLimit is true. Otherwise every match
        // is returned.
        if (useLimit) {
            qb.setLimit(start, end);
        }

        return qb.execute();

    }

    @Override
    public QMDatabaseQuery getListingQuery() {
        // Returns the same all-rows query as getListingData without running it, so a caller can
        // add clauses before executing it.
        QMDatabaseQuery QMQuery = createQuery (getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Events");
        return QMQuery;
    }

    @Override
    public String getTableName() {
        // The queries in this class hard-code "Events" and "eventId" as well, so these names and
        // those queries must change together.
        return "Events";
    }

    @Override
    public String getObjectIdColumnName() {
        return "eventId";
    }

    @Override
    public String[] getSearchColumnNames() {
        // Only the title column is offered for search; description matching goes through
        // getEventsListFilterByDescription.
        return new String[] {
                "title"
        };
    }

    @Override
    public QMEvent getEventByField(String columnName, String value) {
        // columnName is used as a column name. Inactive rows are excluded, so an inactive or
        // unmatched value gives a cursor with no rows, which is still passed to init(Cursor).
        QMDatabaseQuery QMQuery = createQuery (getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Events")
                .setWhereClause(columnName, value)
                .setWhereClause("qmActive", "1");

        Cursor cursor = QMQuery.execute();

        return init(cursor);
    }
}
