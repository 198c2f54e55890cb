/*
 * Reads and writes exhibitor documents and their per-attendee unlock records. Document lists and
 * counts come from Documents joined to ExhibitorDocumentLinks in ConferenceDB, while unlock
 * records live in MyExhibitorFiles, which getScannedDocument reads through UserInfoDB. A document
 * is visible to an attendee when its securityType is 0 or an active MyExhibitorFiles row exists
 * for that attendee and exhibitor. Unlocks are written through insertScannedDocument, both from a
 * locally checked PIN and from server JSON, and that method reports whether an active record
 * already existed.
 */
package com.dralatix.conference.exhibitorfiles.dao;

import android.database.Cursor;
import android.util.Pair;

import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.conference.exhibitorfiles.model.QMMyExhibitorFile;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorDocumentDAOImpl extends ExhibitorDocumentDAO {

    public ExhibitorDocumentDAOImpl(QMContext qpContext, QMLocaleAccessor qpLocaleAccessor, QMDatabaseManager qpDatabaseManager) {
        super(qpContext, qpLocaleAccessor, qpDatabaseManager);
    }

    public QMMyExhibitorFile initScannedDocument(Cursor cursor) {
        return new QMMyExhibitorFile(getDbContext(), getDBManager(), cursor);
    }

    // Doubles single quotes so a value can be embedded in a quoted SQL literal
    private static String escapeSqlValue(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * The count is the cursor's row count, so it counts document-link rows that pass every filter;
     * the cursor is closed before returning.
     */
    @Override
    public int getAllExhibitorDocumentCount(String exhibitorId){
        Cursor cursor = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .setFrom("Documents")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "ExhibitorDocumentLinks", "documentId")
                .setWhereClause("Documents", "qmActive", "1")
                .setWhereClause("Documents", "documentType", QMDocument.DOCUMENT_TYPE.exhibitor.name())
                .setWhereClause("ExhibitorDocumentLinks", "qmActive", "1")
                .setWhereClause("publish", "1")
                .setWhereClause("exhibitorId", exhibitorId)
                .execute();

        int totalLength = cursor.getCount();
        cursor.close();
        return totalLength;
    }

    @Override
    public int getAllExhibitorLockedDocumentCount(String exhibitorId, String attendeeId){
        String innerWhere = "Documents.documentId"
                + " NOT IN (Select MyExhibitorFiles.documentId"
                + " FROM MyExhibitorFiles"
                + " WHERE MyExhibitorFiles.attendeeId='" + escapeSqlValue(attendeeId) + "' AND "
                + "MyExhibitorFiles.qmActive='1' AND "
                + "MyExhibitorFiles.exhibitorId='" + escapeSqlValue(exhibitorId) + "')";

        // attachDBs runs before both ConferenceDB queries that name MyExhibitorFiles.
        attachDBs();
        Cursor cursor = createQuery(getDbContext(), "ConferenceDB")
                .setSelect("Documents.documentId")
                .setFrom("Documents")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "ExhibitorDocumentLinks", "documentId")
                .setWhereClause("Documents", "qmActive", "1")
                .setWhereClause("Documents", "documentType", QMDocument.DOCUMENT_TYPE.exhibitor.name())
                .setWhereClause("ExhibitorDocumentLinks", "qmActive", "1")
                .setWhereClause("publish", "1")
                .setWhereClause("securityType", "1")
                .setWhereClause("exhibitorId", exhibitorId)
                .setWhere(innerWhere)
                .execute();

        int totalLength = cursor.getCount();
        cursor.close();
        return totalLength;
    }

    @Override
    public Cursor getDocumentsByExhibitorId(String exhibitorId, String attendeeId) {
        String docTable = "Documents.";
        String myDocTable = "MyExhibitorFiles.";
        String unlockedDocuments = "(" + myDocTable + "attendeeId='" + escapeSqlValue(attendeeId) + "' AND "
                                    + myDocTable + "qmActive='1' AND "
                                    + myDocTable + "exhibitorId='" + escapeSqlValue(exhibitorId) + "') OR ";
        String publishedDocuments = "(Documents.securityType='0')";
        String innerWhere = "(" + unlockedDocuments + publishedDocuments + ")";

        attachDBs();
        QMDatabaseQuery query = createQuery("ConferenceDB")
                .setSelect("*")
                .addDistinct()
                .setFrom("Documents")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "ExhibitorDocumentLinks", "documentId", "documentId")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.LEFT_OUTER_JOIN, "MyExhibitorFiles", "documentId", "documentId")                      //If there is a ScannedDocument, the Doc is unlocked
                .setWhereClause("ExhibitorDocumentLinks", "qmActive", "1")
                .setWhereClause("Documents", "qmActive", "1")
                .setWhereClause("Documents", "publish", "1")    //Make sure the document is published
                .setWhereClause("Documents", "documentType", QMDocument.DOCUMENT_TYPE.exhibitor.name())
                .setWhereClause("ExhibitorDocumentLinks", "exhibitorId", exhibitorId)
                .setWhere(innerWhere)
                .setOrderBy(docTable + "sortOrder", QMDatabaseQuery.lowerFunction(docTable + "title"));

        return query.execute();
    }

    @Override
    public Pair<Boolean, Boolean> unlockDocumentsLocally(String pinCode, String exhibitorId){
        Pair<Boolean, Boolean> statusPair;
        boolean unlockedFLAG = false;
        boolean hasValidCode = false;

        QMDatabaseQuery pinQuery = createQuery("ConferenceDB")
                .setSelect("*")
                .addDistinct()
                .setFrom("Documents")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN, "ExhibitorDocumentLinks", "documentId", "documentId")
                .setWhereClause("ExhibitorDocumentLinks", "qmActive", "1")
                .setWhereClause("Documents", "qmActive", "1")
                .setWhereClause("Documents", "publish", "1")                        //Make sure the document is published
                .setWhereClause("Documents", "documentType", QMDocument.DOCUMENT_TYPE.exhibitor.name())
                .setWhereClause("Documents", "securityType", "1")                    //Make sure this document is locked
                .setWhereClause("Documents", "pinCode", pinCode)
                .setWhereClause("ExhibitorDocumentLinks", "exhibitorId", exhibitorId);

        Cursor cursor = pinQuery.execute();
        if(cursor != null && cursor.getCount() > 0){
            hasValidCode = true;
        }

        // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
        // runs.
        if(cursor != null) {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                String documentId = cursor.getString(cursor.getColumnIndex("documentId"));
                int isActive = cursor.getInt(cursor.getColumnIndex("qmActive"));
                // The record id is the document id followed by the exhibitor id, so "42" and "7"
                // give "427". The attendee id is empty for local unlocks.
                boolean documentExists = insertScannedDocument(documentId + exhibitorId, "", exhibitorId, documentId, (isActive == 1 ? true : false));
                unlockedFLAG = unlockedFLAG ? true : documentExists;
                cursor.moveToNext();
            }
            cursor.close();
        }
        statusPair = new Pair<Boolean, Boolean>(unlockedFLAG, hasValidCode);
        return statusPair;
    }

    @Override
    public boolean insertScannedDocumentFromJSON(JSONObject json, String exhibitorId) throws JSONException{
        // getString throws JSONException for any missing field, so an incomplete object records
        // nothing.
        String documentId = json.getString("documentId");
        String scannedDocId = json.getString("exhibitorFileLogId");
        String attendeeId = json.getString("requesterIdentifier");
        boolean isActive = json.getString("qmActive").equalsIgnoreCase("1") ? true : false;

        boolean alreadyUnlocked = insertScannedDocument(scannedDocId, attendeeId, exhibitorId, documentId, isActive);
        return alreadyUnlocked;
    }

    protected boolean insertScannedDocument(String pScannedExhibitorDocId, String pAttendeeId, String pExhibitorId, String pDocumentId, boolean pIsActive) {
        // Only active rows are found, so a document whose only record is inactive counts as not
        // yet unlocked and gets fresh ids.
        QMMyExhibitorFile scanned = getScannedDocument(pDocumentId, pAttendeeId, pExhibitorId);
        boolean alreadyUnlocked = scanned.exists();
        if(!alreadyUnlocked) {
            scanned.setMyExhibitorFileId(pScannedExhibitorDocId);
            scanned.setDocumentId(pDocumentId);
            scanned.setAttendeeId(pAttendeeId);
            scanned.setExhibitorId(pExhibitorId);
        }
        // The active flag is set and saved whether or not the record existed. A failed save is
        // logged and not rethrown, so the caller still gets the existed-before result.
        scanned.setIsActive(pIsActive);
        try {
            scanned.save();
        } catch(Exception ex) {
            QL.with(getQMContext(), this).e("Duplicate scanned exhibitor document: " + pDocumentId + " for attendee id:" + pAttendeeId, ex);
        }
        if(scanned != null){
            scanned.invalidate();
        }
        return alreadyUnlocked;
    }

    /**
     * Matches on document, attendee and exhibitor together, so the same document unlocked by
     * different attendees gives separate records.
     */
    protected QMMyExhibitorFile getScannedDocument(String pDocumentId, String pAttendeeId, String pExhibitorId) {
        Cursor cursor = createQuery("UserInfoDB")
                .setSelect("*")
                .setFrom("MyExhibitorFiles")
                .setWhereClause("documentId", pDocumentId)
                .setWhereClause("attendeeId", pAttendeeId)
                .setWhereClause("exhibitorId", pExhibitorId)
                .setWhereClause("qmActive", "1")
                .execute();

        return initScannedDocument(cursor);
    }
}
