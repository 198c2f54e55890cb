package com.dralatix.conference.interactivemaps.dao;

import android.database.Cursor;

import com.dralatix.conference.interactivemaps.model.QMMap;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Reads the event's maps.
 */
public abstract class MapDAO extends QMBaseDAO<QMMap> {

    public MapDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    /**
     * All active, published area maps.
     */
    public abstract Cursor getAllMaps();

    /**
     * The mapId of the map with the given row id, or "".
     */
    public abstract String getMapIdByRecordId(long recordID);
}
