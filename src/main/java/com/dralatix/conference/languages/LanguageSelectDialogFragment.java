/*
 * Shows a language picker dialog and applies the chosen locale to the current event. The host
 * activity must implement OnLanguageSelectedListener; onAttach casts it, and it receives the
 * loaded list, the selection and the dismissal. setCurrentEvent has to run before
 * showCachedLocales, which reads the event's locales into mLocales; each onResume rebuilds the
 * spinner from that list. Picking an item enables the confirm button. Confirming, or calling
 * selectLocale directly, sets the locale on the event's QMLocaleManager only when the device is
 * online, then notifies the listener and closes the dialog.
 */
package com.dralatix.conference.languages;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.dralatix.conference.languages.data.QMLocale;
import com.dralatix.conference13.R;
import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.configuration.QMLocaleManager;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.snap.SnapLocaleManager;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;
import java.util.List;

public class LanguageSelectDialogFragment extends QMDialogFragment implements
		DialogInterface.OnDismissListener {

	public static final String FRAGMENT_IDENTIFIER = "language";
	private QMSnapEvent mCurrentEvent;
	private OnLanguageSelectedListener mOnSelected;
	private Spinner mLanguageDropDown;
	private ArrayList<QMLocale> mLocales;
	private QMLocale selectedLocale;
	private Button mConfirmButton;

	public static LanguageSelectDialogFragment getInstance() {

		LanguageSelectDialogFragment frag = new LanguageSelectDialogFragment();
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity that does not implement the listener fails here with a
			// ClassCastException that names the activity.
			mOnSelected = (OnLanguageSelectedListener) activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnLocaleSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mView keeps the inflated layout, and initUI looks up the spinner and the button in it.
		mView = inflater.inflate(R.layout.language_select_view, container,
				false);
		return mView;
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initUI() {
		super.initUI();
		mLanguageDropDown = (Spinner) mView
				.findViewById(R.id.selectLanguageDropDown);

		mConfirmButton = (Button) mView.findViewById(R.id.selectLanguageOk);
		// The button stays disabled until the spinner reports a selection, so selectedLocale is
		// set before any click can use it.
		mConfirmButton.setEnabled(false);
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no event, or an event that has no app id, an empty app id is passed to
				// getQMLocaleManager.
				String currentAppId = "";
				// check if event is not null before retrieving AppId
				if (mCurrentEvent != null) {
					if (mCurrentEvent.getAppId() != null) {
						currentAppId = mCurrentEvent.getAppId();
					}
				}
				startDownload(mQMFragmentManager.getMultiEventManager(),
						selectedLocale, currentAppId);
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the spinner from mLocales on every resume. mLocales is only filled by
		// showCachedLocales; if that has not run before the dialog resumes, the spinner is empty.
		updateDropDownMenu(mLocales != null ? mLocales : new ArrayList<QMLocale>());
	}

	public void setCurrentEvent(QMSnapEvent mEvent) {
		this.mCurrentEvent = mEvent;
	}

	/**
	 * Makes the same cast as onAttach, for callers that wire up the listener outside attachment.
	 */
	public void setOnSelected(Activity activity) {
		try {
			mOnSelected = (OnLanguageSelectedListener) activity;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnLocaleSelectedListener");
		}
	}

	public void selectLocale(QMMultiEventManager multiEventManager,
			String locale, String appId) {
		// Wraps the bare locale code in a QMLocale with an empty name, skipping the spinner; the
		// online check in startDownload still applies.
		startDownload(multiEventManager, new QMLocale("", locale), appId);
	}

	public void showCachedLocales() {
		if (mCurrentEvent != null) {
			mLocales = SnapLocaleManager.getInstance().getAvailableLanguages(
					mCurrentEvent.getLocales(), mCurrentEvent.getLanguages());
			mCurrentEvent.invalidate();
			notifyOnLocaleListLoaded(mLocales);
		}
	}

	// Fills the spinner with the names of the given locales
	private void updateDropDownMenu(final ArrayList<QMLocale> locales) {
		// Creating adapter for spinner
		final List<String> list = new ArrayList<String>();

		// Names are added in the same order as locales, so a spinner position is also an index
		// into locales.
		for (int i = 0; i < locales.size(); i++) {
			QMLocale mLocale = locales.get(i);
			list.add(mLocale.getName());

		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity().getApplicationContext(),
                R.layout.language_spinner_item, list);

		dataAdapter.setDropDownViewResource(R.layout.locale_items);
		mLanguageDropDown.setAdapter(dataAdapter);
		mLanguageDropDown
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Because of that matching order, position 2 in the spinner maps to
						// locales.get(2).
						selectedLocale = locales.get(position);
						mConfirmButton.setEnabled(true);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						mConfirmButton.setEnabled(false);
					}

				});
	}

	private void startDownload(QMMultiEventManager multiEventManager,
			QMLocale locale, String appId) {

		// When offline, nothing happens: the locale is not stored, the listener is not called and
		// the dialog stays open.
		if (ActivityUtility.isOnlineForAction(mContext)) {
			QMLocaleManager localeManager = multiEventManager
					.getQMLocaleManager(appId);
			localeManager.setSelectedLocale(locale.getLocale());
			notifyLocaleSelected(locale);

		}
	}

	private void notifyLocaleSelected(QMLocale locale) {
		if (mOnSelected != null) {
			mOnSelected.OnLanguageSelected(locale);
		}

		// getDialog returns null when the fragment is not shown as a dialog, so the dismiss is
		// skipped in that case.
		if (getDialog() != null) {
			getDialog().dismiss();
		}
	}

	private void notifyOnLocaleListLoaded(ArrayList<QMLocale> locales) {
		if (mOnSelected != null) {
			mOnSelected.OnLanguageListLoaded(locales);
		}
	}

	public interface OnLanguageSelectedListener {

		public void OnLanguageSelected(QMLocale locale);

		public void OnLanguageListLoaded(ArrayList<QMLocale> locales);

		public void OnLanguageDialogDismissed();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// This fires on every dismissal, including the one that follows a successful selection, so
		// the listener gets OnLanguageSelected first and then OnLanguageDialogDismissed.
		if (mOnSelected != null) {
			mOnSelected.OnLanguageDialogDismissed();
		}
	}

}
