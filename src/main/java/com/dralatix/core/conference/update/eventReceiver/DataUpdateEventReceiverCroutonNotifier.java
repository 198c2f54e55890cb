/*
 * Turns data-update events from the bus into on-screen feedback on the given Activity.
 * Check-start, not-found and complete events show Crouton banners, a failure event shows an alert
 * dialog, and progress events drive a notification through the injected Notifier. A parse-failure
 * event shows a toast. Every handler except the parse-failure one drops events whose qmContext
 * differs from the database context given to the base constructor. Text comes from the Localer
 * when one is set, with the Android string resource as fallback. All UI work is posted through
 * runOnUiThread, so views are touched on the UI thread whichever thread delivered the event.
 */
package com.dralatix.core.conference.update.eventReceiver;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.conference.update.events.OnDataUpdateCheckStatusStartEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateCompleteEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateFailedEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateNotFoundEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateParseFailedEvent;
import com.dralatix.core.conference.update.events.OnDataUpdateProgressUpdateEvent;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.data.QMDBContext;
import com.dralatix.core.tools.notification.Notifier;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.ActivityUtility;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import javax.inject.Inject;

public class DataUpdateEventReceiverCroutonNotifier extends DataUpdateEventBusReceiverBase {

	/**
	 * The progress, failure, not-found and complete handlers all pass this same ID. Repeated
	 * progress events therefore update one notification, and a final event dismisses that same
	 * notification.
	 */
	static final int NOTIFICATION_PROGRESS_ID = 501;
	private Activity mActivity;
	private FragmentManager mFragmentManager;
	private Localer mLocaler;
    /**
     * Remembers the last failure dialog so a burst of failure events does not stack dialogs; it is
     * only read and written on the UI thread.
     */
    DialogFragment mDialogShowing;
	
	/**
	 * Filled by injector.inject in the constructor; it is null before that call returns.
	 */
	@Inject
    Notifier mNotifier;

	public DataUpdateEventReceiverCroutonNotifier(Injector injector, Activity activity, FragmentManager fragmentManager, QMDBContext dbContext, Localer localer) {
		super(dbContext);
    	mActivity = activity;
    	mLocaler = localer;
    	mFragmentManager = fragmentManager;
		// Runs after the other fields are assigned, so the instance is complete before injection
		// and before any event can use mNotifier.
		injector.inject(this);
	}

    @SuppressWarnings("unused")
    @Override
    @Subscribe
	public void onDataUpdateCheckStatusEvent(OnDataUpdateCheckStatusStartEvent event){
		// Other conference databases post the same event types on the shared bus, and this check
		// keeps one receiver from reacting to another database's update.
		if(!getDBContext().equals(event.qmContext)) {
			return;
		} 
		
		final String message;
		// mLocaler may be null. The resource string is read either way, either as the Localer's
		// fallback or as the message itself.
		if (mLocaler != null) {
			message = mLocaler.getString(L.ALERT_CHECKING_FOR_UPDATES, mActivity.getString(R.string.ALERT_CHECKING_FOR_UPDATES));
		} else {
		    message = mActivity.getString(R.string.ALERT_CHECKING_FOR_UPDATES);
		}
		
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Crouton.makeText(mActivity, message, Style.INFO).show();
            }
        });
	}

    @SuppressWarnings("unused")
    @Override
    @Subscribe
    public void onDataUpdateFailedEvent(OnDataUpdateFailedEvent event){
    	if(!getDBContext().equals(event.qmContext)) {
			return;
		}
    	
    	final String message;
    	final String buttontext;
    	if(mLocaler != null) {
    		message = mLocaler.getString(L.ALERT_DATA_UPDATE_ERROR, mActivity.getString(R.string.ALERT_DATA_UPDATE_ERROR));
    	    buttontext = mLocaler.getString(L.BUTTON_OK, mActivity.getString(R.string.BUTTON_OK));
    	} else {
    	    message = mActivity.getString(R.string.ALERT_DATA_UPDATE_ERROR);
    	    buttontext = mActivity.getString(R.string.BUTTON_OK);
    	}
    	
    	// The progress notification is dismissed before the dialog is considered, so it disappears
    	// even when a second dialog is suppressed.
    	mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNotifier.dismissNotification(mActivity, getDBContext(), NOTIFICATION_PROGRESS_ID);
                
                // only one error dialog at a time
                if (mDialogShowing == null || (mDialogShowing != null && !mDialogShowing.isAdded())) {
                    mDialogShowing = QMAlertDialogFragment.newInstance(5, null, null, 
                            message, buttontext, null);
                    mDialogShowing.show(mFragmentManager, QMAlertDialogFragment.TAG);
                }
            }
        });
	}

    @SuppressWarnings("unused")
    @Override
    @Subscribe
    public void onDataUpdateNotFoundEvent(OnDataUpdateNotFoundEvent event){
    	if(!getDBContext().equals(event.qmContext)) {
			return;
		}
    	
    	final String message;
    	if (mLocaler != null) {
    		message = mLocaler.getString(L.LABEL_NOTIFICATION_NO_UPDATE_FOUND, mActivity.getString(R.string.LABEL_NOTIFICATION_NO_UPDATE_FOUND));
    	} else {
    	    message = mActivity.getString(R.string.LABEL_NOTIFICATION_NO_UPDATE_FOUND);
    	}
    	
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNotifier.dismissNotification(mActivity, getDBContext(), NOTIFICATION_PROGRESS_ID);

                // Clearing the queued croutons first, such as the "checking for updates" banner,
                // lets the result banner appear at once instead of waiting its turn.
                Crouton.clearCroutonsForActivity(mActivity);
                Crouton.makeText(mActivity, message, Style.INFO).show();
            }
        });       
	}

    @SuppressWarnings("unused")
    @Override
    @Subscribe
    public void onDataUpdateCompleteEvent(OnDataUpdateCompleteEvent event){
    	if(!getDBContext().equals(event.qmContext)) {
			return;
		}
    	
        final String message;
        if (mLocaler != null) {
            message = mLocaler.getString(L.LABEL_NOTIFICATION_DOWNLOAD_COMPLETE, 
                                         mActivity.getString(R.string.LABEL_NOTIFICATION_DOWNLOAD_COMPLETE));
        } else {
            message = mActivity.getString(R.string.LABEL_NOTIFICATION_DOWNLOAD_COMPLETE);
        }
        
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNotifier.dismissNotification(mActivity, getDBContext(), NOTIFICATION_PROGRESS_ID);
                
                Crouton.clearCroutonsForActivity(mActivity);
                Crouton.makeText(mActivity, message, Style.INFO).show();
            }
        });
	}

    @SuppressWarnings("unused")
    @Override
    @Subscribe
    public void onDataUpdateProgressEvent(final OnDataUpdateProgressUpdateEvent event){
    	if(!getDBContext().equals(event.qmContext)) {
			return;
		}
    	
    	mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fallback is resolved on every progress event. The localized text and
                // event.progress go to the Notifier under the shared ID.
                String fallback = mActivity.getString(R.string.ALERT_DATABASE_UPDATE_MESSAGE);
                mNotifier.updateProgress(mActivity, getDBContext(), NOTIFICATION_PROGRESS_ID, 
                                         mLocaler != null
                                                 ? mLocaler.getString(L.ALERT_DATABASE_UPDATE_MESSAGE, fallback)
                                                 : fallback,
                                         event.progress);
            }
        });
	}

    @SuppressWarnings("unused")
    @Override
    @Subscribe
    public void onDataUpdateParseFailedEvent(OnDataUpdateParseFailedEvent event){
    	// Unlike the other handlers, this one applies no database-context filter. It only needs a
    	// non-null context and a message that TextUtils.isEmpty rejects neither as null nor as "".
    	QMContext qmContext = event.qmContext;
    	final String message = event.message;
    	if(qmContext != null && !TextUtils.isEmpty(message)) {
    		mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityUtility.showSmartToastMessage(mActivity, message);
                }
            });
    	}
	}
	
}
