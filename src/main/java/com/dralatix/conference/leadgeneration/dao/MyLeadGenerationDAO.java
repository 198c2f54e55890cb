package com.dralatix.conference.leadgeneration.dao;

import android.database.Cursor;

import com.dralatix.conference.leadgeneration.model.QMMyLeadGeneration;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public abstract class MyLeadGenerationDAO extends QMBaseDAO<QMMyLeadGeneration> {

    public MyLeadGenerationDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, localeAccessor, databaseManager);
    }

    /**
     * The active lead of attendeeId (the user) on requesteeAttendeeId; exists() is false when
     * there is none.
     */
    public abstract QMMyLeadGeneration init(String requesteeAttendeeId, String attendeeId);

    /**
     * Attendees rows of the attendee's active leads.
     */
    public abstract Cursor getMyLeadGenerationContacts(String attendeeId);

    public abstract boolean hasLeadGenerations(String attendeeId);
}
