/*
 * Required email field. Its EditText uses the email-address input type and starts from the
 * attendee's email. isValueValid returns a localized "required" message when the text is empty and
 * an "incorrect format" message when it does not fully match the email pattern; both messages name
 * the field by its title. Otherwise it defers to the parent's check. On save, the text is written
 * to the attendee and under "email" in the profile map.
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
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.Map;

public class MyProfileEmailViewHolder extends MyProfileEditTextViewHolder {

	public MyProfileEmailViewHolder(Context context, Fragment fragment,
			QMAttendee attendee, String title, String optionKey,
			QMStyleSheet styleSheet, QPicQMContext qpicQMContext) {
		super(context, fragment, attendee, title, optionKey, styleSheet,
				qpicQMContext);
	}

	@Override
	protected void setEditTextDefaultValue() {
		getEditText().setText(mAttendee.getEmail());
	}

	@Override
	public boolean containsData(){
	   // Reflects the attendee's stored email, not the text currently typed.
	   return !TextUtils.isEmpty(mAttendee.getEmail());
    }
	
	@Override
	public View inflateView(View generatedView, LayoutInflater inflator) {
		return inflator.inflate(R.layout.standard_detail_edit_text_with_divider,
                                                null, false);
	}

	@Override
	public void bindContents() {
		super.bindContents();
		// Set after the parent's bind, so this input type replaces the plain single-line text
		// type.
		getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}

	@Override
	public boolean isGeneratedView(){
		return true;
	}

	@Override
	public String isValueValid() {
		// The empty check comes first, so a blank field gets the required message rather than the
		// format message.
		if(TextUtils.isEmpty(getValue()))
		   return L.getString(L.ALERT_REQUIRED_MESSAGE, mContext.getString(R.string.ALERT_REQUIRED_MESSAGE), getTitle());	
		else if(!getValue().matches(TextUtility.EMAIL_ADDRESS_PATTERN.toString()))
			return L.getString(L.ALERT_INCORRECT_FORMAT_MESSAGE, mContext.getString(R.string.ALERT_INCORRECT_FORMAT_MESSAGE), getTitle());
		// Reached only when the value is non-empty and matches the pattern; String.matches needs
		// the whole value to match, not just part of it.
		return super.isValueValid();
	}
	
	@Override
	public void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileInfo) {
		// Runs without checking validity itself, so callers should call isValueValid before
		// saving.
		mAttendee.setEmail(getValue());
		myProfileInfo.put("email", getValue());
	}

}
