/*
 * Base for profile rows shown as a label and an on/off toggle. Binding sets the label from the row
 * title, lets the subclass set the initial checked state, and applies the style sheet's text size,
 * colour and separator colour. Tapping anywhere on the row flips the toggle, and getValue reports
 * the state as "1" or "0".
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

public abstract class MyProfileToggleViewHolder extends MyProfileItemViewHolder {

	public MyProfileToggleViewHolder(Context context, Fragment frag, QMAttendee attendee,
			String title, String optionKey, QMStyleSheet styleSheet, QPicQMContext qpicQMContext) {
		super(context, frag, attendee, title, optionKey, styleSheet, qpicQMContext);
	}

	/**
	 * setDefaultValue runs after the label is set and before styling; subclasses set the toggle's
	 * checked state there.
	 */
	@Override
	public void bindContents() {
		super.bindContents();
		TextView textText = getLabelTV();
		textText.setText(getTitle());
		setDefaultValue();
		TextUtility.setTextStyle(textText,
				styleSheet.getCardSecondaryTextSize(),
				styleSheet.getSecondaryColor(), Typeface.NORMAL);
		View seperator = getSeparator();
		// Layouts without a separator skip the colouring.
		if (seperator != null) {
			TextUtility.setTextBackgroundColor(
					seperator,
					styleSheet.getSeparatorColor(seperator.getContext()));
		}

	}

	@Override
	protected void setupViewClickListeners() {
		getView().setOnClickListener(getPrivacyRowOnClickListener(getToggleView()));
	}

	protected ToggleButton getToggleView() {
		return (ToggleButton) getView().findViewById(R.id.viewToggleCheckBox);
	}

	protected TextView getLabelTV() {
		return (TextView) getView().findViewById(R.id.viewToggleTV);
	}

	protected abstract void setDefaultValue();

	/**
	 * For example, a checked toggle gives "1" and an unchecked one gives "0".
	 */
	@Override
	public String getValue() {
		return getToggleView().isChecked() ? "1" : "0";
	}

	protected View.OnClickListener getPrivacyRowOnClickListener(final ToggleButton toggle) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle.setChecked(!toggle.isChecked());

			}
		};
	}
}
