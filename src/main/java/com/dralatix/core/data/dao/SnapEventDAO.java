package com.dralatix.core.data.dao;

import android.database.Cursor;

import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

import java.util.ArrayList;

/**
 * Data access for the container's event catalogue. Rows are found by app id (their object id)
 * or by row id. Cursors are handed back open; the caller closes them.
 */
public abstract class SnapEventDAO extends QMBaseDAO<QMSnapEvent> {

    public SnapEventDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    /**
     * Active catalogue events whose name contains the text (case-insensitive), by name.
     */
    public abstract Cursor getSnapEventsFilterByName(String name);

    /**
     * One QMSnapEvent per row, in cursor order. The cursor is left open.
     */
    public abstract ArrayList<Object> convertToMixedObjectList(Cursor cursor);
}
