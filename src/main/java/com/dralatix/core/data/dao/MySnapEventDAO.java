package com.dralatix.core.data.dao;

import android.database.Cursor;

import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.data.model.QMMySnapEvent;
import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

import java.util.ArrayList;

/**
 * Data access for the events the user added to the device. Rows are found by app id (their
 * object id) or by row id. Cursors are handed back open; the caller closes them.
 */
public abstract class MySnapEventDAO extends QMBaseDAO<QMMySnapEvent> {

    public MySnapEventDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    /**
     * The user's entry for the catalogue event, filled with the event's current values: the
     * existing entry when there is one (so saving updates it), else a new one.
     */
    public abstract QMMySnapEvent init(QMSnapEvent snapEvent);

    /**
     * Adds the catalogue event to the user's events, or refreshes the existing entry. False when
     * the event is unknown or could not be stored.
     */
    public abstract boolean saveToMySnapEvent(QMSnapEvent snapEvent);

    /**
     * One QMMySnapEvent per row, in cursor order. The cursor is left open.
     */
    public abstract ArrayList<Object> convertToMixedObjectList(Cursor cursor);
}
