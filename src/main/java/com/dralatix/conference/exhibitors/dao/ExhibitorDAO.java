package com.dralatix.conference.exhibitors.dao;

import android.database.Cursor;

import com.dralatix.conference.exhibitors.model.QMExhibitor;
import com.dralatix.conference.interactivemaps.dao.LandmarkFilterableDAO;
import com.dralatix.conference.interactivemaps.model.QMMap;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.data.QMObjectTypeNameProvider;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Reads exhibitors. The object type name is the value stored for an exhibitor in
 * MyFavorites.objectType, MyNotes.objectType and Landmarks.tableReference.
 */
public abstract class ExhibitorDAO extends QMBaseDAO<QMExhibitor> implements QMObjectTypeNameProvider, LandmarkFilterableDAO {

    public ExhibitorDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    @Override
    public String getObjectTypeName() {
        return "Exhibitors";
    }

    public abstract Cursor getExhibitorsListSortedByCompany();

    /**
     * Exhibitors whose column (e.g. "company", "boothNumber") contains the text.
     */
    public abstract Cursor getExhibitorsFilter(String searchCriteria, String constraint);

    /**
     * Exhibitors whose company or booth number contains the text.
     */
    public abstract Cursor getUniversalExhibitorsFilter(String searchCriteria);

    public abstract Cursor getExhibitorsWithLandmarkFilterByName(String filter, QMMap map);

    public abstract Cursor getExhibitorsWithLandmarkFilterByBoothNumber(String filter, QMMap map);

    public abstract Cursor getExhibitorsWithValidLandmark(String landmarkId);
}
