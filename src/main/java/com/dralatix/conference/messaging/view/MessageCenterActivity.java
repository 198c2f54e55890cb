package com.dralatix.conference.messaging.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.messaging.QMMessagingComponent;
import com.dralatix.conference.messaging.event.QMMessagingNumberUnreadMessagesDidChangeEvent;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;
import com.squareup.otto.Subscribe;

/**
 * Landing screen with inbox and sent entries, an unread count, and manual refresh.
 */
public class MessageCenterActivity extends QMActionBarFragmentActivity {
	
		private TextView inboxNumTV;
		private TextView sentTV;
		private TextView inboxTV;
		public TextView updateTimeStampTV;

		private ViewGroup inboxVG;
		private ViewGroup sentVG;

	    /**
	     * setupActivity finds the views that styleViews and bindContents use, so that order must
	     * hold. redirect runs last and may finish the activity.
	     */
	    @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.message_center);
			setupActivity();
			styleViews();
			bindContents();
			
			redirect();
		}
		
		@Override
		public void setupActivity(){
			super.setupActivity();
			inboxVG = (ViewGroup) findViewById(R.id.inbox);
			sentVG = (ViewGroup) findViewById(R.id.sent);
			inboxNumTV = (TextView) findViewById(R.id.inbox_num);
			sentTV = (TextView) findViewById(R.id.sent_text);
			inboxTV = (TextView) findViewById(R.id.inbox_text);
		}

		@Override
		protected void styleViews() {
			inboxNumTV.setTextColor(styleSheet.getSecondaryColor());
			inboxTV.setTextColor(styleSheet.getPrimaryColor());
			sentTV.setTextColor(styleSheet.getPrimaryColor());
		}

		@Override
		protected void bindContents() {
			inboxVG = (ViewGroup) findViewById(R.id.inbox);
			sentVG = (ViewGroup) findViewById(R.id.sent);
			inboxVG.setClickable(true);
			sentVG.setClickable(true);
			
			ImageView ivInbox = (ImageView)inboxVG.findViewById(R.id.inbox_image);		
			Drawable inbox = DrawableUtility.getDrawable(this, "icon_main_inbox", R.drawable.button_inbox_selector, getQMQuickEvent());
			// If no drawable is returned, the layout's own background stays.
			if(inbox != null){
				ivInbox.setBackgroundDrawable(inbox);
			}

			inboxVG.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("activity_title",
							L.getString(L.LABEL_INBOX,
							QMMessagingComponent.QMFolderType.QMInboxFolderType.name()));
					// The enum name is passed as the folder value. MessageBoxFragment's analytics
					// key depends on that exact name.
					bundle.putString("folder", QMMessagingComponent.QMFolderType.QMInboxFolderType.name());
					
					Intent intent = ((QMMessagingComponent) qmComponent).getMessageBoxIntent(MessageCenterActivity.this);
					intent.putExtras(bundle);
					
					// Set after putExtras, so it overrides any "component_id" already in the
					// bundle.
					intent.putExtra("component_id", qmComponent.getComponentId());

					startActivity(intent);
				}
			});
			
			ImageView ivSent = (ImageView)sentVG.findViewById(R.id.sent_image);			
			Drawable sent = DrawableUtility.getDrawable(this, "icon_main_sent", R.drawable.button_sent_selector, getQMQuickEvent());
			if(sent != null){
				ivSent.setBackgroundDrawable(sent);
			}
			

			sentVG.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("activity_title", 
							L.getString(L.LABEL_SENT,
							QMMessagingComponent.QMFolderType.QMSentFolderType.name()));
					bundle.putString("folder",	QMMessagingComponent.QMFolderType.QMSentFolderType.name());
					attachAppIdToBundle(bundle);

					Intent intent = ((QMMessagingComponent) qmComponent).getMessageBoxIntent(MessageCenterActivity.this);
					intent.putExtras(bundle);
					
					intent.putExtra("component_id", qmComponent.getComponentId());
					
					startActivity(intent);
				}
			});

			TextUtility.setLocalizedText(inboxTV, L.LABEL_INBOX);
			TextUtility.setLocalizedText(sentTV, L.LABEL_SENT);

			
		}

		private void redirect() {
			QMMessagingComponent messagingComponent = (QMMessagingComponent) qmComponent;
			QMMessagingComponent.QMMessagingType messagingType = messagingComponent.getMessagingType();

				// Any messaging type other than in-app opens its composer and closes this screen.
				if (!QMMessagingComponent.QMMessagingType.QMInAppMessagingType.equals(messagingType)) {
					startActivity(((QMMessagingComponent) qmComponent).getMessageComposeIntentForRecipient(MessageCenterActivity.this, null));
					finish();
			}
		}
		
	    @Override
		protected void onStart(){	
			super.onStart();
			// Refreshes on every start. The count is shown right away from the current text and
			// updated again when the refresh finishes.
			getNewMessages();		
			
			updateNumberOfMailsInInbox();
		}
	    
		protected void updateNumberOfMailsInInbox(){
			String message = ((QMMessagingComponent)qmComponent).getNotificationText();
			inboxNumTV.setText(message);
		}
	
		protected void checkingForNewMessages(){
			setLoadingProgressBarVisible(true);
		}
		
	    /**
	     * Posted to the UI thread because the refresh callback and bus events call it.
	     */
	    protected void finishedCheckingForNewMessages(){
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					updateNumberOfMailsInInbox();
					setLoadingProgressBarVisible(false);
				}
			});
		}	
	    
	    @Override
        protected void registerBusStops() {
            super.registerBusStops();
            // Registration and unregistration must stay paired. Otto throws when unregistering an
            // object that is not registered.
            QMEventBus.getInstance().register(this);
        }

        @Override
        protected void unregisterBusStops() {
            super.unregisterBusStops();
            QMEventBus.getInstance().unregister(this);
        }
        
        @Subscribe
        public void onUnreadMessageUpdate(QMMessagingNumberUnreadMessagesDidChangeEvent notifyMessageCount){
    	    finishedCheckingForNewMessages();
        }

		@Override
		protected void launchSearchView(){
			//Go to Search Activity for Messages component
			Intent intent = qmComponent.getSearchIntent(this);
			// Search starts only when the component supplies an intent.
			if(intent != null){
				startActivity(intent);
			}
		}
		
		protected void getNewMessages(){
			// Offline, a toast is shown and the spinner is never turned on.
			if(ActivityUtility.isOnline(this)){
				checkingForNewMessages();
				qmComponent.refresh(getRefreshMessageCallback());
			} else {
				ActivityUtility.showMissingInternetToast(this);
			}

		}
		
		protected QMCallback<Boolean> getRefreshMessageCallback(){
			return new QMCallback<Boolean>(){

				@Override
				public void done(Boolean value, Exception error) {
					if(error != null){
						final String alertError = localer.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE));
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								ActivityUtility.showShortToastMessage(MessageCenterActivity.this, alertError);									
							}
						});
					}
					finishedCheckingForNewMessages();
					
				}
			};
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_messaging, menu);
			// Every inflated item goes through getMenuItemIsVisible. Search is always hidden here.
			for(int x=0;x<menu.size();x++){
				MenuItem item = menu.getItem(x);
				item.setVisible( getMenuItemIsVisible(item.getItemId()));
			}
			
			return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean returnValue = true;
			switch (item.getItemId()) {
			case R.id.new_message:
				QMMessagingComponent qpMessaging = (QMMessagingComponent)qmComponent;
				if(qpMessaging != null){
					Intent inte = qpMessaging.getMessageComposeIntentForRecipient(MessageCenterActivity.this, null);
					startActivity(inte);
				}
				break;
			case R.id.refresh:
				getNewMessages();
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
			}
			return returnValue;
		}

		@Override
		protected boolean getMenuItemIsVisible(int menuId) {
			boolean visible = false;
			switch (menuId) {
			case R.id.search:
				visible = false;
				break;
			case R.id.refresh:
				// Refresh is hidden while isProgressBarIndeterminateVisible is set.
				visible = !isProgressBarIndeterminateVisible;
				break;
			default:
				visible = super.getMenuItemIsVisible(menuId);
				break;
			}
			return visible;
		}
		
		@Override
		protected String getAnalyticsViewKey(){
			// The box screens report "listing:secondary" or "listing:tertiary" instead.
			return "listing:primary";
		}
}
