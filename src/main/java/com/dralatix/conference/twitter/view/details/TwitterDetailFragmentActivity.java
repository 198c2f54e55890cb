/*
 * Shows the details of a single tweet: author name and screen name, linkified text, date and
 * avatar. It also offers reply, favorite, retweet and follow/unfollow buttons backed by the
 * Twitter component. onCreate reads the status and two strings from the intent extras, then
 * setupActivity resolves the component, finds views and wires the button listeners. Next,
 * bindContents fills the views from the status, and refreshTwitterDetails fetches the current
 * status and follow relationship to set the button backgrounds. The async callbacks write the
 * shared fields qTweet and mIsFollowing and post all view changes through runOnUiThread.
 * setupActivity must run before bindContents, which needs its views and image loader.
 */
package com.dralatix.conference.twitter.view.details;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.twitter.QMTwitterComponent;
import com.dralatix.conference.twitter.event.TwitterOnTweetSentEvent;
import com.dralatix.conference.twitter.service.TwitterStatusRelationshipWrapper;
import com.dralatix.conference.twitter.service.TwitterUserRelationshipWrapper;
import com.dralatix.conference.twitter.view.TwitterPostFragment;
import com.dralatix.conference13.R;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmstylesheet.QMStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPicQMContext;

import java.text.MessageFormat;
import java.util.Map;

import twitter4j.Status;

/**
 * Detail screen for one tweet; postTweet sends the text typed into the post dialog that reply
 * opens through the component.
 */
public class TwitterDetailFragmentActivity extends QMActionBarFragmentActivity implements TwitterPostFragment.TwitterPostListener {

	private QMTwitterComponent mQPTwitterComponent;
	private ImageButton mReplyBtn;
	private ImageButton mFavoriteBtn;
	private ImageButton mRetweetBtn;
	private ImageButton mFollowBtn;

	private QPicQMContext mQPicContext;
	/**
	 * True when the relationship reports the viewer follows the tweet's author; set by
	 * refreshTwitterDetails, follow and unfollow, and read by the follow button to pick which call
	 * to make.
	 */
	private boolean mIsFollowing;
	
	
	private String tweetContent;
	private String publishDateTime;	
	private String userDisplayImgUrl;	
		
	private QMStyleSheet styleSheet;
		
	//User Acct related
	private String userAcctName;
	private String userAcctUserName;
	
	private TextView userAcctNameTV;
	private TextView userAcctUserNameTV;
	
	private TextView tweetContentTV;
	private TextView publishDateTV;
	
	private ImageView userDisplayImgView;
	
    /**
     * Starts as the status passed in the extras and is replaced by the refreshed status and by the
     * status returned from a successful favorite, so isFavorited follows the server.
     */
    private Status qTweet;

	private String mTwitterHashCode;

	/**
	 * Compared with the author's screen name in bindContents to hide the retweet button on the
	 * viewer's own tweets.
	 */
	private String mTwitterScreenName;
	
	  @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.tweet_details);
	        styleSheet = getStyleSheet();
	        // Extras are read before setupActivity; with no extras the three fields stay null.
	        Bundle extras = getIntent().getExtras();
	        if(extras != null){
	        	this.qTweet = (Status) extras.get("tweetObj");
	        	this.mTwitterHashCode = extras.getString("twitterHashCode");
	        	this.mTwitterScreenName = extras.getString(QMBundleKeys.TWITTER_SCREEN_NAME);
	        }
	        setupActivity();
	        // setupActivity finishes the activity when the Twitter component is missing.
	        if (isFinishing()) {
	        	return;
	        }
	        // Localized title, falling back to the bundled resource string.
	        setTitle(this.localer.getString(L.LABEL_TWEET_TITLE, getString(R.string.LABEL_TWEET_TITLE)));
	        bindContents();	        
	        styleViews();
	        // Runs after binding so the favorite and follow buttons reflect the server state
	        // rather than the snapshot passed in the intent.
	        refreshTwitterDetails();
	    }

	  @Override
	  protected void onRestart() {
		  super.onRestart();
		  // Re-fetches on return to the screen so changes made elsewhere show on the buttons.
		  refreshTwitterDetails();
	  }

	/**
	 * Looks up the tweet by its id and its author's id; the callback hides the progress bar, logs
	 * failures at debug level leaving the buttons unchanged, and on success stores the fresh
	 * status and follow flag before updating the buttons.
	 */
	private void refreshTwitterDetails() {
		ActivityUtility.isOnlineForAction(this);
		setLoadingProgressBarVisible(true);
		this.mQPTwitterComponent.getTweetStatus(this.qTweet.getId(), this.qTweet.getUser().getId(), new QMCallback<TwitterStatusRelationshipWrapper>() {
			@Override
			public void done(TwitterStatusRelationshipWrapper status,
					Exception e) {
				setLoadingProgressBarVisible(false);
				if (e != null) {
					QL.with(qmContext, this).d(e.getMessage(), e);
				}else{
					qTweet = status.getStatus();
					mIsFollowing = status.getRelationship().isSourceFollowingTarget();
					// View changes go through runOnUiThread, as the callback is not assumed to run
					// on the main thread.
					runOnUiThread(new Runnable() {
					@Override
					public void run() {							
						mFavoriteBtn.setBackgroundResource(qTweet.isFavorited() ? R.drawable.button_twitter_favorite_enabled : R.drawable.button_twitter_favorite);
						if(mIsFollowing){
							mFollowBtn.setBackgroundResource(R.drawable.button_twitter_follow_enabled);
						}
						else{
							mFollowBtn.setBackgroundResource(R.drawable.button_twitter_follow);
						}
					}
				});
				}
			}
		});
	}

	/**
	 * Finds the Twitter component by name in the event's component map; if it is absent the
	 * activity finishes and every view and listener field stays null, which onCreate checks
	 * through isFinishing.
	 */
	@Override
	  protected void setupActivity() {
	        super.setupActivity();
	        Map<String, QMComponent> componentsMap = this.qmQuickEvent.getQMComponentsByName();
	        if(!componentsMap.containsKey(QMTwitterComponent.getComponentName())){
	        	finish();
	        }
	        else{
		        this.mQPTwitterComponent = (QMTwitterComponent)componentsMap.get(QMTwitterComponent.getComponentName());

		        this.userAcctNameTV = (TextView) this.findViewById(R.id.twitterAcctNameTextView);
		        this.userAcctUserNameTV = (TextView) this.findViewById(R.id.twitterAcctUserNameTextView);
		        this.tweetContentTV = (TextView) this.findViewById(R.id.twitterContentTextView);
		        this.publishDateTV = (TextView) this.findViewById(R.id.twitterPubTimeTextView);
		        
		        this.mReplyBtn = (ImageButton) this.findViewById(R.id.twitterDetailsButtonReply);
		        this.mFavoriteBtn = (ImageButton) this.findViewById(R.id.twitterDetailsButtonFavorite);
		        this.mRetweetBtn = (ImageButton) this.findViewById(R.id.twitterDetailsButtonRetweet);
		        this.mFollowBtn = (ImageButton) this.findViewById(R.id.twitterFollowBtn);

		        this.tweetContentTV.setTextColor(styleSheet.getTwitterRowBottomColor());
		        // Makes the link spans that bindContents adds to the tweet text respond to taps.
		        this.tweetContentTV.setMovementMethod(LinkMovementMethod.getInstance());
		        
		        this.userDisplayImgView = (ImageView) this.findViewById(R.id.twitterUserImg);
		        
		        this.tweetContentTV.setBackgroundColor(Color.TRANSPARENT);

		        
						
		        this.mRetweetBtn.setOnClickListener(new OnClickListener()
		        {
					@Override
					public void onClick(View arg0) {
						// Listeners read qTweet when clicked, so they act on the latest refreshed
						// status.
						retweet(qTweet.getId());		
					}		        	
		        	
		        });
				
		        this.mFavoriteBtn.setOnClickListener(new OnClickListener()
		        {
					@Override
					public void onClick(View arg0) {
						favorite(qTweet);				
					}					
		        });
				
		        this.mReplyBtn.setOnClickListener(new OnClickListener()
		        {
					@Override
					public void onClick(View arg0) {
						// For author screen name "someuser" and hash code "#conf" this gives
						// "@someuser #conf ", leaving a trailing space for the user's own text.
						String replyText = "@" + qTweet.getUser().getScreenName() + " " + mTwitterHashCode + " ";
						reply(replyText);
					}					
		        });
		        
		        this.mFollowBtn.setOnClickListener(new OnClickListener()
				{
			
					@Override
					public void onClick(View arg0) {
						// Toggles: an unfollow while following, otherwise a follow, both by the
						// author's user id.
						if(mIsFollowing){
							unfollow(qTweet.getUser().getId());
						}
						else{
							follow(qTweet.getUser().getId());
						}
						
					}
			
				});
		        
		        // Image loader used by bindContents for the avatar.
		        this.mQPicContext = this.qmQuickEvent.getQPicContext();
	        }
	    }
	
	/**
	 * Does nothing; this screen refreshes through refreshTwitterDetails instead.
	 */
	@Override
	public void refresh() {
		
	}

	@Override
	protected void styleViews() {}
	
	/**
	 * Fills the views only when a status was passed in; otherwise they keep their layout defaults.
	 */
	@Override
	protected void bindContents() {	
		if(this.qTweet != null){
			this.userAcctName = qTweet.getUser().getName();
			this.userAcctUserName = qTweet.getUser().getScreenName();
			this.tweetContent = qTweet.getText();

			// The "MMM-dd" pattern yields a month abbreviation and two-digit day, such as
			// "Mar-05".
			this.publishDateTime = DateTimeExtensions.formatTime(qTweet.getCreatedAt(), "MMM-dd");

			this.userAcctNameTV.setText(userAcctName);
			this.userAcctUserNameTV.setText("@" + userAcctUserName);
			this.tweetContentTV.setText(this.tweetContent);	
			
			TextUtility.linkifyTextView(this.tweetContentTV, "((https?):(//)+[\\w\\d:#@%/;$()~_?\\+-=\\\\.&!]*)","",null,null);
			TextUtility.linkifyTextView(this.tweetContentTV, "(bit.ly/[\\w\\d:#@%/;$()~_?\\+-=\\\\.&]*)","http://",null,null);
	
			this.publishDateTV.setText(publishDateTime);
			
			this.userDisplayImgUrl = qTweet.getUser().getBiggerProfileImageURL();
			this.userDisplayImgView.setTag(userDisplayImgUrl);
			// Shows a placeholder drawable until the larger profile image loads.
			this.mQPicContext.with(this).load(this.userDisplayImgUrl).placeholder(R.drawable.image_photo_placeholder).into(userDisplayImgView);
			// Hides retweet on the viewer's own tweets; INVISIBLE keeps the button's space in the
			// layout.
			if (this.mTwitterScreenName.equals(this.userAcctUserName)) {
				this.mRetweetBtn.setVisibility(View.INVISIBLE);
			}
		}
	}
	
   
    /**
     * Shows the progress bar, asks the component to retweet by status id, then hides it and toasts
     * a localized success or failure message; qTweet is not updated either way.
     */
    public void retweet(long twitterId){
    	this.setLoadingProgressBarVisible(true);
    	this.mQPTwitterComponent.retweet(twitterId, new QMCallback<Status>() {

			@Override
			public void done(Status status, Exception e) {
				if(e != null){
					QL.with(qmContext, this).d(e.getMessage(), e);
					setLoadingProgressBarVisible(false);
					runOnUiThread(new Runnable(){
						public void run(){
							ActivityUtility.showShortToastMessage(TwitterDetailFragmentActivity.this, localer.getString(L.ALERT_RETWEET_FAIL, getString(R.string.ALERT_RETWEET_FAIL)));
						}
					});
				} else {
					setLoadingProgressBarVisible(false);
					runOnUiThread(new Runnable(){
						public void run(){
							ActivityUtility.showShortToastMessage(TwitterDetailFragmentActivity.this, localer.getString(L.ALERT_RETWEET, getString(R.string.ALERT_RETWEET)));
						}
					});
				}
			}

    	});
    }

    /**
     * Sends the whole status to the component; on success qTweet becomes the returned status and
     * both the toast and button background follow its isFavorited, while on failure qTweet is
     * unchanged and the failure message is chosen from its current isFavorited.
     */
    public void favorite(Status favoritable){
    	this.setLoadingProgressBarVisible(true);
    	this.mQPTwitterComponent.favorite(favoritable, new QMCallback<Status>() {

			@Override
			public void done(Status status, Exception e) {
				if(e != null){
					QL.with(qmContext, this).d(e.getMessage(), e);
					setLoadingProgressBarVisible(false);
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							String message;
							if(qTweet.isFavorited()){
								message = localer.getString(L.ALERT_FAVOURITE_FAILED, getString(R.string.ALERT_FAVOURITE_FAILED));
							}
							else{
								message = localer.getString(L.ALERT_UNFAVOURITE_FAILED, getString(R.string.ALERT_UNFAVOURITE_FAILED));
							}
							ActivityUtility.showShortToastMessage(getApplicationContext(), message);
						}
					});
				} else {
					// Assigned before posting the runnable so the runnable reads the returned
					// status.
					TwitterDetailFragmentActivity.this.qTweet = status;
					setLoadingProgressBarVisible(false);
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							String message;
							if(qTweet.isFavorited()){
								message = localer.getString(L.ALERT_FAVOURITE, getString(R.string.ALERT_FAVOURITE));
							}
							else{
								message = localer.getString(L.ALERT_UNFAVOURITE, getString(R.string.ALERT_UNFAVOURITE));
							}
							ActivityUtility.showShortToastMessage(getApplicationContext(), message);
							mFavoriteBtn.setBackgroundResource(qTweet.isFavorited() ? R.drawable.button_twitter_favorite_enabled : R.drawable.button_twitter_favorite);
						}
					});
				}
			}
    	});
    }
    
    /**
     * On success sets mIsFollowing to true and marks the follow button; on failure logs and
     * toasts, leaving the flag unchanged.
     */
    public void follow(long twitterUserId)
    {
    	this.setLoadingProgressBarVisible(true);
    	this.mQPTwitterComponent.follow(twitterUserId, new QMCallback<TwitterUserRelationshipWrapper>()
		{

			@Override
			public void done(final TwitterUserRelationshipWrapper wrapper, Exception e) {
				setLoadingProgressBarVisible(false);
				if(e != null){
					QL.with(qmContext, this).d(e.getMessage(), e);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run() {
							String message = localer.getString(L.ALERT_FOLLOW_FAILED, getString(R.string.ALERT_FOLLOW_FAILED));
							ActivityUtility.showShortToastMessage(TwitterDetailFragmentActivity.this.getApplicationContext(), message);
						}
					});
				}
				else{
					TwitterDetailFragmentActivity.this.mIsFollowing = true;	
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							 // Builds "{0} {1}" from the followed user's screen name and the
							 // localized label, such as "someuser followed".
							 ActivityUtility.showShortToastMessage(TwitterDetailFragmentActivity.this.getApplicationContext(), MessageFormat.format("{0} {1}", wrapper.getUser().getScreenName(), localer.getString(L.ALERT_FOLLOW, getString(R.string.ALERT_FOLLOW))));
							 mFollowBtn.setBackgroundResource(R.drawable.button_twitter_follow_enabled);
			        	} 
			        });				  
				}
			}
		});
    }

    /**
     * Mirror of follow: success sets mIsFollowing to false and restores the plain follow
     * background.
     */
    public void unfollow(long twitterUserId)
    {
    	this.setLoadingProgressBarVisible(true);
    	this.mQPTwitterComponent.unfollow(twitterUserId, new QMCallback<TwitterUserRelationshipWrapper>()
		{

			@Override
			public void done(final TwitterUserRelationshipWrapper wrapper, Exception e) {
				setLoadingProgressBarVisible(false);
				if(e != null){
					QL.with(qmContext, this).d(e.getMessage(), e);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run() {
							String message = localer.getString(L.ALERT_UNFOLLOW_FAILED, getString(R.string.ALERT_UNFOLLOW_FAILED));
							ActivityUtility.showShortToastMessage(TwitterDetailFragmentActivity.this.getApplicationContext(), message);
						}
					});
				}
				else{
					TwitterDetailFragmentActivity.this.mIsFollowing = false;	

					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							 ActivityUtility.showShortToastMessage(TwitterDetailFragmentActivity.this.getApplicationContext(), MessageFormat.format("{0} {1}", wrapper.getUser().getScreenName(), localer.getString(L.ALERT_UNFOLLOW, getString(R.string.ALERT_UNFOLLOW))));
							 mFollowBtn.setBackgroundResource(R.drawable.button_twitter_follow);
			        	} 
			        });				  
							
				}
			}
		});
    }

    /**
     * Reports the "sent:tertiary" analytics key under the component name, then opens the post
     * dialog prefilled with the given text.
     */
    public void reply(String text){
    	qmQuickEvent.getQMAnalyticsHelper().reportAnalyticsByKey(QMTwitterComponent.getComponentName(), "sent:tertiary");
        this.mQPTwitterComponent.showPostDialog(this, text);
    }
    
    /**
     * Tweets the text; on failure logs the send-fail label with the error message and toasts, and
     * on success does the back-stack pop, progress hide, event and toast on the UI thread.
     */
    public void postTweet(String tweet) {
    	this.setLoadingProgressBarVisible(true);
    	this.mQPTwitterComponent.tweet(tweet, new QMCallback<Status>()
		{

			@Override
			public void done(Status status, Exception e) {
				if(e != null){
					QL.with(qmContext, this).d(MessageFormat.format("{0} - {1}", getString(R.string.ALERT_TWITTER_SEND_FAIL), e.getMessage(), e));
					setLoadingProgressBarVisible(false);
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							  // this code runs in UI thread 
					          ActivityUtility.showShortLocalizedToastMessage(TwitterDetailFragmentActivity.this, 
					        		  L.ALERT_TWITTER_SEND_FAIL, R.string.ALERT_TWITTER_SEND_FAIL);
							
						}
					});
				} else {	
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							//Clean up the backstack
							getSupportFragmentManager().popBackStack();
				        	setLoadingProgressBarVisible(false);
							
							//Fire an event that a tweet was sent
							TwitterOnTweetSentEvent newEvent = new TwitterOnTweetSentEvent();
							// Announces the sent tweet on the shared event bus so subscribers
							// elsewhere can react, such as by reloading a timeline.
							QMEventBus.getInstance().post(newEvent);
							
				            ActivityUtility.showShortLocalizedToastMessage(TwitterDetailFragmentActivity.this, 
		        		    		  L.ALERT_TWITTER_SEND_SUCCESS, R.string.ALERT_TWITTER_SEND_SUCCESS);
						} 
			        });						
				}
			}
		});
    }
	
}
