/*
 * Completes the full-name TextView by appending the attendee's last name in bold after the text
 * already there. It then colours the whole line white and scales it to 1.3 times the base size. It
 * depends on the first-name holder having written into the same view first. Run alone, the line
 * starts with whatever text the view already held.
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public class AttendeeDetailLastNameViewHolder extends AttendeeDetailTextViewHolder {

    public AttendeeDetailLastNameViewHolder(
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
        return returnView.findViewById(R.id.attendeeFullNameTV);
    }

    @Override

    protected CharSequence getViewContent() {
        return mAttendee.getLastName();
    }

    @Override
    protected TextView getTextView() {
        return (TextView) getView();
    }

    @Override
    public void bindContents() {
        String lastName = mAttendee.getLastName();

        // Reading the current text is what chains this holder to the first-name one. For example,
        // "Ada" becomes "Ada Lovelace", with only "Lovelace" in bold.
        CharSequence previousChars = getTextView().getText();

        //Bold last name appended after the first name already shown
        SpannableString lastNameSS = new SpannableString(lastName);
        lastNameSS.setSpan(new StyleSpan(Typeface.BOLD), 0, lastName.length(), 0);

        SpannableStringBuilder spannableLastName = new SpannableStringBuilder(previousChars);
        spannableLastName.append(" ");
        spannableLastName.append(lastNameSS);

        // The colour and size spans cover the whole built string, including the earlier first-name
        // text and the joining space, so both names appear white and enlarged.
        spannableLastName.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, spannableLastName.length(), 0);
        spannableLastName.setSpan(new RelativeSizeSpan(1.3f), 0, spannableLastName.length(), 0);

        // The base bindContents is skipped, so the spanned text is the only content written here.
        TextUtility.setText(getTextView(), spannableLastName);
    }

    @Override
    public boolean isGeneratedView() {
        return false;
    }
}
