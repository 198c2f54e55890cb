/*
 * Extends the parent attendee row adapter with a circular profile image and a message button on
 * each row. The parent's name, title, company, header and search behavior are kept, and this class
 * passes autoRequery as true.
 */
package com.dralatix.conference.attendees.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Filterable;
import android.widget.ImageView;

import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPicQMContext;
import com.squareup.picasso.Transformation;

public class AttendeeRowCursorAdapter extends AttendeeParentRowCursorAdapter implements Filterable {

    private static final String TAG = AttendeeRowCursorAdapter.class.getName();
    protected ImageView mProfileImageView;
    protected ImageView mMessageButton;


    /**
     * Used to crop the profile images into circles.
     */
    protected Transformation mCircleTransformation = new CropCircleTransformation();
    /**
     * Image loader taken from the attendees component's quick event at construction and used for
     * every row's profile picture.
     */
    private QPicQMContext mQPicContext;

    public AttendeeRowCursorAdapter(Context context, AttendeeDAO attendeeDAO,
                                    QMStyleSheet styleSheet, QMAttendeesComponent qmAttendeesComponent, Cursor c, boolean allowItemClick) {

        super(context, attendeeDAO, styleSheet, qmAttendeesComponent, c, true, allowItemClick);

        mQPicContext = qmAttendeesComponent.getQMQuickEvent().getQPicContext();
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {

        super.bindContents(view, context, cursor);
        // The parent keeps its attendee in a local variable, so the row is mapped from the cursor
        // a second time here for the message button and image URL.
        QMAttendee qAttendee = mAttendeeDAO.init(cursor);

        mProfileImageView = (ImageView) view.findViewById(R.id.attendeeRowImage);
        mMessageButton = (ImageView) view.findViewById(R.id.attendeeRowMessageButton);
        // The listener receives this row's attendee, so a tap targets the attendee bound to that
        // row; the button is then tinted with the bar tint color.
        mQPAttendeesComponent.setMessageAttendeeButtonOnClickListener(context, mMessageButton, qAttendee);
        BitmapDrawableUtility.styleImageView(mMessageButton, styleSheet.getBarTintColor());

        // Load the profile image cropped to a circle.
        mQPicContext.with(context)
                .load(qAttendee.getSmallImageUrl())
                .placeholder(R.drawable.image_attendee_default)
                .transform(mCircleTransformation)
                .into(mProfileImageView);
    }
}
