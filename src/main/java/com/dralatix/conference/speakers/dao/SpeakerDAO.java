package com.dralatix.conference.speakers.dao;

import android.database.Cursor;

import com.dralatix.conference.speakers.model.QMSpeaker;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.data.QMObjectTypeNameProvider;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

import java.util.ArrayList;

/**
 * Data access for speakers. Cursors are handed back open; the caller closes them.
 */
public abstract class SpeakerDAO extends QMBaseDAO<QMSpeaker> implements QMObjectTypeNameProvider {

    public SpeakerDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, localeAccessor, databaseManager);
    }

    /**
     * Also the objectType of notes taken on a speaker (UserInfoDB.MyNotes).
     */
    @Override
    public String getObjectTypeName() {
        return "Speakers";
    }

    /**
     * First name, last name or "first last" containing the filter.
     */
    public abstract Cursor getSpeakersListFilterByNames(String filter);

    public abstract Cursor getSpeakersListFilterByCompanies(String filter);

    /**
     * Names or company containing the filter (universal search).
     */
    public abstract Cursor getUniversalSpeakersListFilter(String filter);

    /**
     * The active speakers linked to the event (Events.eventId) through EventSpeakerLinks.
     */
    public abstract Cursor getSpeakersByEventId(String eventId);

    /**
     * One speaker per cursor row.
     */
    public ArrayList<QMSpeaker> getSpeakers(Cursor cursor) {
        return convertToList(cursor);
    }
}
