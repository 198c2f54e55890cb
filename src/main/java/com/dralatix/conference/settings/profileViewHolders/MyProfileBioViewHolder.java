/*
 * Multi-line bio field that is not edited inline. bindContents makes the EditText non-focusable
 * and multi-line. A click opens an edit-text dialog preloaded with the current text and the row
 * title, limited to 2000 characters and targeted at the hosting fragment with request code 1. The
 * edited text comes back through setValue, which only updates the EditText; the attendee and the
 * "bio" map entry change only on save.
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmactivity.QMEditTextDialogFragment;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.Map;

public class MyProfileBioViewHolder extends MyProfileEditTextViewHolder {

	public MyProfileBioViewHolder(Context context, Fragment fragment,
			QMAttendee attendee, String title, String optionKey,
			QMStyleSheet styleSheet, QPicQMContext qpicQMContext) {
		super(context, fragment, attendee, title, optionKey, styleSheet,
				qpicQMContext);
	}

	@Override
	protected void setEditTextDefaultValue() {
		getEditText().setText(mAttendee.getBio());
	}
	
	@Override
	public boolean containsData(){
	   // Checks the attendee's stored bio, not the EditText, so unsaved edits do not affect the
	   // result.
	   return !TextUtils.isEmpty(mAttendee.getBio());
    }
	
	@Override
	public View inflateView(View generatedView, LayoutInflater inflator) {
		// A fresh row is inflated with no parent and is not attached; the caller places it.
		return inflator.inflate(R.layout.standard_detail_edit_text_with_divider, null, false);
	}

	@Override
	public void bindContents() {
		// Runs after the parent's bind so these settings override the single-line mode the parent
		// sets.
		super.bindContents();
		EditText editText = getEditText();
		editText.setMinLines(1);
		// Non-focusable so a tap does not open the keyboard for inline editing and instead goes to
		// the click listener that opens the dialog.
		editText.setFocusable(false);
		editText.setSingleLine(false);
	}
	
	@Override
	protected void setupViewClickListeners() {
		getEditText().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAttendeeBioEditDialog();
			}
		});
	}
	
	private void showAttendeeBioEditDialog() {
		// The dialog starts from the text currently shown, which may already include an earlier
		// unsaved dialog result.
		String defaultBioText = getValue();
		String editTextTitle = getTitle();
		Bundle extras = new Bundle();
		extras.putString(QMBundleKeys.DIALOG_TITLE, editTextTitle);
		extras.putInt(QMBundleKeys.DIALOG_EDIT_CONTENT_FIELD_ID,
				66);
		extras.putString(QMBundleKeys.DIALOG_EDIT_CONTENT_TEXT,
				defaultBioText);
		// The dialog caps the bio at 2000 characters.
		extras.putInt(QMBundleKeys.DIALOG_EDIT_CONTENT_CHARACTER_LIMIT, 2000);
		QMEditTextDialogFragment dialog = QMEditTextDialogFragment
				.newInstance(extras);
		// Targeting mFragment with request code 1 lets the dialog deliver its result back to the
		// hosting fragment.
		dialog.setTargetFragment(mFragment, 1);
		dialog.show(mFragment.getFragmentManager(),
				QMEditTextDialogFragment.TAG);
	}
	
	@Override
	public void setValue(String value) {
		// Only the EditText changes; saveValueToAttendeeAndMyProfileDataMap must run later to copy
		// the text to the attendee and map.
		getEditText().setText(value);
	}

	@Override
	public boolean isGeneratedView(){
		return true;
	}
	
	@Override
	public void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileInfo) {
		mAttendee.setBio(getValue());
		myProfileInfo.put("bio", getValue());
	}

}
