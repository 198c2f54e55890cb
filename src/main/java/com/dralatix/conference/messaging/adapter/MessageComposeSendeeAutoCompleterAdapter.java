package com.dralatix.conference.messaging.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;

/**
 * Adapter used with an autocompleting text field in the Compose Message activity.
 * Attendees available for messaging whose name matches the text typed by the user are suggested in the text view
 */
public class MessageComposeSendeeAutoCompleterAdapter extends QMCursorAdapter2 {
    
    private MessageSendeeAutoCompleterListener mListener;
    private AttendeeDAO mAttendeeDAO;
    
    public MessageComposeSendeeAutoCompleterAdapter(
            Context context,
            AttendeeDAO attendeeDAO,
            QMStyleSheet styleSheet,
            Cursor listingData,
            int layout,
            boolean allowListItemClick, 
            MessageSendeeAutoCompleterListener listener) {
        super(context, 
                styleSheet, 
                listingData, 
                allowListItemClick);
        
        mListener = listener;
        mAttendeeDAO = attendeeDAO;
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        // Builds the attendee from the cursor's current row; the suggestion shows only the full
        // name.
        QMAttendee attendee = mAttendeeDAO.init(cursor);
        
        TextView autoTextSuggestion 
            = (TextView) view.findViewById(R.id.autoCompleteTextView);
        
        TextUtility.setText(autoTextSuggestion, attendee.getFullName());
    }

    @Override
    protected void styleContents(View view) {
    }

    @Override
    protected int getLayoutByViewType(int viewType) {
        return R.layout.auto_complete_text;
    }

    /**
     * Used to determine which attendee is a match to the substring searched. 
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A filter query provider, when set, always takes precedence, so a null constraint yields
        // no cursor only when no provider is set.
        Cursor cursor = null;
        if (getFilterQueryProvider() != null) {
            cursor = getFilterQueryProvider().runQuery(constraint);
        }else if (constraint == null) {
            return null;
        } else {
            cursor = mAttendeeDAO.getAttendeesAvailableForMessagingFilterByName(constraint.toString());
        }
        return cursor;
    }
    
    
    /**
     * Used to convert a row of cursor into suitable replacement text for the view.
     */
    @Override
    public CharSequence convertToString(Cursor cr) {
        // Each call tells the listener the row's name and object id as a side effect, before
        // returning the name as replacement text.
        QMAttendee attendee = mAttendeeDAO.init(cr);
        String attendeeFullName = attendee.getFullName();
        
        if(mListener != null) {
            mListener.onAttendeeSelected(attendeeFullName, attendee.getObjectId());
        }
        
        return attendeeFullName;
    }
    
    /**
     * Receives the full name and object id of the attendee whose row was just turned into text.
     */
    public interface MessageSendeeAutoCompleterListener {
        void onAttendeeSelected(String fullName, String objectId);
    }
}
