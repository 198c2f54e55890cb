/*
 * Prompts for the password of a locked event and, once the server accepts it, asks the hosting
 * SnapMainFragmentActivity to download the event with that password. The unlock click checks
 * connectivity and a non-blank entry, sends the app id and password to the container component's
 * verifyEventPassword, and shows an indeterminate progress dialog kept in the dialog field. The
 * callback from getVerifyPasswordCallback reports a failure as a toast, or on success closes both
 * dialogs and starts the download. mEvent is loaded from the argument id in initData and
 * invalidated in onDestroy.
 */
package com.dralatix.snap.dialogfragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.application.QMApplication;
import com.dralatix.conference13.R;
import com.dralatix.core.conference.container.QMContainerComponent;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.snap.SnapMainFragmentActivity;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class SnapLockedDialogFragment extends QMDialogFragment {

	private Button mCancelButton;
	private Button mUnlockButton;
	private TextView mPasswordHintTextView;
	private EditText mPasswordEditText;
	private QMContainerComponent mQPContainerComponent;
	private SnapEventDAO mSnapEventDAO;
	private QMSnapEvent mEvent;
	/**
	 * This progress indicator is shared: the unlock click creates and shows it, and the callback
	 * dismisses it.
	 */
	private ProgressDialog dialog;
	
	public static SnapLockedDialogFragment newInstance(String appId) {

		SnapLockedDialogFragment f = new SnapLockedDialogFragment();

		Bundle args = new Bundle();
		args.putString("activeRecordObjectID", appId);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.snap_lock_dialog_fragment, container,
				false);
		return mView;
	}

	@Override
	protected void initData() {
		super.initData();
		mQPContainerComponent = (QMContainerComponent) qpComponent;
		mSnapEventDAO = mQPContainerComponent.getSnapEventDAO();
		final String objId = getArguments().getString("activeRecordObjectID");
		mEvent = mSnapEventDAO.init(objId);
	}

	@Override
	protected void initUI() {

		super.initUI();

		setDefaultBackground(mView);

		setTitle(mView, L.getString(L.SNAP_PWD_REQUIRED, getActivity().getString(R.string.SNAP_PWD_REQUIRED)));
		mCancelButton = (Button) mView.findViewById(R.id.cancelButton);

		mUnlockButton = (Button) mView.findViewById(R.id.unlockButton);
    	mUnlockButton.setText(L.getString(L.BUTTON_ADD_EVENT, mContext.getString(R.string.BUTTON_ADD_EVENT)));
		mCancelButton.setText(L.getString(L.BUTTON_CANCEL, mContext.getString(R.string.BUTTON_CANCEL)));

		mPasswordEditText = (EditText) mView
				.findViewById(R.id.passwordEditText);
		mPasswordEditText.setHint(L.getString(L.LABEL_PASSWORD, mContext.getString(R.string.LABEL_PASSWORD)));
		mPasswordHintTextView = (TextView) mView
				.findViewById(R.id.descriptionTextView);
		mPasswordHintTextView.setText(L.getString(L.ALERT_PSW_MISSING_MESSAGE, mContext.getString(R.string.ALERT_PSW_MISSING_MESSAGE)));
		// Only below API level 11 is the password text forced to black; newer levels keep the
		// layout's color.
		if (Build.VERSION.SDK_INT < 11) {
			mPasswordEditText.setTextColor(Color.BLACK);
		}

		mPasswordHintTextView = (TextView) mView
				.findViewById(R.id.descriptionTextView);

		mCancelButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				dismiss();

			}

		});
		mUnlockButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When isOnlineForAction returns false the click does nothing further here and the
				// prompt stays open.
				if (ActivityUtility.isOnlineForAction(mContext)) {
					String pwd = mPasswordEditText.getText().toString();
					// Blankness is judged on the trimmed text but the untrimmed text is sent: "
					// " gets the toast, while " abc " is verified as " abc ".
					if (pwd != null && !TextUtils.isEmpty(pwd.trim())) {
						mQPContainerComponent
								.verifyEventPassword(
										getVerifyPasswordCallback(),
										mEvent.getAppId(), pwd);
						// Both callback paths dismiss this progress dialog while the prompt is attached.
						dialog = new ProgressDialog(getActivity());
						dialog.setMessage(L.getString(
								L.SNAP_UNLOCKING_EVENT_MSG,
								mContext.getString(R.string.SNAP_UNLOCKING_EVENT_MSG)));
						dialog.setIndeterminate(true);
						dialog.show();
					} else {
						TextUtility.showToast(getActivity(), "Enter password");
					}
				}
			}

		});
		
		// Opens the soft keyboard on the password field as soon as the prompt is built.
		TextUtility.showKeyboardFrom(getDialog().getWindow(),mPasswordEditText);

	}

	/**
	 * All UI work in this callback is posted with runOnUiThread, and skipped when the prompt is
	 * no longer attached.
	 */
	private QMCallback<Boolean> getVerifyPasswordCallback() {
		return new QMCallback<Boolean>() {
			@Override
			public void done(Boolean t, final Exception e) {
				if (e != null) {
					// The failure is logged before the UI work is posted, so it is recorded even
					// when the prompt has already closed.
					QL.with(qmQuickEvent.getQMContext(),this).d("WebServiceFailed " + e.getMessage());
					
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The prompt may have been closed while the check ran; it is gone then.
							if (!isAdded()) {
								return;
							}
							// The error kind is read from the message text. A message such as
							// "HTTP 404 Not Found" gives the event-not-available toast, while any
							// other message, or none, is reported as an invalid password.
							if (e.getMessage() != null
									&& e.getMessage().contains("404")) {
								ActivityUtility.showShortToastMessage(
										mContext,
										L.getString(
												L.ALERT_EVENT_NOT_AVAILABLE,
												getString(R.string.ALERT_EVENT_NOT_AVAILABLE)));
							} else {
								ActivityUtility.showShortToastMessage(
										QMApplication.context,
										L.getString(
														L.ALERT_PSW_INVALID_TITLE,
														getString(R.string.ALERT_PSW_INVALID_TITLE)));
													
							}
							dialog.dismiss();
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Nothing is downloaded once the prompt was closed while the check ran.
							if (!isAdded()) {
								return;
							}
							// On success the prompt and the progress dialog close first. The
							// password is then read again from the field and passed with the app
							// id to start the download.
							dismiss();
							dialog.dismiss();
							((SnapMainFragmentActivity) getActivity()).downloadSnapEvent(mEvent.getAppId(), mPasswordEditText.getText().toString());
						}
					});
				}
			}
		};
	}
	
	

	@Override
	public void onDestroy() {
		// Releases the record loaded in initData before the base class tears down.
		if (mEvent != null)
			mEvent.invalidate();
		super.onDestroy();
	}

	@Override
	public String getComponentAnalyticsName() {
		return "SnapApp";
	}

	@Override
	public String getAnalyticsViewKey() {
		return "details:quaternary";
	}

	@Override
	public String[] getAnalyticsParams() {
		// This reloads the record from the stored id and invalidates it at once, so the params do
		// not depend on mEvent still being open.
		String objId = getArguments().getString("activeRecordObjectID");

		QMSnapEvent qEvent = mSnapEventDAO.init(objId);

		final String[] params = new String[] { qEvent.getAppId() };
		qEvent.invalidate();

		return params;
	}
}
