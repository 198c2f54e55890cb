/*
 * Supplies the event link table and its id column so the shared landmark-object DAO logic can join
 * landmarks to events.
 */
package com.dralatix.conference.interactivemaps.dao;

import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

public class LandmarkEventDAO extends LandmarkObjectBaseDAO {


    public LandmarkEventDAO(QMQuickEvent qpSnapEvent, QMDatabaseManager databaseManager, LandmarkFilterableDAO objectDAO) {
        super(qpSnapEvent, databaseManager, objectDAO);
    }

    @Override
    public String getLandmarkLinkTableName() {
        return "LandmarkEventLinks";
    }

    @Override
    public String getLandmarkLinkColumnName() {
        // Same column name LandmarkLinksCursorAdapter checks to recognise event rows.
        return "eventId";
    }
}
