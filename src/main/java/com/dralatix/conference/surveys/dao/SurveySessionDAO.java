/*
 * Declares the data-access contract for survey sessions on top of QMBaseDAO. It adds a lookup of
 * the sessions tied to one event and an init that takes a session id together with a second id.
 */
package com.dralatix.conference.surveys.dao;

import android.database.Cursor;

import com.dralatix.conference.surveys.model.QMSurveySession;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public abstract class SurveySessionDAO extends QMBaseDAO<QMSurveySession>{

    public SurveySessionDAO(QMContext aContext, QMLocaleAccessor containerX, QMDatabaseManager database) {
        super(aContext, containerX, database);
    }
    
	public abstract Cursor getSurveyEventLinksByEventId(String eventId);
	
	public abstract QMSurveySession init(String surveySessionId, String surveyId); 
}
