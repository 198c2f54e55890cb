package com.dralatix.conference.contactexchange.dao;

import android.database.Cursor;

import com.dralatix.conference.contactexchange.model.QMMyContactExchange;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public abstract class MyContactExchangeDAO extends QMBaseDAO<QMMyContactExchange> {

    public MyContactExchangeDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, localeAccessor, databaseManager);
    }

    /**
     * The active exchange of attendeeId (the user) with requesteeAttendeeId; exists() is false
     * when there is none.
     */
    public abstract QMMyContactExchange init(String requesteeAttendeeId, String attendeeId);

    /**
     * Attendees rows of the attendee's active exchanges.
     */
    public abstract Cursor getMyContactExchangeContacts(String attendeeId);

    public abstract boolean hasExchangedContacts(String attendeeId);
}
