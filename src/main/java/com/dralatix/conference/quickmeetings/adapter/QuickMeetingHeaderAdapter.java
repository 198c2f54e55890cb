/*
 * Shows the invitees of one meeting in a list that mixes Header items with QMAttendeeMeetingsLink
 * rows. bindViews styles all four text views on every call, then shows either the header layout
 * with the invitees title or the row layout. For a row it loads the attendee named by the link and
 * shows the attendee's full name, a localized label for the link status and the link's free-text
 * response. A blank meeting built once from the meeting DAO supplies the status-to-label lookups.
 * Every position is disabled and reports id 0.
 */
package com.dralatix.conference.quickmeetings.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.quickmeetings.dao.MeetingDAO;
import com.dralatix.conference.quickmeetings.model.QMAttendeeMeetingsLink;
import com.dralatix.conference.quickmeetings.model.QMMeeting;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Header;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.Hashtable;

public class QuickMeetingHeaderAdapter  extends QMHeaderRowArrayAdapter<Object> {
    /**
     * A blank meeting from meetingDAO.init(); it is used only for its MeetingResponseKey and
     * MeetingResponseStringId lookups.
     */
    private QMMeeting qpMeeting;
    private AttendeeDAO mAttendeeDAO;
    private TextView mHeaderTextView;
    private TextView mNameTextView;
    private TextView mStatusTextView;
    private TextView mResponseTextView;

    public QuickMeetingHeaderAdapter(Context context, MeetingDAO meetingDAO, AttendeeDAO attendeeDAO, QPicQMContext mQPicContext, QMStyleSheet styleSheet, int rowResourceId, int rowHeaderResourceId,Hashtable<String,Object> contents,boolean displayHeader, ListView lv) {
        super(context,meetingDAO.getQMContext(), styleSheet, rowResourceId, rowHeaderResourceId, contents, displayHeader);
        mAttendeeDAO = attendeeDAO;
        qpMeeting = meetingDAO.init();
    }

    @Override
    protected boolean isHeader(int position) {
        Object obj = getItem(position);
        try {
            // isInstance returns false for null, so a null item counts as a data row.
            return Header.class.isInstance(obj);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void bindViews(View view, int position) {
        Object obj = getItem(position);

        // Styling runs before the header/row branch so a recycled view gets the same look
        // whichever kind of row it showed before.
        mHeaderTextView = (TextView) view.findViewById(R.id.rowTextHeader);
        TextUtility.setTextStyle(mHeaderTextView, styleSheet.getDefaultTextSize() + 2, styleSheet.getRowHeaderTextColor(), Typeface.BOLD);
        mHeaderTextView.setBackgroundColor(styleSheet.getBarTintColor());
        mHeaderTextView.setGravity(Gravity.LEFT);

        mNameTextView = (TextView) view.findViewById(R.id.rowTextTop);
        TextUtility.setTextStyle(mNameTextView, styleSheet.getDefaultTextSize() + 2, styleSheet.getPrimaryColor(), Typeface.BOLD);
        mNameTextView.setGravity(Gravity.LEFT);


        mStatusTextView = (TextView) view.findViewById(R.id.rowTextCenter);
        TextUtility.setTextStyle(mStatusTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
        mStatusTextView.setGravity(Gravity.LEFT);

        mResponseTextView = (TextView) view.findViewById(R.id.rowTextBottom);
        TextUtility.setTextStyle(mResponseTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
        mResponseTextView.setGravity(Gravity.LEFT);

        if (isHeader(position)) {
            // The two layouts come from the base class; exactly one is made visible for each
            // position.
            mRowRelativeLayout.setVisibility(View.GONE);
            mHeaderRelativeLayout.setVisibility(View.VISIBLE);
            // The invitees title is fetched by localization key, with the bundled string resource
            // passed as the second argument.
            TextUtility.setText(mHeaderTextView, L.getString(L.LABEL_INVITEES_TITLE,mContext.getString(R.string.LABEL_INVITEES_TITLE)));
        } else {
            // Any item that is not a Header must be a QMAttendeeMeetingsLink, or this cast throws.
            QMAttendeeMeetingsLink link = (QMAttendeeMeetingsLink) obj;
            QMAttendee attendee = mAttendeeDAO.init(link.getAttendeeId());

            mRowRelativeLayout.setVisibility(View.VISIBLE);
            mHeaderRelativeLayout.setVisibility(View.GONE);

            TextUtility.setText(mNameTextView, attendee.getFullName());
            // The link's status is mapped both to a localization key and to a string resource id,
            // and both are passed to L.getString.
            TextUtility.setText(mStatusTextView, L.getString(qpMeeting.MeetingResponseKey(link.getStatus()),mContext.getString(qpMeeting.MeetingResponseStringId(link.getStatus()))));
            TextUtility.setText(mResponseTextView, link.getResponse());

            // The attendee is invalidated once its name has been copied out.
            attendee.invalidate();
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
