/*
 * Builds the snap-event dialogs and the callbacks that receive snap-event results, handing each
 * outcome to listeners supplied at construction. Both callback factories save the received events
 * before any listener is told of success, so listeners can read them from the local store. Any
 * save failure is reported through the same failure method as a fetch error. Every show method
 * goes through launchDialog, which needs a fragment manager obtained from the constructor's
 * context. When the context is not a QMActionBarFragmentActivity, that manager is null and all
 * dialogs are skipped with a debug log.
 */
package com.dralatix.snap;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.conference13.R;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.model.QMMySnapEvent;
import com.dralatix.core.data.model.QMSnapEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.snap.dialogfragment.SnapDeleteDialogFragment;
import com.dralatix.snap.dialogfragment.SnapEnterKeyDialogFragment;
import com.dralatix.snap.dialogfragment.SnapErrorDialogFragment;
import com.dralatix.snap.dialogfragment.SnapEventInfoDialogFragment;
import com.dralatix.snap.dialogfragment.SnapLockedDialogFragment;

import java.util.ArrayList;

public class SnapFactory {

	/**
	 * Fragment tags for each dialog kind; launchDialog uses the tag to find and replace an earlier
	 * dialog of the same kind.
	 */
	public static final String 		PIN_TAG = "pindialog";
	public static final String 		LOCK_TAG = "lockdialog";
	public static final String 		INFO_TAG = "infodialog";
	public static final String 		DELETE_TAG = "deletedialog";
	public static final String 		CANCEL_DOWNLOAD_TAG = "canceldialog";

	private FragmentManager mFragManager;
	private MySnapEventDAO mMySnapEventDAO;
	private Context mContext;

	private SnapFactoryGetSnapEventsCallback mGetSnapEventsCallback;
	private SnapFactoryGetSnapInfoCallback mGetSnapInfoCallback;
	private OnFragmentDialogClickListener mDialogClickCallback;

	/**
	 * Passed back to info listeners as the "category" string in the failure bundle.
	 */
	public enum SNAP_GET_INFO_TARGET {
		qrscan, synopsis
	}

	public SnapFactory(
			Context context,
			MySnapEventDAO mySnapEventDAO,
			SnapFactoryGetSnapEventsCallback SnapEventsCb,
			SnapFactoryGetSnapInfoCallback SnapInfoCb,
			OnFragmentDialogClickListener dialogCb){
		mContext = context;
		mGetSnapEventsCallback = SnapEventsCb;
		mGetSnapInfoCallback = SnapInfoCb;
		mDialogClickCallback = dialogCb;
		mMySnapEventDAO = mySnapEventDAO;
		// The fragment manager is taken only when the context is a QMActionBarFragmentActivity;
		// otherwise it stays null and launchDialog later returns without showing anything.
		try {
			QMActionBarFragmentActivity act = (QMActionBarFragmentActivity) context;
			mFragManager = act.getSupportFragmentManager();
		} catch (ClassCastException e){
			mFragManager = null;
			QL.with(mMySnapEventDAO.getQMContext(), this).d("Failed to get FragmentManager - Activity is not QMSherlockFragmentActivity.");
		}
	}

	public interface SnapFactoryGetSnapEventsCallback {
		public void getEventsDidFinishWithLists(ArrayList<QMSnapEvent> lists, Bundle bundle);
		public void getEventsDidFailWithMessage(String errMessage, Bundle bundle);
	}
	public interface SnapFactoryGetSnapInfoCallback {
		public void getInfoDidFinish(QMSnapEvent quickEvent, Bundle bundle);
		public void getInfoDidFailWithMessage(String errMessage, Bundle bundle);
	}
	public interface OnFragmentDialogClickListener {
		public void onDialogDismiss(String tag);
	}

	/**
	 * Result handler for a single event request; infoTarget.name() becomes the bundle's "category"
	 * entry. Nothing happens at all when no info callback was given.
	 */
	public QMCallback<QMSnapEvent> getSnapEventSynopsisCallback(final SNAP_GET_INFO_TARGET infoTarget){
		return new QMCallback<QMSnapEvent>(){
			@Override
			public void done(QMSnapEvent qmQuickEvent, Exception exception) {
				Bundle bundle = new Bundle();
				// The bundle only reaches the listener on failure paths; success passes a null
				// bundle.
				bundle.putString("category", infoTarget.name());

				if(null != mGetSnapInfoCallback) {
					// Failure messages differ by cause: the exception's message, null when no
					// event arrived, or a fixed text when saving fails.
					if(null != exception){
						mGetSnapInfoCallback.getInfoDidFailWithMessage(exception.getMessage(),bundle);
					} else if (null==qmQuickEvent) {
						mGetSnapInfoCallback.getInfoDidFailWithMessage(null,bundle);
					} else {
						boolean isSuccess = false;
						//Save new QM object
						try {
							qmQuickEvent.save();
							isSuccess = true;
						} catch (Exception e) {
							QL.with(mMySnapEventDAO.getQMContext(), this).e("Error while attempting to insert quick event into Snap DB.", e);
						}
						if(null != qmQuickEvent && isSuccess) {
							mGetSnapInfoCallback.getInfoDidFinish(qmQuickEvent,null);
						} else {
							mGetSnapInfoCallback.getInfoDidFailWithMessage("Failed to get event",bundle);
						}
					}
				}
			}
		};
	}

	/**
	 * Result handler for the event list: on success every event is saved, and the user's own copy
	 * is refreshed for events they already have, before listeners are told.
	 */
	public QMCallback<ArrayList<QMSnapEvent>> getGetSnapEventCallback() {
		return new QMCallback<ArrayList<QMSnapEvent>>(){
			@Override
			public void done(ArrayList<QMSnapEvent> qmQuickEvents, Exception exception) {
				if(null != exception){
					if(null != mGetSnapEventsCallback) {
						Bundle bundle = new Bundle();
						String message = exception.getMessage();
						// The flag is true only when the message contains "404", e.g. "HTTP 404"
						// gives true and a null message gives false; the fragment uses it to pick
						// its toast text.
						bundle.putBoolean("appDeletedFromQP", message != null && message.contains("404")); 
						mGetSnapEventsCallback.getEventsDidFailWithMessage(message, bundle);
					}
				} else if (null==qmQuickEvents) {
					if(null != mGetSnapEventsCallback) {
						mGetSnapEventsCallback.getEventsDidFailWithMessage(null, null);
					}
				} else {
					boolean isSuccess = false;
					//Save new QM object
					try {
						// One exception stops the loop, so events saved earlier in the list stay
						// saved while the listener is told the whole batch failed.
						for (QMSnapEvent qmQuickEvent : qmQuickEvents) {
							qmQuickEvent.save();
							// Looks up the user's own record by app id; only an existing record is
							// rebuilt from the freshly received event and saved.
							QMMySnapEvent myEvent = (QMMySnapEvent) mMySnapEventDAO.init(qmQuickEvent.getAppId());
							try {
								if (myEvent.exists()) {
									//Update local copy from the container event.
									QMMySnapEvent qpMySnapEvent = mMySnapEventDAO.init(qmQuickEvent);
									qpMySnapEvent.save();
								}
							} finally {
								myEvent.invalidate();
							}
						}
						isSuccess = true;
					} catch (Exception e) {
						QL.with(mMySnapEventDAO.getQMContext(), this).e("Error while attempting to insert quick events into Snap DB.", e);
					}

					if(null != mGetSnapEventsCallback) {
						if(isSuccess) {
							mGetSnapEventsCallback.getEventsDidFinishWithLists(qmQuickEvents, null);
						} else {
							mGetSnapEventsCallback.getEventsDidFailWithMessage(null, null);
						}
					}
				}
			}
		};
	}

	public void showEventInfo(final String appId) {
		DialogFragment newFragment = SnapEventInfoDialogFragment.newInstance(appId);
		launchDialog(newFragment, INFO_TAG);
	}

	public void showEventLockDialog(final String appId) {
		DialogFragment newFragment = SnapLockedDialogFragment.newInstance(appId);
		launchDialog(newFragment, LOCK_TAG);
	}

	public void showEnterPinDialog() {
		DialogFragment newFragment = SnapEnterKeyDialogFragment.newInstance();
		launchDialog(newFragment, PIN_TAG);
	}

	public void showErrorDialog(String title, String message) {

		SnapErrorDialogFragment newFragment = SnapErrorDialogFragment.newInstance(title, message);
		launchDialog(newFragment, "snapErrorDialogFrag");
	}

	public void showDeleteEventDialog(final String appId) {
		// The delete dialog gets the listener given to the constructor, which may be null.
		SnapDeleteDialogFragment newFragment = SnapDeleteDialogFragment.newInstance(appId, mDialogClickCallback);
		launchDialog(newFragment, DELETE_TAG);
	}
	
	public void showCancelDownloadDialog(SnapErrorDialogFragment.OnButtonClickListener callback) {
		// Title and message come from the localization table, falling back to the bundled string
		// resources.
		SnapErrorDialogFragment newFragment = SnapErrorDialogFragment.newInstance(L.getString(L.LABEL_PROGRESS, mContext.getString(R.string.LABEL_PROGRESS)), L.getString(L.LABEL_DOWNLOAD_IN_PROGRESS, mContext.getString(R.string.LABEL_DOWNLOAD_IN_PROGRESS)), callback, true);
		launchDialog(newFragment, CANCEL_DOWNLOAD_TAG);
	}

	/**
	 * Shows the given dialog fragment, first removing any fragment already shown under the same tag
	 * so that only a single instance exists.
	 * @param dialogFrag
	 * @param tag
	 */
	private void launchDialog(DialogFragment dialogFrag, String tag){
		// Without a fragment manager the dialog is dropped after a debug log; callers get no
		// error.
		if(null == mFragManager)  {
			QL.with(mMySnapEventDAO.getQMContext(), this).d("FragmentManager is null.  Is the activity a QMSherlockFragmentActivity");
			return;
		}
		FragmentTransaction ft = mFragManager.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

		// Removing the earlier fragment with this tag in the same transaction keeps one dialog per
		// tag on screen.
		Fragment prev = mFragManager.findFragmentByTag(tag);
		if (null != prev) {
			ft.remove(prev);
		}
		// Back pressed pops this transaction, dismissing the dialog.
		ft.addToBackStack(null);

		// show adds the dialog to the transaction and commits it.
		dialogFrag.show(ft, tag);
	}
}
