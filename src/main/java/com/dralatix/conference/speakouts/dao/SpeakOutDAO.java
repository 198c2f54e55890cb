package com.dralatix.conference.speakouts.dao;

import android.database.Cursor;

import com.dralatix.conference.speakouts.model.QMSpeakOut;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

/**
 * Speak-outs fetched from the server and kept in UserInfoDB.
 */
public abstract class SpeakOutDAO extends QMBaseDAO<QMSpeakOut> {

    public SpeakOutDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    /**
     * Active speak-outs not attached to any table row, newest first, at most limit rows.
     */
    public abstract Cursor getAllGeneralSpeakOutsWithLimit(int limit);

    /**
     * Removes every stored speak-out; true when that worked.
     */
    public abstract boolean deleteAll();
}
