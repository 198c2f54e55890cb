/*
 * Edits the attendee's phone number as an optional text field with a phone keyboard. It loads the
 * current number from the attendee model and saves the edited text to the model and to the profile
 * data map under "phone".
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.Map;

public class MyProfilePhoneViewHolder extends MyProfileEditTextViewHolder {

	public MyProfilePhoneViewHolder(Context context, Fragment frag,
			QMAttendee attendee, String title, String optionKey,
			QMStyleSheet styleSheet, QPicQMContext qpicQMContext) {
		super(context, frag, attendee, title, optionKey, styleSheet, qpicQMContext);
	}

	@Override
	protected void setEditTextDefaultValue() {
		getEditText().setText(mAttendee.getPhone());
	}

	@Override
	public boolean containsData() {
		return !TextUtils.isEmpty(mAttendee.getPhone());
	}

	@Override
	public View inflateView(View headerView, LayoutInflater inflater) {
		return inflater.inflate(R.layout.standard_detail_edit_text_with_divider, null, false);
	}

	/**
	 * Sets the phone input type after the parent's binding, so it is applied again on each bind
	 * and refresh.
	 */
	@Override
	public void bindContents() {
		super.bindContents();
		getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
	}

	@Override
	public boolean isGeneratedView() {
		return true;
	}

	/**
	 * Unlike the name rows, there is no empty-value check before this save.
	 */
	@Override
	public void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileData) {
		mAttendee.setPhone(getValue());
		myProfileData.put("phone", getValue());
	}
}
