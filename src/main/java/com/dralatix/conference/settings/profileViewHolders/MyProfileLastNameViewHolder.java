/*
 * Edits the attendee's last name as a required text field. It fills the field from the shared
 * attendee model and saves the edited value to the model and to the profile data map under
 * "lastName".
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

public class MyProfileLastNameViewHolder extends MyProfileEditTextViewHolder {

	public MyProfileLastNameViewHolder(Context context, Fragment frag, QMAttendee attendee,
	                                   String title, String optionKey, QMStyleSheet styleSheet, QPicQMContext qpicQMContext) {
		super(context, frag, attendee, title, optionKey, styleSheet, qpicQMContext);
	}

	@Override
	protected void setEditTextDefaultValue() {
		getEditText().setText(mAttendee.getLastName());
	}

	/**
	 * Looks at the saved model value rather than the field's current text.
	 */
	@Override
	public boolean containsData() {
		return !TextUtils.isEmpty(mAttendee.getLastName());
	}

	@Override
	public boolean isGeneratedView() {
		return true;
	}

	@Override
	public View inflateView(View attendeeHeadingView, LayoutInflater inflater) {
		return inflater.inflate(R.layout.standard_detail_edit_text_with_divider, null, false);
	}

	/**
	 * An empty value yields the error message; a non-empty one is passed to the parent's
	 * validation, where null means no problem.
	 */
	@Override
	public String isValueValid() {
		if(TextUtils.isEmpty(getValue())){
			return "Last name must be filled in.";
		}
		return super.isValueValid();
	}

	/**
	 * Writes the model first and then the map, both from getValue().
	 */
	@Override
	public void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileData) {
		mAttendee.setLastName(getValue());
		myProfileData.put("lastName", getValue());
	}
}
