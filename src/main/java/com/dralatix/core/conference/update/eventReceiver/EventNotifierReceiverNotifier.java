/*
 * Shows toasts for gamification results posted on QMEventBus while this receiver is registered.
 * registerToListenForEvents and unregisterToListenForEvents must bracket the Activity's active
 * period; otherwise events keep reaching a stale Activity. Each handler hops to the Activity's UI
 * thread but shows the toast through the application context. The text goes through L.getString
 * with itself as the fallback, so a string with no translation is shown unchanged.
 */
package com.dralatix.core.conference.update.eventReceiver;

import android.app.Activity;
import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.conference.gamification.event.QMGameActivityCallbackFailEvent;
import com.dralatix.conference.gamification.event.QMGamificationToastEvent;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.quickstart.configuration.event.QMCacheWebServiceSentEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

public class EventNotifierReceiverNotifier extends QMEventBusReceiverBase {
	
	private Activity mActivity;

	public EventNotifierReceiverNotifier(Activity activity) {
		this.mActivity = activity;
	}

    @SuppressWarnings("unused")
    @Subscribe
	public void onGameResponseComplete(final QMGamificationToastEvent event) {
    	mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String message = event.getMessage();
				String localeString = L.getString(message, message);
				ActivityUtility.showSmartToastMessage(QMApplication.context, localeString);				
			}
    		
    	});
    }

    @SuppressWarnings("unused")
    @Subscribe
	public void onGameCacheSubmitComplete(final QMCacheWebServiceSentEvent event) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (TextUtils.equals(event.getMethod(), "gameSubmit")) {
					JSONObject response = event.getResponse();
					try {
						Boolean display = response.getBoolean("display");
						if (display) {
							// The header and text are joined with a space. For example, header
							// "Well done" and text "10 points" give "Well done 10 points". An
							// empty header gives " 10 points" with a leading space.
							String message = "";
							String text = response.getString("text");
							String header = response.getString("headerNote");
							if (!TextUtility.isEmpty(header)) {
								message += header;
							}
							if (!TextUtility.isEmpty(text)) {
								message += " " + text;
							}
							String localeString = L.getString(message, message);
							ActivityUtility.showSmartToastMessage(QMApplication.context, localeString);		
						}
					} catch (JSONException e) {
					}
				}
			}
		});
	}

    /**
     * Overloads the toast handler above; Otto dispatches by parameter type, so failure callbacks
     * arrive here.
     */
    @SuppressWarnings("unused")
    @Subscribe
	public void onGameResponseComplete(final QMGameActivityCallbackFailEvent event) {
    	mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String message = event.getMessage();
				String localeString = L.getString(message, message);
				ActivityUtility.showSmartToastMessage(QMApplication.context, localeString);		
			}
    		
    	});
	}
	
	@Override
	public void registerToListenForEvents() {
		QMEventBus.getInstance().register(this);
		
	}

	@Override
	public void unregisterToListenForEvents() {
		QMEventBus.getInstance().unregister(this);
		
	}
}
