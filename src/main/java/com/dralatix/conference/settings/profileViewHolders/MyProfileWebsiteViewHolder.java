/*
 * Edits the attendee's website as an optional text field with a URL keyboard. It reads the current
 * value from the attendee model and saves the edited text to the model and to the profile data map
 * under "website".
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.Map;

public class MyProfileWebsiteViewHolder extends MyProfileEditTextViewHolder {

	public MyProfileWebsiteViewHolder(Context context, Fragment frag, QMAttendee attendee,
	                                  String title, String optionKey, QMStyleSheet styleSheet, QPicQMContext qpicQMContext) {
		super(context, frag, attendee, title, optionKey, styleSheet, qpicQMContext);
	}

	@Override
	protected void setEditTextDefaultValue() {
		getEditText().setText(mAttendee.getWebsite());
	}

	@Override
	public View inflateView(View homeHeaderView, LayoutInflater inflator) {
		return inflator.inflate(R.layout.standard_detail_edit_text_with_divider, null, false);
	}

	/**
	 * The URI variation only takes effect when combined with the text class, hence the bitwise OR
	 * of both flags. It is applied again on each bind, after the parent's binding.
	 */
	@Override
	public void bindContents() {
		super.bindContents();
		getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
	}

	@Override
	public boolean isGeneratedView() {
		return true;
	}

	@Override
	public void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileData) {
		mAttendee.setWebsite(getValue());
		myProfileData.put("website", getValue());
	}

}
