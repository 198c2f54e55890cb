/*
 * Declares the data-access contract for surveys on top of QMBaseDAO. Subclasses must turn a cursor
 * into a survey list and supply the two attendee-scoped quiz listings, each returned as a raw
 * cursor for the caller to read.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QMSurvey;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

import java.util.ArrayList;

public abstract class SurveyDAO extends QMBaseDAO<QMSurvey>{
	
    public SurveyDAO(QMContext aContext, QMLocaleAccessor containerX, QMDatabaseManager database) {
        super(aContext, containerX, database);
    }
    
    @Override
    public abstract ArrayList<QMSurvey> convertToList(Cursor c);
    public abstract Cursor getQuizListingData(String attendeeId);
    public abstract Cursor getGameQuizListingData(String attendeeId);
    
}
