package com.dralatix.conference.exhibitorfiles.dao;

import android.database.Cursor;
import android.util.Pair;

import com.dralatix.conference.documents.dao.DocumentDAOImpl;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exhibitor files: documents of type exhibitor linked to an exhibitor through
 * ExhibitorDocumentLinks. Locked files (securityType 1) become visible once unlocked for an
 * attendee, recorded in UserInfoDB.MyExhibitorFiles.
 */
public abstract class ExhibitorDocumentDAO extends DocumentDAOImpl {

    public ExhibitorDocumentDAO(QMContext qmContext, QMLocaleAccessor localeAccessor, QMDatabaseManager dbManager) {
        super(qmContext, localeAccessor, dbManager);
    }

    /**
     * Number of the exhibitor's files, locked or not.
     */
    public abstract int getAllExhibitorDocumentCount(String exhibitorId);

    /**
     * Number of the exhibitor's locked files the attendee has not unlocked yet.
     */
    public abstract int getAllExhibitorLockedDocumentCount(String exhibitorId, String attendeeId);

    /**
     * The exhibitor's open files plus those the attendee has unlocked.
     */
    public abstract Cursor getDocumentsByExhibitorId(String exhibitorId, String attendeeId);

    /**
     * Unlocks, without the server, the exhibitor's locked files whose PIN matches. first: some
     * matched file was unlocked already; second: the PIN matched at least one file.
     */
    public abstract Pair<Boolean, Boolean> unlockDocumentsLocally(String pinCode, String exhibitorId);

    /**
     * Stores one unlock record sent by the server; returns whether it was unlocked already.
     */
    public abstract boolean insertScannedDocumentFromJSON(JSONObject json, String exhibitorId) throws JSONException;
}
