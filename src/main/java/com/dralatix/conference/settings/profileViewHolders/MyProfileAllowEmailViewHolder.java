/*
 * Privacy toggle row for whether the attendee's email may be shown. setDefaultValue sets the
 * switch from the attendee's allow-email flag, and inflateView takes the row from the generated
 * layout rather than inflating one. On save, the toggle's string value is parsed into a boolean
 * for the attendee and also stored raw under "allowEmail".
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.Map;

public class MyProfileAllowEmailViewHolder extends MyProfileToggleViewHolder {

	public MyProfileAllowEmailViewHolder(Context context, Fragment fragment,
			QMAttendee attendee, String title, String optionKey,
			QMStyleSheet styleSheet, QPicQMContext qpicQMContext) {
		super(context, fragment, attendee, title, optionKey, styleSheet,
				qpicQMContext);
	}

	@Override
	protected void setDefaultValue() {
		getToggleView().setChecked(mAttendee.getAllowEmail());
	}
	
	@Override
	public View inflateView(View generatedView, LayoutInflater inflator) {
		// The inflator is unused: the row already exists inside generatedView and is only looked
		// up by id.
		return generatedView.findViewById(R.id.myProfileDisplayEmailRow);

    }
	
	@Override
	public boolean isPrivacyView(){
		return true;
	}

	@Override
	public void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileInfo) {
		// The same getValue string feeds both the attendee flag and the map entry, so the local
		// model and the payload sent to the server stay consistent.
		boolean showEmail = TextUtility.parseString(getValue());
		mAttendee.setAllowEmail(showEmail);
		myProfileInfo.put("allowEmail", getValue());
	}

}
