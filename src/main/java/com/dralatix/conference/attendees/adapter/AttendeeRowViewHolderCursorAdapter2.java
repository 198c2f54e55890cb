/*
 * Binds attendee rows into the attendees_row layout, reading each row's views from a ViewHolder
 * filled in createRowViewHolder. styleContents and bindContents take that holder as an argument,
 * so no view references are shared between rows through fields. bindContents maps the cursor row
 * to a QMAttendee, fills name, title and company according to the component's field visibility,
 * wires and tints the message button, and loads a circular profile image. Headers group rows by
 * the upper-cased initial of the last name.
 */
package com.dralatix.conference.attendees.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorViewHolderAdapter2;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.core.view.ViewHolder;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPicQMContext;
import com.squareup.picasso.Transformation;

public class AttendeeRowViewHolderCursorAdapter2 extends QMCursorViewHolderAdapter2 {

    private static final String TAG = AttendeeRowViewHolderCursorAdapter2.class.getName();

    /**
     * Shared by every row's image load, so one instance crops all profile pictures into circles.
     */
    protected Transformation mCircleTransformation = new CropCircleTransformation();
    private QPicQMContext mQPicContext;

    protected QMAttendeesComponent mQPAttendeesComponent;
    protected AttendeeDAO mAttendeeDAO;

    public AttendeeRowViewHolderCursorAdapter2(Context context, AttendeeDAO attendeeDAO,
            QMStyleSheet styleSheet, QMAttendeesComponent qmAttendeesComponent, Cursor c) {
        super(context, styleSheet, c);
        // Uses the constructor argument because mQPAttendeesComponent is assigned only after this
        // line.
        mQPicContext = qmAttendeesComponent.getQMQuickEvent().getQPicContext();
        mQPAttendeesComponent = qmAttendeesComponent;
        mAttendeeDAO = attendeeDAO;

    }

    @Override
    protected void styleContents(ViewHolder viewHolder) {
        // Each view comes from the holder passed in, so the styling applies to that row alone,
        // whatever order rows are bound in.
        TextUtility.setTextStyle((TextView) viewHolder.get(R.id.attendeeRowName), styleSheet.getAttendeeTitleTextSize(),
                styleSheet.getPrimaryColor(), styleSheet.getSansSerifLightTypeface());
        TextUtility.setTextStyle((TextView) viewHolder.get(R.id.attendeeRowTitle),
                styleSheet.getAttendeeSecondaryTextSize(), styleSheet.getSecondaryColor(),
                styleSheet.getSansSerifTypeface());
        TextUtility.setTextStyle((TextView) viewHolder.get(R.id.attendeeRowCompany),
                styleSheet.getAttendeeSecondaryTextSize(), styleSheet.getSecondaryColor(),
                styleSheet.getSansSerifLightTypeface());
    }

    @Override
    protected int getLayoutByViewType(int viewType) {
        return R.layout.attendees_row;
    }

    @Override
    protected ViewHolder createRowViewHolder(View view, Cursor cursor, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();

        // The five ids put here are exactly the ones styleContents and bindContents read back with
        // viewHolder.get, so a view newly used in either method needs an entry here as well.
        viewHolder.putViewFromParent(view, R.id.attendeeRowName);
        viewHolder.putViewFromParent(view, R.id.attendeeRowTitle);
        viewHolder.putViewFromParent(view, R.id.attendeeRowCompany);
        viewHolder.putViewFromParent(view, R.id.attendeeRowImage);
        viewHolder.putViewFromParent(view, R.id.attendeeRowMessageButton);

        return viewHolder;
    }

    @Override
    protected void bindContents(ViewHolder viewHolder, Context context, Cursor cursor) {
        QMAttendee qAttendee = mAttendeeDAO.init(cursor);

        String getFullName = qAttendee.getFullName();
        // Stays empty when the first name is hidden, leaving the name view blank unless the
        // last-name block below runs, and making its bold span start at index 0.
        String firstName = "";

        if (mQPAttendeesComponent
                .isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.firstName.name())) {
            firstName = qAttendee.getFirstName() + " ";
        }
        TextUtility.setText((TextView) viewHolder.get(R.id.attendeeRowName), firstName);

        if (mQPAttendeesComponent
                .isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.lastName.name())) {
            SpannableString lastName = new SpannableString(qAttendee.getFullName());
            // With the first name shown and a full name of "Ana Diaz", firstName is "Ana " (length
            // 4), so indices 4 to 8, "Diaz", are bold; otherwise the span covers the whole full
            // name.
            lastName.setSpan(new StyleSpan(Typeface.BOLD), firstName.length(),
                    getFullName.length(), 0);

            TextUtility.setText((TextView) viewHolder.get(R.id.attendeeRowName), lastName);
        }

        String title = "";
        if (mQPAttendeesComponent
                .isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.title.name())) {
            title = qAttendee.getTitle();
        }
        // Hidden title and company fields still get an empty string, so the holder's views are
        // overwritten for every bound row.
        TextUtility.setText((TextView) viewHolder.get(R.id.attendeeRowTitle), title);

        String company = "";
        if (mQPAttendeesComponent
                .isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.company.name())) {
            company = qAttendee.getCompany();
        }

        TextUtility.setText((TextView) viewHolder.get(R.id.attendeeRowCompany), company);

        // The listener is given this row's attendee, then the same button is cast to ImageView
        // only so it can be tinted with the bar tint color.
        mQPAttendeesComponent.setMessageAttendeeButtonOnClickListener(context,
                viewHolder.get(R.id.attendeeRowMessageButton), qAttendee);
        BitmapDrawableUtility.styleImageView((ImageView) viewHolder.get(R.id.attendeeRowMessageButton),styleSheet.getBarTintColor());
        // Shows the default attendee drawable until the small image URL loads, then crops the
        // image to a circle.
        mQPicContext.with(context).load(qAttendee.getSmallImageUrl())
                .placeholder(R.drawable.image_attendee_default).transform(mCircleTransformation)
                .into((ImageView) viewHolder.get(R.id.attendeeRowImage));
    }

    @Override
    public long getHeaderId(int position) {
        QMAttendee qAttendee = mAttendeeDAO.init(getCursor(), position);
        String lastName = qAttendee.getLastName();

        if (TextUtils.isEmpty(lastName)) {
            return 0;
        }

        // Rows with the same last-name initial share this id and one header; "diaz" gives
        // "D".hashCode(), which is 68, while an empty or null last name gives 0.
        return lastName.substring(0, 1).toUpperCase().hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        QMAttendee qAttendee = mAttendeeDAO.init(getCursor(), position);
        String lastName = qAttendee.getLastName();
        if (TextUtils.isEmpty(lastName)) {
            return "";
        }

        // Returns the letter getHeaderId hashes so the label matches its group, or an empty string
        // when the last name is empty or null.
        return lastName.substring(0, 1).toUpperCase();
    }
}
