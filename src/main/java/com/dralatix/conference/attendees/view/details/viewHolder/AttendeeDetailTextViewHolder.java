/*
 * Common base for single-line-of-data text rows. It inflates a layout with a text view and a
 * divider, and styles the text in the style sheet's option size and secondary colour on a
 * transparent background. It then binds the string returned by getViewContent. Subclasses supply
 * getViewContent and may add link behaviour after the plain text is set. A row is shown only when
 * its content is non-null and not blank.
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public abstract class AttendeeDetailTextViewHolder extends AttendeeDetailItemViewHolder {
    protected TextView mTextView;

    public AttendeeDetailTextViewHolder(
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
        // Inflated with no parent and attachToRoot false, so the returned view is detached and the
        // caller must add it to a container.
        return inflater.inflate(R.layout.standard_detail_text_with_divider, null, false);
    }
    protected abstract CharSequence getViewContent();

    protected void setTextDefaultValue() {
        // getViewContent must not return null on this path. The text subclasses that use it map
        // null to an empty string.
        String text = getViewContent().toString();
        TextUtility.setText(getTextView(), text);;
    }

    @Override
    public void styleViews() {
        super.styleViews();

        TextUtility.setTextStyle(getTextView(), styleSheet.getOptionsTextSize(), styleSheet.getSecondaryColor(), 0);
        TextUtility.setTextBackgroundColor(getTextView(), Color.TRANSPARENT);

        // The separator is optional. The null check lets layouts without viewSeparator skip its
        // colouring.
        View separatorView = getSeparator();
        if(separatorView !=null) {
            TextUtility.setTextBackgroundColor(separatorView, styleSheet.getSeparatorColor(separatorView.getContext()));
        }
    }

    @Override
    public void bindContents() {
        super.bindContents();
        setTextDefaultValue();
    }

    protected TextView getTextView() {
        // Cached after the first lookup of viewTV. Holders whose view is itself the TextView
        // override this method.
        if(mTextView == null) {
            mTextView = (TextView) getView().findViewById(R.id.viewTV);
        }
        return mTextView;
    }

    @Override
    public String getValue() {
        return getTextView().getText().toString();
    }

    @Override
    public boolean shouldShowView() {
        CharSequence viewContent = getViewContent();
        // Whitespace-only content counts as empty. For example, "  " trims to "", so the row is
        // hidden.
        return viewContent != null && !TextUtils.isEmpty(viewContent.toString()) && !TextUtils.isEmpty(viewContent.toString().trim());
    }
}
