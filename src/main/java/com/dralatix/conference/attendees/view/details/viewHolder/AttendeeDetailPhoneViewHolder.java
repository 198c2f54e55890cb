/*
 * Shows the attendee's phone number as a single-line clickable number in the secondary colour.
 * TextUtility sets this up after the base class writes the plain text. The row is visible only
 * when the number is non-blank and either the attendee allows phone display or the override flag
 * is set.
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.support.v4.app.Fragment;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public class AttendeeDetailPhoneViewHolder extends AttendeeDetailTextViewHolder {

    public AttendeeDetailPhoneViewHolder(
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
        return mAttendee.getPhone() == null ? "" : mAttendee.getPhone();
    }

    @Override
    public void styleViews() {
        super.styleViews();
        this.getTextView().setSingleLine(true);
    }

    @Override
    public void bindContents() {
        super.bindContents();
        // getViewContent never returns null here, because null is mapped to an empty string above.
        // toString() is therefore always callable.
        String phone = getViewContent().toString();
        TextUtility.setClickablePhoneNumberTextView(getTextView(), phone, phone, styleSheet.getSecondaryColor(), getTextView().getContext(), false, false, null, null);
        // The row selector background is applied only when shouldShowView passes, so a hidden or
        // blank row gets no pressed-state drawable.
        if(shouldShowView()) {
            getTextView().setBackgroundResource(R.drawable.list_transparent_row_selector);
        }

    }

    @Override
    public boolean shouldShowView() {
        // Example: allowPhone false with no override gives false for any number. Setting the
        // override makes the result depend only on the number being non-blank.
        boolean showOption = (mAttendee.getAllowPhone() || shouldOverrideShowOption);
        return super.shouldShowView() && showOption;
    }
}
