/*
 * Writes the attendee's first name into the full-name TextView of the passed layout instead of
 * inflating a row. The last-name holder appends to whatever text that same view already holds.
 * First-name binding must therefore run before last-name binding for the header to read "First
 * Last".
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public class AttendeeDetailFirstNameViewHolder extends AttendeeDetailTextViewHolder {

    public AttendeeDetailFirstNameViewHolder(
            Fragment frag,
            QMAttendee attendee,
            String dataItem,
            String optionKey,
            QMStyleSheet styleSheet,
            QPicQMContext qpicQMContext) {
        super(frag, attendee, dataItem, optionKey, styleSheet, qpicQMContext);
    }

    @Override
    protected View inflateView(View returnView, LayoutInflater inflater) {
        // The holder's view is the full-name TextView itself, found in the passed layout. No new
        // view is inflated.
        return returnView.findViewById(R.id.attendeeFullNameTV);
    }

    @Override
    protected CharSequence getViewContent() {
        return mAttendee.getFirstName();
    }

    @Override
    protected TextView getTextView() {
        // The view is already the TextView, so it is returned directly instead of looking up the
        // viewTV id the base class uses.
        return (TextView) getView();
    }

    @Override
    public void bindContents() {
        String firstName = mAttendee.getFirstName();
        // The base bindContents is not called. The text is set here directly in white, with no
        // null-to-empty substitution and none of the base styling colour.
        TextUtility.setTextColor(getTextView(), 0xFFFFFFFF);
        TextUtility.setText(getTextView(), firstName);
    }

    @Override
    public boolean isGeneratedView() {
        // Overrides the base default of true. This view is looked up in the passed layout rather
        // than inflated.
        return false;
    }
}
