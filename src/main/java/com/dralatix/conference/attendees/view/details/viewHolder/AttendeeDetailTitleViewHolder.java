/*
 * Supplies the attendee's title as a text row's content, mapping null and empty titles to an empty
 * string.
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.picasso.QPicQMContext;

public class AttendeeDetailTitleViewHolder extends AttendeeDetailTextViewHolder {

    public AttendeeDetailTitleViewHolder(
            Fragment frag,
            QMAttendee attendee,
            String dataItem,
            String optionKey,
            QMStyleSheet styleSheet,
            QPicQMContext qpicQMContext) {
        super(frag, attendee, dataItem, optionKey, styleSheet, qpicQMContext);
    }

    @Override
    protected CharSequence getViewContent() {
        String title = mAttendee.getTitle();
        // isEmpty covers both null and "". Either way the row receives "" and shouldShowView
        // returns false.
        if(TextUtils.isEmpty(title)){
            title = "";
        }
        return title;
    }
}
