/*
 * Single-line company field. It inherits all binding, styling and value reading from the edit-text
 * base, starts with the attendee's company, and reports data only when that company is non-empty.
 * On save, the typed text is written to the attendee and under "company" in the profile map.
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

public class MyProfileCompanyViewHolder extends MyProfileEditTextViewHolder {

	public MyProfileCompanyViewHolder(Context context, Fragment fragment,
			QMAttendee attendee, String title, String optionKey,
			QMStyleSheet styleSheet, QPicQMContext qpicQMContext) {
		super(context, fragment, attendee, title, optionKey, styleSheet,
				qpicQMContext);
	}

	@Override
	protected void setEditTextDefaultValue() {
		getEditText().setText(mAttendee.getCompany());
	}
	
	@Override
	public boolean containsData(){
	   // Uses the attendee's stored company, so the result ignores unsaved typing.
	   return !TextUtils.isEmpty(mAttendee.getCompany());
    }
	
	@Override
	public View inflateView(View generatedView, LayoutInflater inflator) {
		// Inflated with no parent and not attached, leaving placement to the caller.
		return inflator.inflate(R.layout.standard_detail_edit_text_with_divider,
                                                null, false);
	}

	@Override
	public void bindContents() {
		// Adds nothing to the base binding; the hint, single-line mode, initial text and styling
		// all come from the parent.
		super.bindContents();
	}

	@Override
	public boolean isGeneratedView(){
		return true;
	}

	@Override
	public void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileInfo) {
		// Writes the current EditText text, which may be empty, to both the attendee and the map.
		mAttendee.setCompany(getValue());
		myProfileInfo.put("company", getValue());
	}

}
