/*
 * Edits the attendee's own title, not the row title passed to the constructor, as an optional text
 * field. It loads the value from the attendee model and saves the edited text back to the model
 * and to the profile data map under "title".
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.Map;

public class MyProfileTitleViewHolder extends MyProfileEditTextViewHolder {

	public MyProfileTitleViewHolder(Context context, Fragment frag, QMAttendee attendee,
									String title, String optionKey, QMStyleSheet styleSheet, QPicQMContext qpicQMContext) {
		super(context, frag, attendee, title, optionKey, styleSheet, qpicQMContext);
	}

	/**
	 * Replaces a null or empty model title with "" before setting the field text.
	 */
	@Override
	protected void setEditTextDefaultValue() {
		String value = mAttendee.getTitle();
		if(TextUtils.isEmpty(value)){
			value = "";
		}
		getEditText().setText(value);
	}

	@Override
	public boolean containsData() {
		return !TextUtils.isEmpty(mAttendee.getTitle());
	}

	@Override
	public boolean isGeneratedView() {
		return true;
	}

	@Override
	public View inflateView(View attendeeHeading, LayoutInflater inflater) {
		return inflater.inflate(R.layout.standard_detail_edit_text_with_divider, null, false);
	}

	@Override
	public void bindContents() {
		super.bindContents();
	}

	/**
	 * Saves without an empty-value check, unlike the name rows.
	 */
	@Override
	public void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileData) {
		mAttendee.setTitle(getValue());
		myProfileData.put("title", getValue());
	}
}
