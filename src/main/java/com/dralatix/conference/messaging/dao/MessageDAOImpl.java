/*
 * Implements the message DAO with queries on the Messages table of the UserInfoDB database, built
 * with createQuery. The init overloads wrap the matching QMMessage constructors. The list and
 * filter queries keep only active rows (qmActive 1) of one folder, restrict them to messages
 * involving the owner or the admin sender, and order them newest first by sentTime. Cursors from
 * the list and filter methods are returned open for the caller to manage. init(messageId,
 * folderType) closes its own cursor, and the unread count closes its cursor after reading the
 * count.
 */
package com.dralatix.conference.messaging.dao;

import android.database.Cursor;

import com.dralatix.conference.messaging.QMMessagingComponent;
import com.dralatix.conference.messaging.model.QMMessage;
import com.dralatix.core.QMContext;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMDatabaseQuery;
import com.dralatix.core.database.UnknownTableColumnException;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

import org.json.JSONObject;

public class MessageDAOImpl extends MessageDAO {
    
    /**
     * Sender id of admin messages. The sender, subject and body filters match it so admin messages
     * are found for any owner.
     */
    protected final String ADMIN_USER_ID = "Admin";
    
    public MessageDAOImpl(QMContext qmContext, QMLocaleAccessor QMLocaleAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, QMLocaleAccessor, databaseManager);
    }

    @Override
    public QMMessage init() {
        return new QMMessage(getDbContext(), getDBManager());
    }

    @Override
    public QMMessage init(Cursor cursor) {
        return new QMMessage(getDbContext(), getDBManager(), cursor);
    }

    @Override
    public QMMessage init(Cursor cursor, int position) {
        return new QMMessage(getDbContext(), getDBManager(), cursor, position);
    }

    @Override
    public QMMessage init(String objectId) {
        return new QMMessage(getDbContext(), getDBManager(), objectId);
    }

    @Override
    public QMMessage init(long _id) {
        return new QMMessage(getDbContext(), getDBManager(), _id);
    }

    @Override
    public Cursor getListingData() {
        // No unscoped listing is offered; message lists come from getMessagesFrom or the filter
        // methods.
        return null;
    }

    @Override
    public QMMessage init(JSONObject obj, String folderName) throws UnknownTableColumnException {
        QMMessage qpMessage = new QMMessage(getDbContext(), getDBManager());
        qpMessage.setWithJSONObject(obj);
        // The folder is set after the JSON fields, so the folderName argument takes precedence
        // over any folder value the JSON carried.
        qpMessage.setFolderType(folderName);
        return qpMessage;
    }
    
    @Override
    public QMMessage init(String messageId, String folderType) {
        // Both folder type and message id are matched, so the same message id is looked up
        // separately in each folder.
        Cursor cr = createQuery(getDbContext(), "UserInfoDB")
                .setSelect("*")
                .setFrom("Messages")
                .setWhereClause("folderType", folderType)
                .setWhereClause("messageId", messageId)
                .execute();
        // Returns null when nothing matches; the cursor is closed once the first row has been read.
        QMMessage message = null;
        try {
            if (cr.getCount() > 0) {
                cr.moveToFirst();
                message = init(cr);
            }
        } finally {
            cr.close();
        }
        return message;
    }

    /**
     * Returns the active messages of one folder for the given attendee, ordered by sent time desc
     * @param folderType Inbox or Sent folder
     * @param attendeeId recipient id for the Inbox folder, sender id otherwise
     * @return  list of messages
     */
    @Override
    public Cursor getMessagesFrom(String folderType, String attendeeId) {
        QMDatabaseQuery query = createQuery(getDbContext(), "UserInfoDB")
                .setSelect("*")
                .setFrom("Messages")
                .setWhereClause("folderType", folderType);
        
        // The inbox check ignores case. For attendee "A1", inbox rows must match
        // "(recipientId='A1' or isMassMessage='1')", so mass messages appear in every inbox; other
        // folders match on senderId instead.
        if (folderType.equalsIgnoreCase(QMMessagingComponent.QMFolderType.QMInboxFolderType.name())) {
            query.setWhere(String.format("(recipientId='%s' or isMassMessage='1')", attendeeId));
        } else {
            query.setWhereClause("senderId", attendeeId);
        }
        
        query.setWhereClause("qmActive", "1");
        query.setOrderBy("sentTime DESC");
        
        Cursor messagesFromCursor = query.execute();
        
        return messagesFromCursor;
    }
    
    @Override
    public int getNumberOfUnreadMessages(String currentUserId) {
        // Stays 0 when the count query returns no cursor or no row; count(_id) otherwise yields a
        // single row whose first column is the unread total.
        int unreadMessages = 0;
        Cursor newMessagesCntCr = null;
        newMessagesCntCr = createQuery(getDbContext(), "UserInfoDB")
                .setSelect("count(_id)")
                .setFrom("Messages")
                .setWhereClause("isRead", "0")
                .setWhereClause("folderType", QMMessagingComponent.QMFolderType.QMInboxFolderType.name())
                .setWhere("(isMassMessage='1' or recipientId='" + currentUserId + "')")
                .setWhereClause("qmActive", "1")
                .execute();
        if (newMessagesCntCr != null && newMessagesCntCr.getCount() > 0
                && newMessagesCntCr.moveToFirst()) {
            unreadMessages = newMessagesCntCr.getInt(0);
            newMessagesCntCr.close();
        }
        return unreadMessages;
    }
 
    @Override
    public Cursor getMessagesListFilterBySenderName(String folderName,
            String senderName, String ownerId) {
        // Scope is messages addressed to the owner or sent by the admin. A search for "ann"
        // becomes senderName like '%ann%', because %% in the format string emits a literal percent
        // wildcard.
        return createQuery(getDbContext(), "UserInfoDB")
                .setSelect("*")
                .setFrom("Messages")
                .setWhereClause("qmActive", "1")
                .setWhereClause("folderType", folderName)
                .setWhere(String.format("(recipientId='%s' OR senderId='%s')", ownerId, ADMIN_USER_ID))
                .setWhere(String.format("senderName like '%%%s%%'", escapeSqlLiteral(senderName)))
                .setOrderBy("sentTime DESC")
                .execute();
    }
    
     
    @Override
    public Cursor getMessagesListFilterByRecipientName(String folderName,
            String recipientName, String ownerId) {
        // Only messages the owner sent are searched, matched by recipient name.
        return createQuery(getDbContext(), "UserInfoDB")
                .setSelect("*")
                .setFrom("Messages")
                .setWhereClause("qmActive", "1")
                .setWhereClause("folderType", folderName)
                .setWhereClause("senderId", ownerId)
                .setWhere(String.format("recipientName like '%%%s%%'", escapeSqlLiteral(recipientName)))
                .setOrderBy("sentTime DESC")
                .execute();
    }
    
     
    @Override
    public Cursor getMessagesListFilterBySubject(String folderName,
            String subject, String ownerId) {
        // Scope is messages the owner received or sent, plus admin messages; for subject "Lunch"
        // the pattern becomes subject like '%Lunch%'.
        return createQuery(getDbContext(), "UserInfoDB")
                .setSelect("*")
                .setFrom("Messages")
                .setWhereClause("qmActive", "1")
                .setWhereClause("folderType", folderName)
                .setWhere(String.format("(recipientId='%s' OR senderId='%s' OR senderId='%s')", ownerId, ownerId, ADMIN_USER_ID))
                .setWhere(String.format("subject like '%%%s%%'", escapeSqlLiteral(subject)))
                .setOrderBy("sentTime DESC")
                .execute();
    }
    
    @Override
    public Cursor getMessagesListFilterByBody(String folderName,
            String body, String ownerId) {
        // Same owner-or-admin scope as the subject filter, matched against the message body.
        return createQuery(getDbContext(), "UserInfoDB")
                .setSelect("*")
                .setFrom("Messages")
                .setWhereClause("qmActive", "1")
                .setWhereClause("folderType", folderName)
                .setWhere(String.format("(recipientId='%s' OR senderId='%s' OR senderId='%s')", ownerId, ownerId, ADMIN_USER_ID))
                .setWhere(String.format("body like '%%%s%%'", escapeSqlLiteral(body)))
                .setOrderBy("sentTime DESC")
                .execute();
    }

    // Doubles single quotes so search text can be placed inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // For "O'Brien" this returns "O''Brien", so the quote stays inside the literal. A null
        // value passes through unchanged, and % and _ in the text are left as-is, so they still
        // act as LIKE wildcards.
        return value == null ? null : value.replace("'", "''");
    }
}
