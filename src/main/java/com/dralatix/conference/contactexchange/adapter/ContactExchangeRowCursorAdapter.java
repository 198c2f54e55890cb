/*
 * Binds each row of the contact-exchange list. It reuses the parent attendee-row binding, then
 * builds an attendee from the cursor's current row, loads that attendee's small image cropped to a
 * circle, wires and tints the message button, and colours the separator from the style sheet. The
 * view fields are reassigned on every bind, so they only ever refer to the views of the most
 * recently bound row.
 */
package com.dralatix.conference.contactexchange.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.adapter.AttendeeParentRowCursorAdapter;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPicQMContext;
import com.squareup.picasso.Transformation;

public class ContactExchangeRowCursorAdapter extends AttendeeParentRowCursorAdapter {

    protected ImageView mProfileImageView;

    protected View mSeparator;
    protected Transformation mCircleTransformation;
    protected ImageView mMessageButton;

    private AttendeeDAO mAttendeeDAO;
    private QPicQMContext mQPicContext;

    public ContactExchangeRowCursorAdapter(Context context, QMStyleSheet styleSheet, AttendeeDAO attendeeDAO, QMAttendeesComponent qmComponent, Cursor c, boolean shouldQueryOnChange) {
        super(context, attendeeDAO, styleSheet, qmComponent, c, false, shouldQueryOnChange);
        mAttendeeDAO = attendeeDAO;
        // One circle transformation is created per adapter and shared by every row's image load.
        mCircleTransformation = new CropCircleTransformation();
        // The picture-loading context is taken once, at construction, from the component's quick
        // event.
        mQPicContext = qmComponent.getQMQuickEvent().getQPicContext();
    }

    @Override
    protected void bindContents(View v, Context context, Cursor c) {
        // The parent binds the shared attendee content first; this method only adds the image,
        // button and separator on top.
        super.bindContents(v, context, c);
        // Reads the row the adapter has already positioned the cursor on, so it must run inside
        // the bind while that position holds.
        QMAttendee attendee = mAttendeeDAO.init(c);

        // specialization
        mProfileImageView = (ImageView) v.findViewById(R.id.attendeeRowImage);
        mMessageButton = (ImageView) v.findViewById(R.id.attendeeRowMessageButton);
        mSeparator = v.findViewById(R.id.viewSeparator);


        // The placeholder shows while the image loads, and the transformation crops the loaded
        // image to a circle.
        mQPicContext
            .with(context)
            .load(attendee.getSmallImageUrl())
            .placeholder(R.drawable.image_attendee_default)
            .transform(mCircleTransformation)
            .into(mProfileImageView);

        // The listener is bound again on every bind with this row's attendee, so a recycled row
        // view never keeps a previous attendee.
        mQPAttendeesComponent.setMessageAttendeeButtonOnClickListener(context, mMessageButton, attendee);
        BitmapDrawableUtility.styleImageView(mMessageButton, styleSheet.getBarTintColor());

        // Not every row layout has a separator, and findViewById returns null when the id is
        // absent.
        if (mSeparator != null) {
            TextUtility.setTextBackgroundColor(mSeparator, getStyleSheet().getSeparatorColor(mSeparator.getContext()));
        }
    }
}
