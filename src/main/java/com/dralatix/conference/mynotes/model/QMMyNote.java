/*
 * Represents one saved note as a row of the MyNotes table in the UserInfoDB database, with every
 * field read and written through the inherited data mapper under the column-name constants
 * declared here. Most constructors pass straight to QMObject to load an existing row from a
 * cursor, cursor position, object id, numeric id or mapper. The last constructor builds a new note
 * instead, stamping both its time and its myNoteId from the current clock in seconds. The export
 * service and list fragment read these notes, and the fragment watches TABLE_NAME to know when to
 * reload.
 */
package com.dralatix.conference.mynotes.model;

import android.database.Cursor;

import com.dralatix.conference.mynotes.QMMyNotesComponent;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.QMTestColumn;
import com.dralatix.utility.TextUtility;

public class QMMyNote extends QMObject {
	/**
	 * MyNotesListFragment compares changed-table names against this constant to decide when its
	 * list must reload.
	 */
	public static final String TABLE_NAME = "MyNotes";
	
	/**
	 * Time is read and written as a long through getLong and setValue, unlike the string columns
	 * below.
	 */
	public static final String Time = "time";
	
	@QMTestColumn(type = String.class)
	public static final String ObjectId = "objectId";
	
	@QMTestColumn(type = String.class)
	public static final String MyNoteId = "myNoteId";
	
	@QMTestColumn(type = String.class)
	public static final String AttendeeId = "attendeeId";
	
	@QMTestColumn(type = String.class)	
	public static final String Note = "note";
	
	@QMTestColumn(type = String.class)
	public static final String ObjectType = "objectType";
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getDbName() {
		// The same literal is passed directly to the superclass by the new-note constructor, so
		// both paths name the same database.
		return "UserInfoDB";
	}

	public QMMyNote(QMDBContext dbContext,QMDatabaseManager dbManager) {
		super(dbContext,dbManager);
	}
	
	public QMMyNote(QMDBContext dbContext,QMDatabaseManager dbManager, Cursor cursor) {
		super(dbContext,dbManager, cursor);
	}
	
	public QMMyNote(QMDBContext dbContext,QMDatabaseManager dbManager, Cursor cursor, int index){
		super(dbContext,dbManager, cursor, index);
	}
	
	public QMMyNote(QMDBContext dbContext,QMDatabaseManager dbManager, String objectID) {
		super(dbContext,dbManager, objectID);
	}
	
	public QMMyNote(QMDBContext dbContext,QMDatabaseManager dbManager, long id) {
		super(dbContext,dbManager, id);
	}
	
	public QMMyNote(QMDBContext dbContext,QMDatabaseManager dbManager, QMDatabaseDataMapper mapper) {
		super(dbContext,dbManager, mapper);
	}
	
	/**
	 * A non-null type is required because getObjectType is called on it, while an empty objectID
	 * simply leaves the ObjectId column unset, which the export service then files under the
	 * General label.
	 */
	public QMMyNote(QMDBContext dbContext,QMDatabaseManager dbManager, String attendeeID, String objectID, QMMyNotesComponent.NoteType type, String noteBody){
		super(dbContext,dbManager, TABLE_NAME, "UserInfoDB");
		setAttendeeId(attendeeID);
		setObjectType(type.getObjectType());
		setIsActive(true);
		setNote(noteBody);
		setTime(System.currentTimeMillis()/1000);
		// The id is the creation second as text, so currentTimeMillis 12345678 gives "12345", and
		// it comes from a separate clock read from the time above.
		setMyNoteId(String.valueOf(System.currentTimeMillis()/1000));
		if(!TextUtility.isEmpty(objectID)){
			setMyNoteObjectId(objectID);
		}
	}
	
	public String getMyNoteId(){
		return getDataMapper().getString(MyNoteId);
	}
	
	/**
	 * The value goes into the myNoteId column whatever the parameter is called.
	 */
	public void setMyNoteId(String objectId){
		getDataMapper().setValue(MyNoteId, objectId);
	}
	
	/**
	 * The ObjectId column holds the id of the linked event, speaker, attendee or exhibitor that
	 * the export service resolves for a title.
	 */
	public String getMyNoteObjectId(){
		return getDataMapper().getString(ObjectId);
	}
	
	public void setMyNoteObjectId(String objectID){
		getDataMapper().setValue(ObjectId, objectID);
	}

	public String getAttendeeId(){
		return getDataMapper().getString(AttendeeId);
	}
	
	public void setAttendeeId(String attendeeId){
		getDataMapper().setValue(AttendeeId, attendeeId);
	}
	
	public long getTime(){
		return getDataMapper().getLong(Time);
	}
	
	public void setTime(long time){
		getDataMapper().setValue(Time, time);
	}
	
	public String getNote(){
		return getDataMapper().getString(Note);
	}
	
	public void setNote(String note){
		getDataMapper().setValue(Note, note);
	}
	
	public String getObjectType(){
		return getDataMapper().getString(ObjectType);
	}
	
	public void setObjectType(String objectType){
		getDataMapper().setValue(ObjectType, objectType);
	}
}
