/*
 * Supplies the attendee's company as the text of a standard text row. Inflation, styling and the
 * hide-when-blank rule are inherited from AttendeeDetailTextViewHolder.
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.support.v4.app.Fragment;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.picasso.QPicQMContext;

public class AttendeeDetailCompanyViewHolder extends AttendeeDetailTextViewHolder {

    public AttendeeDetailCompanyViewHolder(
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
        // Null is mapped to an empty string because setTextDefaultValue calls toString() on this
        // result. An empty value also makes shouldShowView return false.
        return mAttendee.getCompany() == null ? "" : mAttendee.getCompany();
    }
}
