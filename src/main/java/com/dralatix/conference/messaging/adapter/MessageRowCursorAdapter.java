/*
 * Binds message rows from a cursor into the message_row layout and runs the list's search filter
 * against the message DAO. On each bind, bindContents builds a QMMessage from the cursor, styles
 * the row's three text views, picks the sender or recipient name depending on the adapter's
 * folder, formats the sent time and shows or hides the unread marker. Filtering goes to a custom
 * filter provider if one is set. Otherwise it picks one of four DAO filter queries based on the
 * search type. The folder and current user id fixed at construction scope both the displayed names
 * and every filter query.
 */
package com.dralatix.conference.messaging.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.messaging.QMMessagingComponent;
import com.dralatix.conference.messaging.dao.MessageDAO;
import com.dralatix.conference.messaging.model.QMMessage;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

public class MessageRowCursorAdapter extends QMCursorAdapter2{
    
    /**
     * Search types matched against getSearchType() in runQueryOnBackgroundThread; any other value
     * falls back to the sender-name search.
     */
    public static final int SEARCH_BY_SENDER = 1;
    public static final int SEARCH_BY_RECIPIENT = 2;
    public static final int SEARCH_BY_SUBJECT = 3;
    public static final int SEARCH_BY_CONTENTS = 4;
    
    private final LayoutInflater mInflater;
    
    /**
     * Folder type name compared case-sensitively with the inbox type name in bindContents and
     * passed to every DAO filter; bindContents calls equals on it, so it must not be null.
     */
    private String folder;
    
    protected MessageDAO messageDAO;
    
    // id of the current user
    private String currentUserId;

                
    public MessageRowCursorAdapter(Context context,
            MessageDAO mMsgDAO,
            QMStyleSheet styleSheet,
            Cursor listingData,
            int layout,
            String folder,
            String currentUserId) {
        super(context, styleSheet, listingData, true, true);
        mInflater = LayoutInflater.from(context);
        this.folder = folder;
        messageDAO = mMsgDAO;
        this.currentUserId = currentUserId;
        this.currentUserId = currentUserId;
    }


    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {

        TextView dateTextView = (TextView) view.findViewById(R.id.messageRowDate);
        
        TextView senderTextView = (TextView) view.findViewById(R.id.messageRowSender);
        
        TextView subjectTextView = (TextView) view.findViewById(R.id.messageRowSubject);
        
        ImageView messageUndreadIndImageView = (ImageView)view.findViewById(R.id.messageUnreadIndImageView);
        
        // Styling is reapplied on every bind, with styleContents left empty, so a recycled row
        // always ends up with the same colours, sizes and typefaces. The sender line is bold, in
        // the primary colour and two units larger than the default size.
        dateTextView.setTextColor(styleSheet.getSecondaryColor());
        TextUtility.setTextSize(dateTextView, styleSheet.getDefaultTextSize());
        dateTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        
        senderTextView.setTextColor(styleSheet.getPrimaryColor());
        TextUtility.setTextSize(senderTextView, styleSheet.getDefaultTextSize() + 2);
        senderTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        
        subjectTextView.setTextColor(styleSheet.getSecondaryColor());
        TextUtility.setTextSize(subjectTextView, styleSheet.getDefaultTextSize());
        subjectTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        
        QMMessage message = messageDAO.init(cursor);
        String senderName = "";
        // Inbox rows show who sent the message; rows in any other folder show the recipient name
        // in the same sender view.
        if (folder.equals(QMMessagingComponent.QMFolderType.QMInboxFolderType.name())) {
            // Only an exactly empty sender name gets the localized admin label, with the bundled
            // string resource as the fallback text.
            if (message.getSenderName().equals("")) {
                // messages without a sender name are shown as sent by the admin
                senderName = L.getString(L.LABEL_ADMIN, this.getContext().getString(R.string.LABEL_ADMIN));
            } else {
                senderName = message.getSenderName();
            }
        } else {
            senderName = message.getReceipientName();
        }
        senderTextView.setText(senderName);
        subjectTextView.setText(message.getSubject());
        
        
        // A sent time that is not a number clears the date text and shows a debug
        // message.
        try{
            // The pattern gives the weekday, month, day of month, year and a 12-hour time with an
            // AM/PM marker.
            String dateTime = DateTimeExtensions.formatTime(Long.parseLong(message.getSentTime()),
    	    		"EEE, MMM d, yyyy, h:mm a");
    	    dateTextView.setText(dateTime);
        }catch(NumberFormatException e){
        	dateTextView.setText("");
        	ActivityUtility.showDebugMessage(getContext(), e.getMessage());
        }
        
        
        // The unread marker follows the message's own folder type, not the adapter's folder, and
        // appears only for unread inbox messages. INVISIBLE rather than GONE keeps the marker's
        // space, so text does not shift between read and unread rows.
        if (QMMessagingComponent.QMFolderType.QMInboxFolderType.name().equals(message.getFolderType())) {
            if (!message.getIsRead()) {
                messageUndreadIndImageView.setVisibility(View.VISIBLE);
            } else {
                messageUndreadIndImageView.setVisibility(View.INVISIBLE);
            }
        } else {
            messageUndreadIndImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void styleContents(View view) {
    }
    
    @Override
    protected int getLayoutByViewType(int viewType) {
        return R.layout.message_row;
    }
    

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor;
        // A custom filter provider takes precedence, and its cursor is returned without a
        // row-count notification.
        if (getFilterQueryProvider() != null) {
            cursor = getFilterQueryProvider().runQuery(constraint);
        } else {
            // constraint.toString() is called on every branch here, so the DAO path needs a
            // non-null constraint.
            switch (getSearchType()) {
            case SEARCH_BY_SENDER:
                cursor = messageDAO.getMessagesListFilterBySenderName(folder, constraint.toString(), currentUserId);
                break;
            case SEARCH_BY_RECIPIENT:
                cursor = messageDAO.getMessagesListFilterByRecipientName(folder, constraint.toString(), currentUserId);
                break;
            case SEARCH_BY_SUBJECT:
                cursor = messageDAO.getMessagesListFilterBySubject(folder, constraint.toString(), currentUserId);
                break;
            case SEARCH_BY_CONTENTS:
                cursor = messageDAO.getMessagesListFilterByBody(folder, constraint.toString(), currentUserId);
                break;
            default:
                cursor = messageDAO.getMessagesListFilterBySenderName(folder, constraint.toString(), currentUserId);
            }
            // Only cursors built by the DAO queries have their row count passed to
            // notifyRowCountToObserver.
            notifyRowCountToObserver(cursor.getCount());
        }
    return cursor;
    }    
    

}
