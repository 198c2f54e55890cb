/*
 * Base for one row of the editable profile screen: it keeps the fragment, attendee, style sheet
 * and image loader that subclasses use, and it builds the row through createView. Subclasses
 * supply the values, validation and saving. createView must run first, because getView, setEnabled
 * and getSeparator all read the view it stores.
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference13.R;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

import java.util.Map;

public abstract class MyProfileItemViewHolder {
	protected Fragment mFragment;
	private View mView;
	private String title;
	protected QMAttendee mAttendee;
	protected Context mContext;
	protected QMStyleSheet styleSheet;
	protected String optionKey;
	protected QPicQMContext qpicQMContext;

	public MyProfileItemViewHolder(Context context, Fragment frag, QMAttendee attendee, String title, String optionKey,
	                               QMStyleSheet styleSheet, QPicQMContext qpicQMContext) {
		this.mFragment = frag;
		this.title = title;
		this.optionKey = optionKey;
		this.mAttendee = attendee;
		this.styleSheet = styleSheet;
		this.qpicQMContext = qpicQMContext;
		this.mContext = context;
	}

	/**
	 * Stores the view before binding and listener setup, because both reach it through getView().
	 */
	public View createView(View fragmentHeader, LayoutInflater inflater) {
		mView = inflateView(fragmentHeader, inflater);

		bindContents();

		setupViewClickListeners();

		return getView();
	}

	public boolean containsData() {
		return true;
	}

	protected void setupViewClickListeners() {
		//do nothing
	}

	public void bindContents() {
		//do nothing
	}

	public void setValue(String value) {
		//do nothing
	}

	protected abstract View inflateView(View fragmentHeader, LayoutInflater inflater);

	public abstract String getValue();

	public View getView() {
		return mView;
	}

	public void setView(View mView) {
		this.mView = mView;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Rebinding reruns only bindContents; the listeners set up in createView stay in place.
	 */
	public void refresh() {
		bindContents();
	}

	public boolean isGeneratedView() {
		return false;
	}

	public abstract void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileData);

	public void setEnabled(boolean isEnabled) {
		setViewGroupEnabled(getView(), isEnabled);
	}

	/**
	 * Walks the view tree depth-first and enables or disables only leaf views; group containers
	 * keep their own state. Calling this before createView passes null here, and the call then
	 * fails at setEnabled.
	 */
	private void setViewGroupEnabled(View view, boolean isEnabled) {
		if (view instanceof ViewGroup) {
			ViewGroup fieldViewGroup = (ViewGroup) view;
			for (int i = 0; i < fieldViewGroup.getChildCount(); i++) {
				setViewGroupEnabled(fieldViewGroup.getChildAt(i), isEnabled);
			}
		} else {
			view.setEnabled(isEnabled);
		}
	}

	/* When the validator returns null it means that the item has no problems.
	 */
	public String isValueValid() {
		return null;
	}

	public boolean isValueSelfManaged() {
		return false;
	}

	protected View mSeparator;

	/**
	 * Caches the separator after the first successful lookup. When the layout has no separator,
	 * the result stays null and the lookup repeats on each call.
	 */
	protected View getSeparator() {
		if (mSeparator == null) {
			mSeparator = getView().findViewById(R.id.viewSeparator);
		}
		return mSeparator;
	}

	/**
	 * INVISIBLE hides the separator but keeps its space in the layout.
	 */
	public static void hideSeparator(View view) {
		TextUtility.setViewVisibility(view.findViewById(R.id.viewSeparator), View.INVISIBLE);
	}

	public boolean isPrivacyView() {
		return false;
	}

	public QMStyleSheet getStyleSheet() {
		return styleSheet;
	}
}
