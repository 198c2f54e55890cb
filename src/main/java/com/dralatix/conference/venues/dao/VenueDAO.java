package com.dralatix.conference.venues.dao;

import android.database.Cursor;

import com.dralatix.conference.venues.model.QMVenue;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Data access for venues. Cursors are handed back open; the caller closes them.
 */
public abstract class VenueDAO extends QMBaseDAO<QMVenue> {

    public VenueDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, localeAccessor, databaseManager);
    }

    /**
     * The active venues linked to an event through EventVenueLinks, in venue order.
     */
    public abstract Cursor findAllByEventId(String eventId);
}
