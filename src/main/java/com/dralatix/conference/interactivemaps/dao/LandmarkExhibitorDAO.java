/*
 * Supplies the exhibitor link table and its id column so the shared landmark-object DAO logic can
 * join landmarks to exhibitors.
 */
package com.dralatix.conference.interactivemaps.dao;

import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

public class LandmarkExhibitorDAO extends LandmarkObjectBaseDAO {

    public LandmarkExhibitorDAO(QMQuickEvent qpSnapEvent, LandmarkFilterableDAO objectDAO, QMDatabaseManager databaseManager) {
        super(qpSnapEvent, databaseManager, objectDAO);
    }

    @Override
    public String getLandmarkLinkTableName() {
        return "LandmarkExhibitorLinks";
    }

    @Override
    public String getLandmarkLinkColumnName() {
        // Same column name LandmarkLinksCursorAdapter checks to recognise exhibitor rows.
        return "exhibitorId";
    }
}
