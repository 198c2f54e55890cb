/*
 * Shared base for profile rows edited through an EditText. bindContents runs the parent binding,
 * then sets the title as hint and single-line mode, has the subclass fill the initial text, and
 * applies text and separator styling from the style sheet. The EditText is looked up once from
 * getView and cached; getValue reads its current text. setEnabled switches between full colour and
 * a 70% opacity shade, changing the typeface as well.
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public abstract class MyProfileEditTextViewHolder extends MyProfileItemViewHolder {

	/**
	 * Filled lazily by getEditText and never reset.
	 */
	protected EditText mEditText;

	public MyProfileEditTextViewHolder(Context context, Fragment fragment,
			QMAttendee attendee, String title, String optionKey,
			QMStyleSheet styleSheet, QPicQMContext qpicQMContext) {
		super(context, fragment, attendee, title, optionKey, styleSheet,
				qpicQMContext);
	}
	
	@Override
	public void bindContents() {
		super.bindContents();
		EditText editText = getEditText();
		editText.setHint(getTitle());
		editText.setSingleLine(true);
		// Subclass hook that loads the stored attendee value into the EditText.
		setEditTextDefaultValue();
		
		TextUtility.setTextStyle(editText, styleSheet.getCardSecondaryTextSize(),
				styleSheet.getSecondaryColor(),
				styleSheet.getSecondaryColor(), 0);
		
		TextUtility.setTextBackgroundColor(editText, 0);
		View separator = getSeparator();		
		// Some layouts have no separator, so its colour is set only when one is present.
		if(separator!=null){
			TextUtility.setTextBackgroundColor(separator, styleSheet.getSeparatorColor(separator.getContext()));
		}
	}
	
	protected EditText getEditText() {
		// Cached on first use, so the view returned by getView at that moment must already contain
		// R.id.viewEditText and remain the same view afterwards.
		if(mEditText==null){
			mEditText = (EditText)getView().findViewById(R.id.viewEditText);
		}
		return mEditText;
	}
	
	@Override
	public String getValue() {
		// Always reads the live EditText text, so it reflects unsaved typing and dialog results.
		return getEditText().getText().toString();
	}
	
	@Override
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		EditText editText = getEditText();
		if(enabled){
			TextUtility.setTextColor(editText, styleSheet.getSecondaryColor());
			TextUtility.setTextTypeFace(editText, 0);
		} else {
			// The disabled colour is the secondary colour at 70.0 percent opacity, so disabled
			// text still appears in the theme colour but faded.
			int disabledColour = BitmapDrawableUtility.calculateOpacityByPercentage(styleSheet.getSecondaryColor(), 70.0);
			TextUtility.setTextColor(editText, disabledColour);
			TextUtility.setTextTypeFace(editText, 2);
		}
	}
	
	protected abstract void setEditTextDefaultValue();

}
