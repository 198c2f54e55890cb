/*
 * Maps one row of the MyExhibitorFiles table in UserInfoDB: the record that lets an attendee see
 * one locked exhibitor document. The column-name constants are the keys that every getter and
 * setter passes to the object's data mapper, so reads and writes use the same strings.
 * getTableName and getDbName tell QMObject where the row lives.
 */
package com.dralatix.conference.exhibitorfiles.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;

/**
 * One unlock record in the MyExhibitorFiles table of UserInfoDB: the attendee (empty when
 * unlocked while logged out) may see this locked document of this exhibitor.
 */
public class QMMyExhibitorFile extends QMObject {

    public static final String TABLE_NAME = "MyExhibitorFiles";

    /**
     * These are the table's column names and also the mapper keys, so renaming one changes both
     * the column that is read and the column that is written.
     */
    public static final String MyExhibitorFileId = "myExhibitorFileId";
    public static final String DocumentId = "documentId";
    public static final String AttendeeId = "attendeeId";
    public static final String ExhibitorId = "exhibitorId";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        // Unlock records are kept in UserInfoDB, while QMExhibitor places exhibitor rows in
        // ConferenceDB.
        return "UserInfoDB";
    }

    /**
     * The constructors only pass their source on to QMObject: nothing, a cursor's current row, a
     * cursor row at a position, a string or numeric id, or an existing mapper.
     */
    public QMMyExhibitorFile(QMDBContext dbContext, QMDatabaseManager dbManager) {
        super(dbContext, dbManager);
    }

    public QMMyExhibitorFile(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor) {
        super(dbContext, dbManager, cursor);
    }

    public QMMyExhibitorFile(QMDBContext dbContext, QMDatabaseManager dbManager, Cursor cursor, int position) {
        super(dbContext, dbManager, cursor, position);
    }

    public QMMyExhibitorFile(QMDBContext dbContext, QMDatabaseManager dbManager, String id) {
        super(dbContext, dbManager, id);
    }

    public QMMyExhibitorFile(QMDBContext dbContext, QMDatabaseManager dbManager, long id) {
        super(dbContext, dbManager, id);
    }

    public QMMyExhibitorFile(QMDBContext dbContext, QMDatabaseManager dbManager, QMDatabaseDataMapper dbMapper) {
        super(dbContext, dbManager, dbMapper);
    }

    public String getMyExhibitorFileId() {
        // Every accessor reads or writes the mapper value under its own column constant, so the
        // getter and setter for a column always agree on the key.
        return getDataMapper().getString(MyExhibitorFileId);
    }

    public void setMyExhibitorFileId(String myExhibitorFileId) {
        getDataMapper().setValue(MyExhibitorFileId, myExhibitorFileId);
    }

    public String getDocumentId() {
        return getDataMapper().getString(DocumentId);
    }

    public void setDocumentId(String documentId) {
        getDataMapper().setValue(DocumentId, documentId);
    }

    public String getAttendeeId() {
        return getDataMapper().getString(AttendeeId);
    }

    public void setAttendeeId(String attendeeId) {
        getDataMapper().setValue(AttendeeId, attendeeId);
    }

    public String getExhibitorId() {
        return getDataMapper().getString(ExhibitorId);
    }

    public void setExhibitorId(String exhibitorId) {
        getDataMapper().setValue(ExhibitorId, exhibitorId);
    }
}
