/*
 * Loads the attendee's profile photo into the ImageView of the passed layout and crops it to a
 * circle. A placeholder drawable is built from the attendee's DB context. The view is looked up
 * rather than inflated. getValue reports the thumbnail URL, not the photo URL used for display.
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dralatix.conference.attendees.AttendeeViewHelper;
import com.dralatix.conference.attendees.AttendeeViewHelperImpl;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPicQMContext;

public class AttendeeDetailPhotoViewHolder extends AttendeeDetailItemViewHolder {

    private ImageView mProfilePhotoIV;
    /**
     * Created for each holder and used only to build the placeholder drawable.
     */
    private AttendeeViewHelper mAttendeeViewHelper = new AttendeeViewHelperImpl();

    public AttendeeDetailPhotoViewHolder(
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
        return returnView.findViewById(R.id.attendeePhotoIV);
    }

    @Override
    public void bindContents() {
        // inflateView already returned this ImageView. findViewById on a view matches the view
        // itself when the id is its own, so this lookup yields the same view.
        mProfilePhotoIV = (ImageView) getView().findViewById(R.id.attendeePhotoIV);

        BitmapDrawable circleCroppedDefaultDrawable = mAttendeeViewHelper.getAttendeePlaceholderImage(mProfilePhotoIV.getContext(), mAttendee.getDBContext(), "image_attendee_default.png");

        String attendeeImageUrl = mAttendee.getAttendeePhotoUrl();
        // An empty URL is turned into null, so the loader receives null for both a missing and a
        // blank photo URL.
        if (TextUtils.isEmpty(attendeeImageUrl)) {
            attendeeImageUrl = null;
        }

        // The placeholder is shown until the load completes. The CropCircleTransformation is
        // applied to the loaded image before it is set into the ImageView.
        qpicQMContext.with(mProfilePhotoIV.getContext())
                .load(attendeeImageUrl)
                .placeholder(circleCroppedDefaultDrawable)
                .transform(new CropCircleTransformation())
                .into(mProfilePhotoIV);
    }

    @Override
    public String getValue() {
        // Returns the thumbnail URL, which may differ from the photo URL loaded in bindContents.
        return mAttendee.getAttendeeThumbnailUrl();
    }

    @Override
    public boolean isGeneratedView() {
        return false;
    }
}
