/*
 * Drives the profile photo area inside an existing header view: it looks up the photo and button
 * views there and loads the attendee's photo with a circle crop over a default placeholder. Upload
 * requests go to the owning fragment through MyProfilePhotoActionListener. The photo is not saved
 * through the profile data map: getValue returns an empty string, saving does nothing and
 * isValueSelfManaged reports true. setValue redraws the photo from a string the caller supplies.
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.Map;

public class MyProfilePhotoViewHolder extends MyProfileItemViewHolder {

	private AttendeeViewHelper mAttendeeViewHelper;


	private MyProfilePhotoActionListener mProfilePhotoListener;
	private ImageView mProfilePhotoIV;
	private ImageView mProfilePhotoUploadButton;
	private ImageView mProfilePhotoRemove;
	private String imageValue;

	/**
	 * The fragment must implement MyProfilePhotoActionListener; a failed cast is rethrown as
	 * IllegalArgumentException naming both types.
	 */
	public MyProfilePhotoViewHolder(Context context, Fragment frag, QMAttendee attendee, String title, String optionKey, QMStyleSheet styleSheet,
	                                QPicQMContext qpicQMContext) {
		super(context, frag, attendee, title, optionKey, styleSheet, qpicQMContext);
		try {
			mProfilePhotoListener = (MyProfilePhotoActionListener) frag;
		} catch (Exception e) {
			throw new IllegalArgumentException(frag.getClass().getSimpleName() + " must implement " + MyProfilePhotoActionListener.class.getSimpleName());
		}
		mAttendeeViewHelper = new AttendeeViewHelperImpl();
	}

	@Override
	public String getValue() {
		return "";
	}

	/**
	 * Reuses the heading view already in the passed header instead of inflating a new layout, so
	 * the header must contain attendeeHeadingView.
	 */
	@Override
	public View inflateView(View homePageView, LayoutInflater inflater) {
		return homePageView.findViewById(R.id.attendeeHeadingView);
	}

	/**
	 * Looks up the three image views on each bind, so these fields stay null until the first
	 * createView or refresh. setValue and setEnabled depend on them.
	 */
	@Override
	public void bindContents() {
		super.bindContents();


		mProfilePhotoIV = (ImageView) getView().findViewById(R.id.attendeePhotoIV);
		mProfilePhotoUploadButton = (ImageView) getView().findViewById(R.id.attendeeActionButtonPrimary);
		mProfilePhotoRemove = (ImageView) getView().findViewById(R.id.attendeeActionButtonSecondary);

		BitmapDrawable circleCroppedDefaultDrawable = mAttendeeViewHelper.getAttendeePlaceholderImage(mProfilePhotoIV.getContext(), mAttendee.getDBContext(), "image_attendee_default.png");

		String attendeeImageUrl = mAttendee.getAttendeePhotoUrl();

		qpicQMContext.with(mProfilePhotoIV.getContext())
				.loadWithOfflineCache(mProfilePhotoIV.getContext(), attendeeImageUrl, circleCroppedDefaultDrawable, new CropCircleTransformation(), mProfilePhotoIV);

		mProfilePhotoUploadButton.setImageResource(R.drawable.button_edit_photo);
		mProfilePhotoUploadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mProfilePhotoListener.requestUpdatePhoto();
			}
		});
		BitmapDrawableUtility.styleImageView(mProfilePhotoUploadButton, styleSheet.getBarTintColor());
	}

	/**
	 * An empty value is loaded with the default attendee placeholder; any other value is parsed as
	 * a Uri and drawn with a circle crop.
	 */
	@Override
	public void setValue(String value) {
		if(TextUtils.isEmpty(value)){

			Drawable placeholderDrawable = mAttendeeViewHelper.getAttendeePlaceholderImage(mProfilePhotoIV.getContext(), mAttendee.getDBContext(), "image_attendee_default.png");
			qpicQMContext.with(mProfilePhotoIV.getContext()).load(value)
					.placeholder(placeholderDrawable).into(mProfilePhotoIV);

		}else{
			Uri uri = Uri.parse(value);
			qpicQMContext.with(mProfilePhotoIV.getContext()).load(uri)
					.transform(new CropCircleTransformation()).into(mProfilePhotoIV);
		}
	}

	/**
	 * After the parent enables or disables every leaf view, the remove button is always hidden,
	 * and the upload button is shown only while editing is enabled.
	 */
	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);

		TextUtility.setViewVisibility(mProfilePhotoRemove, View.GONE);
		if(isEnabled){
			TextUtility.setViewVisibility(mProfilePhotoUploadButton, View.VISIBLE);
		}else{
			TextUtility.setViewVisibility(mProfilePhotoUploadButton, View.GONE);

		}
	}

	@Override
	public boolean isValueSelfManaged() {
		return true;
	}

	@Override
	public void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileData) {
		//do nothing
	}

	private String getImageSrcValue(){
		return (TextUtils.isEmpty(imageValue) ? mAttendee.getAttendeeThumbnailUrl():imageValue);
	}
}
