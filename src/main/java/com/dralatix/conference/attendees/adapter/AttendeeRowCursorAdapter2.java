/*
 * Binds name, title, company, a circular profile image and a message button for each attendee row
 * in one bindContents pass, without the search support of the parent row adapter. Views are looked
 * up from the row and kept in fields, and styleContents later styles the three text views through
 * those fields. Headers group rows by the upper-cased initial of the last name.
 */
package com.dralatix.conference.attendees.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter2;
import com.dralatix.conference.attendees.QMAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPicQMContext;
import com.squareup.picasso.Transformation;

public class AttendeeRowCursorAdapter2 extends QMCursorAdapter2 {

    private static final String TAG = AttendeeRowCursorAdapter2.class.getName();
    /**
     * Overwritten on every bindContents call, so they point at the most recently bound row's
     * views; styleContents depends on that.
     */
    protected TextView mNameTextView;
    protected TextView mTitleTextView;
    protected TextView mCompanyTextView;
    protected ImageView mProfileImageView;
    private QPicQMContext mQPicContext;

    protected Transformation mCircleTransformation = new CropCircleTransformation();

    protected QMAttendeesComponent mQPAttendeesComponent;
    protected AttendeeDAO mAttendeeDAO;
    protected ImageView mMessageButton;

    public AttendeeRowCursorAdapter2(Context context, AttendeeDAO attendeeDAO,
                                     QMStyleSheet styleSheet, QMAttendeesComponent qmAttendeesComponent, Cursor c) {
        super(context, styleSheet, c);
        // Reads the loader through the constructor argument, because mQPAttendeesComponent is
        // assigned only on the next line.
        mQPicContext = qmAttendeesComponent.getQMQuickEvent().getQPicContext();
        mQPAttendeesComponent = qmAttendeesComponent;
        mAttendeeDAO = attendeeDAO;
    }

    @Override
    protected int getLayoutByViewType(int viewType) {
        return R.layout.attendees_row;
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor) {
        QMAttendee qAttendee = mAttendeeDAO.init(cursor);

        mNameTextView = (TextView) view.findViewById(R.id.attendeeRowName);
        mTitleTextView = (TextView) view.findViewById(R.id.attendeeRowTitle);
        mCompanyTextView = (TextView) view.findViewById(R.id.attendeeRowCompany);

        String getFullName = qAttendee.getFullName();
        // Empty when the first name is hidden, so the name view starts blank and the bold span
        // below begins at index 0.
        String firstName = "";

        if (mQPAttendeesComponent.isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.firstName.name())) {
            firstName = qAttendee.getFirstName() + " ";
        }
        TextUtility.setText(mNameTextView, firstName);

        if (mQPAttendeesComponent.isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.lastName.name())) {
            SpannableString lastName = new SpannableString(qAttendee.getFullName());
            // If the full name is "Ana Diaz" and the first name is shown, firstName is "Ana "
            // (length 4), so indices 4 to 8, "Diaz", are bold; with the last name hidden this
            // block is skipped and only the first name remains.
            lastName.setSpan(new StyleSpan(Typeface.BOLD), firstName.length(), getFullName.length(), 0);
            TextUtility.setText(mNameTextView, lastName);
        }

        // Hidden fields still get an empty string, so the view is overwritten for every bound row.
        String title = "";
        if (mQPAttendeesComponent.isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.title.name())) {
            title = qAttendee.getTitle();
        }
        TextUtility.setText(mTitleTextView, title);

        String company = "";
        if (mQPAttendeesComponent.isFieldVisible(MY_PROFILE_OPTION_KEY_VIEW_HOLDER_MAP.company.name())) {
            company = qAttendee.getCompany();
        }

        TextUtility.setText(mCompanyTextView, company);

        mProfileImageView = (ImageView) view.findViewById(R.id.attendeeRowImage);
        mMessageButton = (ImageView) view.findViewById(R.id.attendeeRowMessageButton);

        // The listener gets this row's attendee; no tint is applied to the button here.
        mQPAttendeesComponent.setMessageAttendeeButtonOnClickListener(context, mMessageButton, qAttendee);

        // Shows the default attendee drawable until the small image loads, then crops it to a
        // circle.
        mQPicContext.with(context)
                .load(qAttendee.getSmallImageUrl())
                .placeholder(R.drawable.image_attendee_default)
                .transform(mCircleTransformation)
                .into(mProfileImageView);
    }

    @Override
    protected void styleContents(View view) {
        // Styles the fields set by the last bindContents, not views found in the passed view, so
        // it must run after bindContents on the same row; the fields are null before any bind.
        TextUtility.setTextStyle(this.mNameTextView, styleSheet.getAttendeeTitleTextSize(), styleSheet.getPrimaryColor(), styleSheet.getSansSerifLightTypeface());
        TextUtility.setTextStyle(this.mTitleTextView, styleSheet.getAttendeeSecondaryTextSize(), styleSheet.getSecondaryColor(), styleSheet.getSansSerifTypeface());
        TextUtility.setTextStyle(this.mCompanyTextView, styleSheet.getAttendeeSecondaryTextSize(), styleSheet.getSecondaryColor(), styleSheet.getSansSerifLightTypeface());
    }

	@Override
	public long getHeaderId(int position) {
        QMAttendee qAttendee = mAttendeeDAO.init(getCursor(), position);
        String lastName = qAttendee.getLastName();

        if (TextUtils.isEmpty(lastName)) {
            return 0;
        }

        // Rows sharing a last-name initial share this id and one header; "diaz" gives
        // "D".hashCode(), which is 68, and an empty or null last name gives 0.
        return lastName.substring(0, 1).toUpperCase().hashCode();
	}

	@Override
	protected String getHeaderViewText(int position) {
		QMAttendee qAttendee = mAttendeeDAO.init(getCursor(), position);
        String lastName = qAttendee.getLastName();
        if (TextUtils.isEmpty(lastName)) {
            return "";
        }

        // Same letter getHeaderId hashes, so the label matches its group; empty for an empty or
        // null last name.
        return lastName.substring(0,1).toUpperCase();
	}

}
