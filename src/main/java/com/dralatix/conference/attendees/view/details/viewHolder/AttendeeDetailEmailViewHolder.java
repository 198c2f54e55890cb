/*
 * Shows the attendee's email as a single-line clickable link in the secondary colour. The base
 * bindContents first writes the plain text, and TextUtility then turns it into a mail link. The
 * row is visible only when the address is non-blank and either the attendee allows email or the
 * override flag is set.
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.support.v4.app.Fragment;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public class AttendeeDetailEmailViewHolder extends AttendeeDetailTextViewHolder {

    public AttendeeDetailEmailViewHolder(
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
        return mAttendee.getEmail() == null ? "" : mAttendee.getEmail();
    }

    @Override
    public void styleViews() {
        super.styleViews();
        this.getTextView().setSingleLine(true);
    }

    @Override
    public void bindContents() {
        super.bindContents();
        String email = getViewContent().toString();
        TextUtility.setClickableEmailTextView(getTextView(), email, email, styleSheet.getSecondaryColor(), getTextView().getContext(), false, null, null);
        // The selector background is added only when shouldShowView is true, so a row that fails
        // the permission or blank check gets no pressed-state drawable.
        if(shouldShowView()) {
            getTextView().setBackgroundResource(R.drawable.list_transparent_row_selector);
        }

    }

    @Override
    public boolean shouldShowView() {
        // Example: allowEmail false with no override gives false even for a non-empty address. The
        // base check is still required, so a blank address with permission is also hidden.
        boolean showOption = (mAttendee.getAllowEmail() || shouldOverrideShowOption);
        return super.shouldShowView() && showOption;
    }
}
