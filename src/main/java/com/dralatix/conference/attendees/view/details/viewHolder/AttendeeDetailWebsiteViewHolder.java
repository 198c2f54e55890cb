/*
 * Shows the attendee's website as a single-line clickable URL in the secondary colour. TextUtility
 * sets this up after the base class writes the plain text. Unlike the email and phone rows, its
 * visibility depends only on the text being non-blank, with no permission flag or override check.
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.support.v4.app.Fragment;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public class AttendeeDetailWebsiteViewHolder extends AttendeeDetailTextViewHolder {

    public AttendeeDetailWebsiteViewHolder(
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
        return mAttendee.getWebsite() == null ? "" : mAttendee.getWebsite();
    }

    @Override
    public void styleViews() {
        super.styleViews();
        this.getTextView().setSingleLine(true);
    }

    @Override
    public void bindContents() {
        super.bindContents();
        // getViewContent maps null to "", so toString() is always safe here.
        String website =getViewContent().toString();
        TextUtility.setClickableTextViewToURL(getTextView(), website, website, styleSheet.getSecondaryColor(), getTextView().getContext(), false, null, null);
        // The selector background is set only when the URL is non-blank, matching the base
        // visibility rule.
        if(shouldShowView()) {
            getTextView().setBackgroundResource(R.drawable.list_transparent_row_selector);
        }
    }

}
