/*
 * Declares the sponsor name filter that a subclass must supply. The constructor passes its
 * arguments straight to QMBaseDAO, which holds the context, locale accessor and database manager.
 */
package com.dralatix.conference.sponsors.dao;

import android.database.Cursor;

import com.dralatix.conference.sponsors.model.QMSponsor;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Reads sponsors.
 */
public abstract class SponsorDAO extends QMBaseDAO<QMSponsor> {

    public SponsorDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    /**
     * Active sponsors whose company contains the text.
     */
    public abstract Cursor getSponsorsListFilterByName(String filter);
}
