/*
 * Supplies the attendee's bio as the text of a standard text row. The layout, the styling and the
 * rule that hides blank rows come from AttendeeDetailTextViewHolder.
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.support.v4.app.Fragment;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.picasso.QPicQMContext;

public class AttendeeDetailBioViewHolder extends AttendeeDetailTextViewHolder {

    public AttendeeDetailBioViewHolder(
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
        // A null bio becomes an empty string, so the base class can call toString() safely and
        // shouldShowView hides the row.
        return mAttendee.getBio() == null ? "" : mAttendee.getBio();
    }
}
