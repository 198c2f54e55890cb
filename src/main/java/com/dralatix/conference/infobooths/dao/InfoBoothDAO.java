/*
 * Abstract base typing QMBaseDAO to QMInfoBooth; the component and the row adapter hold this type.
 * Its constructor only passes the context, locale accessor and database manager to QMBaseDAO.
 */
package com.dralatix.conference.infobooths.dao;

import com.dralatix.conference.infobooths.model.QMInfoBooth;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Reads info booths.
 */
public abstract class InfoBoothDAO extends QMBaseDAO<QMInfoBooth> {

    public InfoBoothDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }
}
