package com.dralatix.conference.tracks.dao;

import com.dralatix.conference.tracks.model.QMTrack;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Data access for tracks. getListingData gives the active tracks in display order.
 */
public abstract class TrackDAO extends QMBaseDAO<QMTrack> {

    public TrackDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, localeAccessor, databaseManager);
    }
}
