/*
 * Creates QMSpeaker objects and runs the speaker queries against ConferenceDB. The init overloads
 * pass the DAO's database context and manager to the matching QMSpeaker constructor. The full
 * listing and the per-event list use the query builder. The three text filters share
 * getSpeakersMatching, which builds raw SQL and binds the same substring pattern to every
 * placeholder.
 */
package com.dralatix.conference.speakers.dao;

import android.database.Cursor;

import com.dralatix.conference.speakers.model.QMSpeaker;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Speaker queries on ConferenceDB.Speakers. Every listing keeps only active rows and is ordered by
 * last name, then first name, which the sticky headers (first letter of the last name) rely on.
 */
public class SpeakerDAOImpl extends SpeakerDAO {

    /**
     * There are three placeholders here. The concatenated form lets a typed full name such as "Ann
     * Lee" match even though the two names are stored in separate columns.
     */
    private static final String NAMES_CONDITION =
            "firstName LIKE ? OR lastName LIKE ? OR (firstName || ' ' || lastName) LIKE ?";
    private static final String COMPANY_CONDITION = "company LIKE ?";

    public SpeakerDAOImpl(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, localeAccessor, databaseManager);
    }

    /**
     * Creates an empty speaker; the other overloads create one from a cursor row, a speakerId or a
     * row id.
     */
    @Override
    public QMSpeaker init() {
        return new QMSpeaker(getDbContext(), getDBManager());
    }

    @Override
    public QMSpeaker init(Cursor cursor) {
        return new QMSpeaker(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMSpeaker init(Cursor cursor, int position) {
        return new QMSpeaker(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMSpeaker init(String speakerId) {
        return new QMSpeaker(getDbContext(), getDBManager(), speakerId);
    }

    @Override
    public QMSpeaker init(long rowId) {
        return new QMSpeaker(getDbContext(), getDBManager(), rowId);
    }

    @Override
    public Cursor getListingData() {
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom(QMSpeaker.TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setOrderBy(QMDatabaseQuery.lowerFunction(QMSpeaker.LastName), QMDatabaseQuery.lowerFunction(QMSpeaker.FirstName))
                .execute();
    }

    /**
     * Active speakers matching the condition, whose "?" each take the filter as a substring
     * pattern; ordered like the listing.
     */
    private Cursor getSpeakersMatching(String condition, int parameterCount, String filter) {
        // A null filter becomes "%%", which matches every non-null value, so the filter is
        // effectively removed.
        String pattern = "%" + (filter == null ? "" : filter) + "%";
        // parameterCount must equal the number of "?" in the condition, since each placeholder
        // receives the same pattern. For the universal search this is 3 + 1 = 4.
        String[] args = new String[parameterCount];
        for (int i = 0; i < parameterCount; i++) {
            args[i] = pattern;
        }
        // The condition is wrapped in parentheses so its OR terms stay inside the qmActive = '1'
        // test instead of bypassing it.
        String sql = "SELECT * FROM " + QMSpeaker.TABLE_NAME
                + " WHERE qmActive = '1' AND (" + condition + ")"
                + " ORDER BY " + QMDatabaseQuery.lowerFunction(QMSpeaker.LastName) + ", " + QMDatabaseQuery.lowerFunction(QMSpeaker.FirstName);
        Cursor cursor = getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "ConferenceDB").rawQuery(sql, args);
        // The cursor is positioned on the first row before it is returned. An empty result is
        // still returned, with moveToFirst having found no row.
        cursor.moveToFirst();
        return cursor;
    }

    @Override
    public Cursor getSpeakersListFilterByNames(String filter) {
        return getSpeakersMatching(NAMES_CONDITION, 3, filter);
    }

    @Override
    public Cursor getSpeakersListFilterByCompanies(String filter) {
        return getSpeakersMatching(COMPANY_CONDITION, 1, filter);
    }

    @Override
    public Cursor getUniversalSpeakersListFilter(String filter) {
        // The parameter count is the three name placeholders plus the one company placeholder.
        return getSpeakersMatching(NAMES_CONDITION + " OR " + COMPANY_CONDITION, 4, filter);
    }

    @Override
    public Cursor getSpeakersByEventId(String eventId) {
        // Only Speakers columns are selected, so each row binds as a speaker with its own _id.
        return createQuery(getDbContext(), "ConferenceDB")
                .setSelect("Speakers.*")
                .setFrom(QMSpeaker.TABLE_NAME)
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "EventSpeakerLinks", QMSpeaker.SpeakerId)
                .setWhereClause("EventSpeakerLinks", "eventId", eventId)
                .setWhereClause(QMSpeaker.TABLE_NAME, "qmActive", "1")
                .setOrderByWithOverride(QMDatabaseQuery.lowerFunction(QMSpeaker.LastName), QMSpeaker.TABLE_NAME)
                .setOrderByWithOverride(QMDatabaseQuery.lowerFunction(QMSpeaker.FirstName), QMSpeaker.TABLE_NAME)
                .execute();
    }
}
