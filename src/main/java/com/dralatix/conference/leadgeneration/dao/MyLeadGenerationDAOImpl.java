/*
 * Creates lead generation model objects and runs the queries on the MyLeadGenerations table in
 * UserInfoDB. The single-value init overloads only wrap the model constructors with this DAO's
 * database context and manager. The two-id init finds one active record for an owner and lead
 * pair. The contacts and count queries first attach the conference database, then join each lead
 * to its row in ConferenceDB.Attendees. Both keep only rows that are active on both sides, so the
 * count agrees with the list the contacts query returns.
 */
package com.dralatix.conference.leadgeneration.dao;

import android.database.Cursor;

import com.dralatix.conference.leadgeneration.model.QMMyLeadGeneration;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

public class MyLeadGenerationDAOImpl extends MyLeadGenerationDAO {

    public MyLeadGenerationDAOImpl(
            QMContext qpContext,
            QMLocaleAccessor qpLocaleAccessor,
            QMDatabaseManager databaseManager){
        super(qpContext, qpLocaleAccessor, databaseManager);
    }    
    
    /**
     * Builds a model from only the database context and manager, with no cursor, row or id to load
     * from.
     */
    @Override
    public QMMyLeadGeneration init() {
        return new QMMyLeadGeneration(getDbContext(), getDBManager()); 
    }
    
    @Override
    public QMMyLeadGeneration init(Cursor cursor) {
        return new QMMyLeadGeneration(getDbContext(), getDBManager(), cursor);
    }
    
    @Override
    public QMMyLeadGeneration init(Cursor cursor, int index) {
        return new QMMyLeadGeneration(getDbContext(), getDBManager(), cursor, index);
    }
    
    @Override
    public QMMyLeadGeneration init(String objectId) {
        return new QMMyLeadGeneration(getDbContext(), getDBManager(), objectId);
    }
    
    @Override
    public QMMyLeadGeneration init(long _id) {
        return new QMMyLeadGeneration(getDbContext(), getDBManager(), _id);
    }

    @Override
    public Cursor getListingData() {
        return null;
    }

    /**
     * The requestee (the lead) comes first and the owner second; they fill the requesteeAttendeeId
     * and attendeeId clauses, with qmActive = "1". For example, init("A12", "U7") finds U7's
     * active lead on A12. The cursor is handed to init(cursor), and callers test exists() on the
     * result.
     */
    @Override
    public QMMyLeadGeneration init(String requesteeAttendeeId, String attendeeId) {
        // Only MyLeadGenerations is read here, so no attached database is needed.
        QMDatabaseQuery query = createDatabaseQuery("UserInfoDB")
                .setSelect("*")
                .setFrom("MyLeadGenerations")
                .setWhereClause("attendeeId", attendeeId)
                .setWhereClause("requesteeAttendeeId", requesteeAttendeeId)
                .setWhereClause("qmActive", "1");
        Cursor mCursor = query.execute();
        return init(mCursor);
    }
    
    @Override
    public Cursor getMyLeadGenerationContacts(String attendeeId){
        // attaches the conference database so its Attendees table can be joined
        getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "UserInfoDB");
        // The join pairs the attendeeId and requesteeAttendeeId columns and selects only
        // Attendees.*, so each result row is the attendee captured as a lead. The row adapter
        // reads it with the attendee DAO.
        QMDatabaseQuery query = createQuery(getDbContext(), "UserInfoDB")
                .setSelect("Attendees.*")
                .setFrom("MyLeadGenerations")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN,
                        "ConferenceDB.Attendees",
                        "attendeeId",
                        "requesteeAttendeeId")
                .setWhereClause("MyLeadGenerations", 
                        "attendeeId", 
                        attendeeId)
                .setWhereClause("MyLeadGenerations",
                        "qmActive", 
                        "1")
                .setWhereClause("Attendees", 
                        "qmActive", 
                        "1")
                .setOrderBy(QMDatabaseQuery.lowerFunction("Attendees.lastName"),
                        "Attendees.sortOrder",
                        QMDatabaseQuery.lowerFunction("Attendees.firstName"));
        // The cursor is returned open and belongs to the caller.
        Cursor cursor = query.execute();
        return cursor;
    }
    
    @Override
    public boolean hasLeadGenerations(String attendeeId) {
        // The attach must run before the query so that the ConferenceDB.Attendees join can
        // resolve.
        getDBManager().getQPDatabaseWithAttachedDB(getDbContext(), "UserInfoDB");
        // Same join and active filters as getMyLeadGenerationContacts, but counting rows. The list
        // fragment uses it to decide whether to load that list at all.
        QMDatabaseQuery query = createQuery(getDbContext(), "UserInfoDB")
                .setSelect("COUNT(*)")
                .setFrom("MyLeadGenerations")
                .setJoinClause(QMDatabaseQuery.JOIN_TYPE.INNER_JOIN,
                        "ConferenceDB.Attendees",
                        "attendeeId",
                        "requesteeAttendeeId")
                .setWhereClause("MyLeadGenerations", 
                        "attendeeId", 
                        attendeeId)
                .setWhereClause("Attendees", 
                        "qmActive", 
                        "1")
                .setWhereClause("MyLeadGenerations",
                        "qmActive", 
                        "1");
        Cursor cursor = query.execute();
        // Reads the single COUNT column and closes the cursor before returning whether it exceeds
        // zero.
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }
    
    /**
     * Binds createQuery to this DAO's database context for the named database.
     */
    protected QMDatabaseQuery createDatabaseQuery(String databaseName){
        return createQuery(getDbContext(), databaseName);
    }
}
