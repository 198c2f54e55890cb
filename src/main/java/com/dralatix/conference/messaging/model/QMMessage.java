/*
 * Maps one stored message to its table row through the inherited data mapper: every getter and
 * setter reads or writes the column named by one of the string constants, and the same constants
 * serve as the JSON keys of server messages. setWithJSONObject fills a row from a server message
 * except for the folder, which callers set separately. The boolean columns are kept as "1"/"0"
 * text both when parsed and when set. The sender getters, the recipient name getter and
 * getSentTime substitute defaults for missing values, while the other getters pass the mapper's
 * value through.
 */
package com.dralatix.conference.messaging.model;

import android.database.Cursor;

import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.database.QMDatabaseDataMapper;
import com.dralatix.core.database.QMDatabaseManager;
import com.dralatix.core.database.QMObject;
import com.dralatix.core.database.QMTestColumn;
import com.dralatix.core.database.UnknownTableColumnException;
import com.dralatix.core.tools.log.QL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app message, a row of UserInfoDB.Messages. folderType is a
 * QMMessagingComponent.QMFolderType name (inbox or sent copy); senderId "Admin" marks a message
 * from the organiser; sentTime is Unix seconds as text; isRead and isMassMessage (sent to
 * everyone) are "1"/"0".
 */
public class QMMessage extends QMObject {

    public static final String TABLE_NAME = "Messages";

    /**
     * Each constant is both a column name and the matching key in server JSON; the QMTestColumn
     * annotation records its type, and the two boolean columns default to "0".
     */
    @QMTestColumn(type = String.class)
    public static final String MessageId = "messageId";
    @QMTestColumn(type = String.class)
    public static final String FolderType = "folderType";
    @QMTestColumn(type = String.class)
    public static final String SenderId = "senderId";
    @QMTestColumn(type = String.class)
    public static final String SenderName = "senderName";
    @QMTestColumn(type = String.class)
    public static final String RecipientId = "recipientId";
    @QMTestColumn(type = String.class)
    public static final String RecipientName = "recipientName";
    @QMTestColumn(type = String.class)
    public static final String Subject = "subject";
    @QMTestColumn(type = String.class)
    public static final String Body = "body";
    @QMTestColumn(type = String.class)
    public static final String SentTime = "sentTime";
    @QMTestColumn(defaultStringValue = "0", type = Boolean.class)
    public static final String IsRead = "isRead";
    @QMTestColumn(defaultStringValue = "0", type = Boolean.class)
    public static final String IsMassMessage = "isMassMessage";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getDbName() {
        return "UserInfoDB";
    }

    /**
     * The constructors only forward to QMObject, which decides how each argument set (cursor,
     * cursor position, message id, row id or an existing mapper) is used.
     */
    public QMMessage(QMDBContext dbContext, QMDatabaseManager databaseManager) {
        super(dbContext, databaseManager);
    }

    public QMMessage(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor) {
        super(dbContext, databaseManager, cursor);
    }

    public QMMessage(QMDBContext dbContext, QMDatabaseManager databaseManager, Cursor cursor, int position) {
        super(dbContext, databaseManager, cursor, position);
    }

    public QMMessage(QMDBContext dbContext, QMDatabaseManager databaseManager, String messageId) {
        super(dbContext, databaseManager, messageId);
    }

    public QMMessage(QMDBContext dbContext, QMDatabaseManager databaseManager, long rowId) {
        super(dbContext, databaseManager, rowId);
    }

    public QMMessage(QMDBContext dbContext, QMDatabaseManager databaseManager, QMDatabaseDataMapper dataMapper) {
        super(dbContext, databaseManager, dataMapper);
    }

    /**
     * Server messages carry the column names as keys (the folder is set by the caller). messageId
     * and senderId are required; isRead, isMassMessage and qmActive are "1"/"0" (or booleans).
     */
    @Override
    public void setWithJSONObject(JSONObject json) throws UnknownTableColumnException {
        // Setters run in order inside one try, so a missing messageId leaves every field unchanged
        // while a missing senderId leaves only messageId set; the JSONException is logged and not
        // rethrown, so the caller sees no exception.
        try {
            setMessageId(json.getString(MessageId));
            setSenderId(json.getString(SenderId));
            setSenderName(json.optString(SenderName, ""));
            setRecipientId(json.optString(RecipientId, ""));
            setRecipientName(json.optString(RecipientName, ""));
            setSubject(json.optString(Subject, ""));
            setBody(json.optString(Body, ""));
            // A missing sentTime becomes "0", the same default getSentTime returns.
            setSentTime(json.optString(SentTime, "0"));
            setIsRead(isTrue(json.optString(IsRead, "0")));
            setIsMassMessage(isTrue(json.optString(IsMassMessage, "0")));
            // qmActive has no column constant here; a message without the key is stored as active,
            // e.g. no key gives "1", then setIsActive(true).
            setIsActive(isTrue(json.optString("qmActive", "1")));
        } catch (JSONException e) {
            QL.with(mDBContext, this).e(e.getMessage());
        }
    }

    /**
     * Accepts "1" or "true" in any case; anything else, including "0", "false", "" and "yes", is
     * false. optString turns a JSON boolean into "true" or "false", so both server forms work.
     */
    private static boolean isTrue(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public String getMessageId() {
        return getDataMapper().getString(MessageId);
    }

    public void setMessageId(String messageId) {
        getDataMapper().setValue(MessageId, messageId);
    }

    public String getFolderType() {
        return getDataMapper().getString(FolderType);
    }

    public void setFolderType(String folderType) {
        getDataMapper().setValue(FolderType, folderType);
    }

    /**
     * "" when missing, never null.
     */
    public String getSenderId() {
        String senderId = getDataMapper().getString(SenderId);
        return senderId == null ? "" : senderId;
    }

    public void setSenderId(String senderId) {
        getDataMapper().setValue(SenderId, senderId);
    }

    /**
     * "" when missing, never null.
     */
    public String getSenderName() {
        String senderName = getDataMapper().getString(SenderName);
        return senderName == null ? "" : senderName;
    }

    public void setSenderName(String senderName) {
        getDataMapper().setValue(SenderName, senderName);
    }

    /**
     * There is no null-to-"" substitution here, unlike getReceipientName;
     * MessagingNetworkHelperImpl.saveMessages compares this value with the incoming recipientId to
     * decide whether a read mark is kept.
     */
    public String getReceipientId() {
        return getDataMapper().getString(RecipientId);
    }

    public void setRecipientId(String recipientId) {
        getDataMapper().setValue(RecipientId, recipientId);
    }

    public String getReceipientName() {
        String recipientName = getDataMapper().getString(RecipientName);
        return recipientName == null ? "" : recipientName;
    }

    public void setRecipientName(String recipientName) {
        getDataMapper().setValue(RecipientName, recipientName);
    }

    /**
     * Subject and body are returned as stored, with no default for missing values.
     */
    public String getSubject() {
        return getDataMapper().getString(Subject);
    }

    public void setSubject(String subject) {
        getDataMapper().setValue(Subject, subject);
    }

    public String getBody() {
        return getDataMapper().getString(Body);
    }

    public void setBody(String body) {
        getDataMapper().setValue(Body, body);
    }

    /**
     * Unix seconds as text ("0" when missing).
     */
    public String getSentTime() {
        String sentTime = getDataMapper().getString(SentTime);
        // Both null and "" map to "0", so callers always get non-empty text; e.g. stored "" gives
        // "0", stored "1500" gives "1500".
        return sentTime == null || sentTime.length() == 0 ? "0" : sentTime;
    }

    public void setSentTime(String sentTime) {
        getDataMapper().setValue(SentTime, sentTime);
    }

    public boolean getIsRead() {
        return getDataMapper().getBoolean(IsRead);
    }

    /**
     * Stored as "1"/"0", the form the message queries compare with.
     */
    public void setIsRead(boolean isRead) {
        getDataMapper().setValue(IsRead, isRead ? "1" : "0");
    }

    public boolean getIsMassMessage() {
        return getDataMapper().getBoolean(IsMassMessage);
    }

    public void setIsMassMessage(boolean isMassMessage) {
        // Uses the same "1"/"0" encoding as setIsRead, which isTrue also accepts when the value
        // comes back from JSON.
        getDataMapper().setValue(IsMassMessage, isMassMessage ? "1" : "0");
    }
}
