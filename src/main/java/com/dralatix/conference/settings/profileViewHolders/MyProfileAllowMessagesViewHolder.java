/*
 * Privacy toggle row for whether the attendee accepts messages. The switch starts from the
 * attendee's allow-message flag, and the row is found in the generated layout rather than
 * inflated. On save, the toggle value is parsed into a boolean on the attendee and sent raw under
 * "allowMessage".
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

public class MyProfileAllowMessagesViewHolder extends MyProfileToggleViewHolder {

	public MyProfileAllowMessagesViewHolder(Context context, Fragment fragment,
			QMAttendee attendee, String title, String optionKey,
			QMStyleSheet styleSheet, QPicQMContext qpicQMContext) {
		super(context, fragment, attendee, title, optionKey, styleSheet,
				qpicQMContext);
	}

	@Override
	protected void setDefaultValue() {
		getToggleView().setChecked(mAttendee.getAllowMessage());
	}

	@Override
	public View inflateView(View generatedView, LayoutInflater inflator) {
		// Looks the existing row up in generatedView; nothing is inflated and the inflator goes
		// unused.
		return generatedView.findViewById(R.id.myProfileAllowMessageRow);
    }

	@Override
	public boolean isPrivacyView(){
		return true;
	}
	
	@Override
	public void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileInfo) {
		// The attendee gets the parsed boolean while the map keeps the unparsed string, both taken
		// from one getValue source.
		mAttendee.setAllowMessage(TextUtility.parseString(getValue()));
		myProfileInfo.put("allowMessage", getValue());
	}

}
