/*
 * Declares the data-access contract for conference events as a QMBaseDAO specialised to QMEvent,
 * which is also an object-type-name provider and a landmark-filterable DAO. A subclass supplies
 * every query. Most queries return a Cursor over event rows filtered by date, track, attendee,
 * speaker, text or a time window. Two return something else: a built location string and a single
 * event.
 */
package com.dralatix.conference.events.dao;

import android.database.Cursor;

import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.interactivemaps.dao.LandmarkFilterableDAO;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.data.QMObjectTypeNameProvider;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public abstract class EventDAO extends QMBaseDAO<QMEvent> implements QMObjectTypeNameProvider, LandmarkFilterableDAO {

    public EventDAO(QMContext dbContext, QMLocaleAccessor localeProvider, QMDatabaseManager DBManager) {
        super(dbContext, localeProvider, DBManager);
    }

    @Override
    public String getObjectTypeName() {
        // EventDAOImpl compares this value with MySchedules.objectType when it matches schedule
        // entries to events, so the two must stay the same.
        return "Events";
    }

    public abstract Cursor getEventsByDate(String dateStart, String filterByTrackId);

    public abstract Cursor getEventsListWithSessionQAOrderByTitle();

    public abstract Cursor getEventTrackEvents(String trackId);

    public abstract Cursor getEventsByAttendeeId(String attendeeId);

    public abstract Cursor getEventsListFilterByTitle(String constraint);

    public abstract Cursor getEventsListFilterByTitleAndTrack(String constraint, String trackId);

    public abstract Cursor getEventsListFilterByDescription(String constraint);

    public abstract Cursor getEventsListWithSessionQAFilterByTitle(String constraint);

    /**
     * plusNextMins is the length in minutes of a time window that starts at the current moment.
     */
    public abstract Cursor getEventsWhatsOnNow(int plusNextMins);

    public abstract Cursor getEventsListBySpeakerId(String speakerId);

    public abstract String getEventLocationWithVenue(QMEvent event, VenueDAO venueDAO);

    public abstract Cursor getAllDates(String trackId);

    public abstract QMEvent getEventByField(String field, String value);

    /**
     * Offset and limit matter only when hasLimit is true. Otherwise every matching event is
     * returned.
     */
    public abstract Cursor getPopularEvents(int plusNextMins, boolean hasLimit, int offset, int limit);
}
