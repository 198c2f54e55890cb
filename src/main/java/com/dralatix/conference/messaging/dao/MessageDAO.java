/*
 * Abstract data access for messages that adds messaging queries to the generic QMBaseDAO: an
 * unread count, lookup by message id and folder, building a message from JSON for a given folder,
 * and per-folder listings. The four filter methods share one shape: a folder name, a search text
 * and an owner id, returning a cursor. MessageRowCursorAdapter chooses between them by its search
 * type.
 */
package com.dralatix.conference.messaging.dao;

import android.database.Cursor;

import com.dralatix.conference.messaging.model.QMMessage;
import com.dralatix.core.QMContext;
import com.dralatix.core.data.QMBaseDAO;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.UnknownTableColumnException;
import com.dralatix.quickstart.configuration.QMLocaleAccessor;

import org.json.JSONObject;

public abstract class MessageDAO extends QMBaseDAO<QMMessage> {

    public MessageDAO(QMContext qmContext, QMLocaleAccessor QMLocaleAccessor, QMDatabaseManager databaseManager) {
        super(qmContext, QMLocaleAccessor, databaseManager);
    }

    public abstract int getNumberOfUnreadMessages(String currentUserId);
    
    /**
     * The folder name is passed separately from the JSON so the caller decides which folder the
     * built message belongs to.
     */
    public abstract QMMessage init(JSONObject obj, String folderName) throws UnknownTableColumnException;
    
    public abstract QMMessage init(String messageId, String folderType);
    
    public abstract Cursor getMessagesFrom(String folderName, String attendeeId);
    
    public abstract Cursor getMessagesListFilterBySenderName(String folderName, String senderName,
            String ownerId);
    
    public abstract Cursor getMessagesListFilterByRecipientName(String folderName, String receipientName,
            String ownerId);
    
    public abstract Cursor getMessagesListFilterBySubject(String folderName, String subject,
            String ownerId);
    
    public abstract Cursor getMessagesListFilterByBody(String folderName, String body,
            String ownerId);

}
