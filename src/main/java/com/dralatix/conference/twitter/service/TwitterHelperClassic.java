package com.dralatix.conference.twitter.service;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.dralatix.conference.analytics.QMAnalyticsHelper;
import com.dralatix.conference.twitter.QMTwitterComponent;
import com.dralatix.conference.twitter.event.TwitterOnLoginEvent;
import com.dralatix.conference.twitter.event.TwitterOnLogoutEvent;
import com.dralatix.conference.twitter.view.TwitterOAuthFragment;
import com.dralatix.conference.twitter.view.TwitterPostFragment;
import com.dralatix.conference13.R;
import com.dralatix.core.QMContext;
import com.dralatix.core.tools.bus.QMEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.snap.dialogfragment.SnapErrorDialogFragment;
import com.dralatix.utility.QMSPManagerImpl;
import com.dralatix.utility.QMSharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Relationship;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Keeps the OAuth token, token secret and screen name in shared preferences. Every operation
 * builds a new Twitter instance from whatever tokens are stored at that moment.
 */
public class TwitterHelperClassic {

	private static final String ACCESS_TOKEN = "access_token";
    private static final String SCREEN_NAME = "screen_name";
    private static final String SECRET_ACCESS_TOKEN = "secret_token";
 
    private FragmentManager mFragManager;
    private QMSharedPreferenceManager mSharedPref;
    private Context mContext;
    private QMAnalyticsHelper mAnalyticsHelper;
    /**
     * Static, so all instances share the same worker threads.
     */
    private static ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    QMContext mQMContext;

	
	public TwitterHelperClassic(Context context, QMQuickEvent qmQuickEvent) {
		mContext = context;
		mAnalyticsHelper = qmQuickEvent.getQMAnalyticsHelper();
		mSharedPref = new QMSPManagerImpl(context);
		mQMContext = qmQuickEvent.getQMContext();
		// Any other kind of context is only logged. mFragManager then stays null, so every dialog
		// this class shows needs a QMActionBarFragmentActivity.
		try{
			QMActionBarFragmentActivity act = (QMActionBarFragmentActivity)mContext;
			mFragManager = act.getSupportFragmentManager();
		}catch(Exception e){
			QL.with(mQMContext, this).d("Context must be an instance of FragmentActivity: " + e.getMessage());
		}
	}
	
	// Get the user's feeds. Routine is executed in Asynchronous manner.
	// The result of this method will be handled in the provided responder.
	public void getFeedsAsynchronous(final String hashCode, final LoadTweetResponder responder) {
		// When logged out, the same request is retried from the login callback, which runs only
		// after a successful login.
		if (requireLogin()){
			showLoginDialog(null, new OnCallbackListener(){

				@Override
				public void onCallback() {
					getFeedsAsynchronous(hashCode, responder);
				}
				
			});
		}else{
			Twitter twitter = new TwitterFactory(getDefaultConfig()).getInstance();
			TwitterLoadTweetAsyncTask loadTweetAsyncTask = new TwitterLoadTweetAsyncTask(responder, hashCode, twitter);
			loadTweetAsyncTask.execute();
			
			mAnalyticsHelper.reportAnalyticsByKey(
		    		QMTwitterComponent.getComponentName(), "listing:primary");
		}
				
	}
	
	// Get the user's feeds. Routine will wait until the request is finished.
	public List<Status> getFeedsSynchronous(String hashCode){
		
		List<Status> statuses = null;

		// When logged out, this returns an empty list at once. The login callback does nothing, so
		// the caller has to ask again after login.
		if (requireLogin()){
			
			showLoginDialog(null, new OnCallbackListener(){

				@Override
				public void onCallback() {}
				
			});
			
			statuses = new ArrayList<Status>();
		}else{
		
			Twitter twitter = new TwitterFactory(getDefaultConfig()).getInstance();
			ArrayList<String> searchTerms = new ArrayList<String>();
			searchTerms.add(hashCode);
			statuses = getFeeds(twitter, searchTerms, -1, 50);
			
			mAnalyticsHelper.reportAnalyticsByKey(
		    		QMTwitterComponent.getComponentName(), "listing:primary");
			
		}
		
		return statuses;
	}
	
	
	
	// Get the user's feeds. Routine will wait until the request is finished.
	public List<Status> getFeedsSynchronous(ArrayList<String> searchTerms, long startId, int numTweets) {

		List<Status> statuses = null;

		if (requireLogin()){
			
			showLoginDialog(null, new OnCallbackListener(){

				@Override
				public void onCallback() {}
				
			});
			
			statuses = new ArrayList<Status>();
		}else{

			Twitter twitter = new TwitterFactory(getDefaultConfig()).getInstance();
			statuses = getFeeds(twitter, searchTerms, startId, numTweets);
			
			mAnalyticsHelper.reportAnalyticsByKey(
		    		QMTwitterComponent.getComponentName(), "listing:primary");

		}
		
		return statuses;
	}
	
	
	/**
	 * Returns null if the search throws TwitterException, so the synchronous feed methods can
	 * return null.
	 */
	private List<Status> getFeeds (Twitter twitter, ArrayList<String> searchTerms, long maxId, int displayCount){
		List<Status> statuses = null;
		// Registers the search terms as an OR query. With a limited no. of statuses retrieved.
		Query query = new Query(createORQuery(searchTerms, true));
		query.setCount(displayCount);
		query.setMaxId(maxId);
		
		try {
			// Get statuses.
			QueryResult result = twitter.search(query);
			statuses = result.getTweets();
		} catch (TwitterException e) {
			// TODO Handle exception.
			e.printStackTrace();
		}
		
		return statuses;
	}
	

	/**
	 * Example: ["#a", "#b"] builds "#a OR #b OR ", then is cut at the last "OR " and gives "#a OR
	 * #b  exclude:replies". An empty list gives " exclude:replies".
	 */
	private String createORQuery(ArrayList<String> searchTerms, boolean excludeReplies) {
		String toReturn = "";
		
		for(String searchTerm: searchTerms){
			
			toReturn = toReturn + searchTerm + " OR ";
			
		}
		
		int lastIndexOfOr = toReturn.lastIndexOf("OR ");
		
		if(lastIndexOfOr != -1){
		
			toReturn = toReturn.substring(0, lastIndexOfOr);
			
		}
		
		if(excludeReplies){
		
			toReturn = (toReturn + " exclude:replies");
		
		}
		
		return toReturn;
	}


	/**
	 * Single-term search capped at 50 tweets; null on failure.
	 */
	private List<Status> getFeeds (Twitter twitter, String hashCode){
		List<Status> statuses = null;
		// Registers the hashcode as a query. With a limited no. of statuses retrieved.
		Query query = new Query(hashCode);
		query.setCount(50);
		
		try {
			// Get statuses.
			QueryResult result = twitter.search(query);
			statuses = result.getTweets();
		} catch (TwitterException e) {
			// TODO Handle exception.
			e.printStackTrace();
		}
		
		return statuses;
	}
	
	
	// Gets the latest status of given tweetID & userID on Twitter.
	public void getTweetStatus(final long twitterId, final long twitterUserId, final OnStatusListener listener){
		final Configuration conf = getDefaultConfig();
		
		final Twitter twitter = new TwitterFactory(conf).getInstance();
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					// Execution
					Status status = twitter.showStatus(twitterId);
					// Uses the logged-in user's id, so it needs stored tokens. Both calls must
					// succeed before the listener gets a result, and the listener runs on this
					// background thread.
					Relationship relationship = twitter.showFriendship(twitter.getId(), twitterUserId);
					
					// Result
					TwitterStatusRelationshipWrapper wrapper = new TwitterStatusRelationshipWrapper(status, relationship);
					
					if(listener != null){
						listener.onTwitterStatusFinished(wrapper);	
					}
				} catch (TwitterException e) {
					// Handle exception: Probably the user don't get the right twitter status.
					// Probably the user tweet was not logged (it is not yet live).
					e.printStackTrace();
					
					if(listener != null){
						listener.onTwitterStatusFailed(e);
					}
				}
				
			}
			
		}).start();
		
	}
	
	// retrieves the image's url of logged in user on Twitter.
	public void getUserImageUrl(final TwitterAdapter ta){

		// With no callback, nothing is requested.
		if(ta == null){

			QL.with(mQMContext, this).d(":getUserImageUrl - callback is null.  ");

		}else{
		
			EXECUTOR.execute(
			    new Runnable() {
		
						@Override
						public void run() {
							
							// Runs on the executor because getNewTwitter can block until login
							// finishes.
							Twitter twitter = getNewTwitter();
							User user;
					        
							try {
								user = twitter.showUser(twitter.getId());
								String url = user.getProfileImageURL();
								ta.onReturnWithUserImageUrl(url);
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (TwitterException e) {
								e.printStackTrace();
							}
						
						}
			        
			    }
			);
		}
		
	}

    /**
     * When logged out, this shows the login dialog and blocks the calling thread until a
     * successful login notifies it. Call it off the UI thread: the wait holds the thread until the
     * login dialog completes. A failed login never notifies, so the wait lasts until the thread is
     * interrupted.
     */
    public Twitter getNewTwitter() {
    	    	
    	Twitter mTwitter = new TwitterFactory(getDefaultConfig()).getInstance();

    	if (requireLogin()){
    		final Twitter twitter = mTwitter;

			showLoginDialog(null, new OnCallbackListener(){

				@Override
				public void onCallback() {
					
					// Same object the waiting thread locks, since twitter and mTwitter refer to
					// one instance.
					synchronized(twitter){
				        twitter.notify();	
			        }
					
				}
				
			});
			
			// Block until the login dialog reports a successful login.
			synchronized(mTwitter){
				try {
					mTwitter.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			}
			
			// Rebuilt so the configuration picks up the tokens onAuthFinished just stored.
			mTwitter = new TwitterFactory(getDefaultConfig()).getInstance();
			
		}
    	
        return mTwitter;
    }

	// Invokes the posting dialog for tweeting.
	public void showPostDialog(final String tweetTag) {
		// Same retry pattern: the post dialog opens only after a successful login.
		if (requireLogin()){
			showLoginDialog(null, new OnCallbackListener(){

				@Override
				public void onCallback() {
					
					showPostDialog(tweetTag);
					
				}
				
			});
		}else{
			
			showPostingDialog(tweetTag);
		}
	}
	
	public void showLogoutConfirmDialog(final TwitterAdapter listener){
		
		// When logged out, no dialog is shown and the listener is never called.
		if(!requireLogin()){

			SnapErrorDialogFragment frag = 
					SnapErrorDialogFragment.newInstance(
						L.getString(L.BUTTON_LOGOUT, mContext.getString(R.string.BUTTON_LOGOUT)), 
						L.getString(L.ALERT_TWITTER_LOGOUT, mContext.getString(R.string.ALERT_TWITTER_LOGOUT)),
						null,
						true			
					);
			
			frag.setCallbackListener(new SnapErrorDialogFragment.OnButtonClickListener() {
				@Override
				public void onOkButtonClick() {
					
					// Credentials are cleared before the listener runs, so it already sees a
					// logged-out state.
					logout();
					
					if (listener != null) {
						listener.onLogout();
					}
				}
	
				@Override
				public void onCancelButtonClick() {
					//Do nothing
				}
			});
			launchDialog(frag, "snapErrorDialogFrag");
		}
	}
	
	// Clears the shared preferences the user information was stored in.
	public synchronized void logout(){
		
			// Removes all three keys, so requireLogin is true afterwards.
			mSharedPref.removeKey(ACCESS_TOKEN);
			mSharedPref.removeKey(SECRET_ACCESS_TOKEN);
			mSharedPref.removeKey(SCREEN_NAME);
			
			mAnalyticsHelper.reportAnalyticsByKey(
				QMTwitterComponent.getComponentName(), "success:secondary");
			QMEventBus.getInstance().post(new TwitterOnLogoutEvent());
		
	}
	
	// Tweets the message. The response to this routine should be handled by 
	// the provided listener.
	public void tweet(final String tweet, final OnTweetListener listener) {
		// A null tweet is ignored and the listener is not called.
		if(tweet != null){
			final Configuration conf = getDefaultConfig();
			final Twitter t = new TwitterFactory(conf).getInstance();
			
			EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					try {
						Status status = t.updateStatus(tweet);
						if(listener != null){
							listener.onTweetFinished(status);
						}
					} catch (TwitterException e) {
						e.printStackTrace();
						if(listener != null){
							listener.onTweetFailed(e);
						}
					}
				}
			});
		}
	}
	
		
	// Retweets the given twitterID. The result of this retweet should
	// be handled by the provided listener.
	public void retweet(final long twitterId, final OnRetweetListener listener) {		
		final Configuration conf = getDefaultConfig();
		final Twitter twitter = new TwitterFactory(conf).getInstance();
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					Status status = twitter.retweetStatus(twitterId);
					
					if(listener != null){
						listener.onRetweetFinished(status);
					}
					
					// Reported only on success, after the listener has run.
					mAnalyticsHelper.reportAnalyticsByKey(
				    		QMTwitterComponent.getComponentName(), "sent:secondary");
					
				} catch (TwitterException e) {
					// Handle exception: Probably the user dont have 
					// permission to retweet (not yet logged in).
					e.printStackTrace();
					
					if(listener != null){
						listener.onRetweetFailed(e);
					}
				}
				
			}
			
		}).start();
	}

	
	// Toggles the given Status's favourite state.
	// The result to this method will be handled by the listener.
	public void favorite(final Status tweet, final OnFavouriteListener listener) {
		final Configuration conf = getDefaultConfig();
        final Twitter twitter = new TwitterFactory(conf).getInstance();
        // The toggle direction comes from the passed Status as it was when this was called, not
        // from the server. A null tweet throws on the caller's thread.
        final boolean isFavorited = tweet.isFavorited();
        new Thread(new Runnable(){

			@Override
			public void run() {
				
				try{
					Status status;
					if(isFavorited){
						status = twitter.destroyFavorite(tweet.getId());
					}else{
						status = twitter.createFavorite(tweet.getId());
					}


					if(listener != null){
						listener.onFavouriteFinished(status);
					}
				}catch(TwitterException e){
					// Handle exception: Probably the user dont have 
					// permission to favorite (not yet logged in).
					e.printStackTrace();
					
					if(listener != null){
						listener.onFavouriteFailed(e);
					}
				}
			}
        	
        }).start();		
	}
	
	// Follows the indicated user. Finish operation to be handle by
	// the provided listener.
	public void follow(final long twitterUserId, final OnFollowListener listener) {
		Configuration conf = getDefaultConfig();
		final Twitter twitter = new TwitterFactory(conf).getInstance();
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					// Execute
					User user = twitter.createFriendship(twitterUserId);
					// The relationship is read again after following, so the wrapper shows the new
					// state. If this second call fails, onFollowFailed is reported even though the
					// follow went through.
					Relationship relationship = twitter.showFriendship(twitter.getId(), twitterUserId);
					
					// Result
					TwitterUserRelationshipWrapper wrapper = new TwitterUserRelationshipWrapper(user, relationship);
					
					if(listener != null){
						listener.onFollowFinished(wrapper);
					}
				} catch (TwitterException e) {
					// Handle exception: Probably the user dont have 
					// permission to follow (not yet logged in).
					e.printStackTrace();
					
					if(listener != null){
						listener.onFollowFailed(e);
					}
				}
				
			}
			
		}).start();
	
	}
	
	// Unfollows the indicated user. Finish operation to be handle by
	// the provided listener.
	public void unfollow(final long twitterUserId, final OnFollowListener listener) {
		Configuration conf = getDefaultConfig();
		final Twitter twitter = new TwitterFactory(conf).getInstance();
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					// Execute
					User user = twitter.destroyFriendship(twitterUserId);
					// Same as follow: a failure here reports onFollowFailed after a successful
					// unfollow.
					Relationship relationship = twitter.showFriendship(twitter.getId(), twitterUserId);
					
					// Result
					TwitterUserRelationshipWrapper wrapper = new TwitterUserRelationshipWrapper(user, relationship);
					
					if(listener != null){
						listener.onFollowFinished(wrapper);
					}
				} catch (TwitterException e) {
					// Handle exception: Probably the user dont have 
					// permission to unfollow (not yet logged in).
					e.printStackTrace();
					
					if(listener != null){
						listener.onFollowFailed(e);
					}
				}
				
			}
			
		}).start();
	
	}
	
	public boolean requireLogin(){
		// Logged in means both the token and the secret are non-empty. The screen name is not
		// checked.
		return TextUtils.isEmpty(getAccessToken()) || TextUtils.isEmpty(getAccessTokenSecret());
	}
	
	// Shows the login dialog with the given arguments if the user is not yet logged in.
	public void loginAndResetDataSourceAggregator(final Bundle bundle) {
		if(requireLogin()) {
			// Empty callback: nothing is retried after login.
			showLoginDialog(bundle, new OnCallbackListener() {

				@Override
				public void onCallback() {
				}
				
			});			
		}
	}
	
	// Gets the access token of the user on Twitter.
	private String getAccessToken(){
		return mSharedPref.getStringSharedPreferences(ACCESS_TOKEN, "");
	}
	
	// Gets the user's secret access token on Twitter.
	private String getAccessTokenSecret(){
		return mSharedPref.getStringSharedPreferences(SECRET_ACCESS_TOKEN, "");
	}
	
	// Gets the user's screen name on Twitter.
	public String getScreenName(){
		return mSharedPref.getStringSharedPreferences(SCREEN_NAME, "");
	}
	
	// Shows the login dialog for logging in on Twitter.
	// A successful login is reported to the provided callback listener.
	private void showLoginDialog(final Bundle bundle, final OnCallbackListener callbackListener){
		// On success the tokens are stored first, then the dialog is popped and the callback runs.
		// A callback that builds a new configuration therefore already sees the tokens. On failure
		// only analytics is reported; the callback is not called.
		TwitterOAuthFragment frag = TwitterOAuthFragment.getInstance(new TwitterOAuthFragment.OnAuthListener() {	 	 
		    public void onAuthFinished(String accessToken, String tokenSecret, String screenName) {
		        mSharedPref.putStringSharedPreferences(ACCESS_TOKEN, accessToken);
		        mSharedPref.putStringSharedPreferences(SECRET_ACCESS_TOKEN, tokenSecret);
		        mSharedPref.putStringSharedPreferences(SCREEN_NAME, screenName);
			    
		        // Pops the back-stack entry named "oauth_frag" that launchDialog added, including
		        // that entry itself.
		        mFragManager.popBackStack("oauth_frag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		        
		        if(callbackListener != null){
		        	callbackListener.onCallback();
		        }
		        
		        mAnalyticsHelper.reportAnalyticsByKey(
		        		QMTwitterComponent.getComponentName(), "success:primary");
			    
		        QMEventBus.getInstance().post(new TwitterOnLoginEvent());
			    
		    }
			    
		    public void onAuthFailed(Exception e) {
		        
		        mAnalyticsHelper.reportAnalyticsByKey(
		        		QMTwitterComponent.getComponentName(), "failure:primary");
		        
		    }
		});
		
		frag.setArguments(bundle);
		launchDialog(frag, "oauth_frag");
		
		mAnalyticsHelper.reportAnalyticsByKey(
        		QMTwitterComponent.getComponentName(), "details:secondary");
	}
	
	// Shows the post dialog to compose a tweet.
	private void showPostingDialog(String tweetTag){
			
		TwitterPostFragment frag = TwitterPostFragment.getInstance(tweetTag);
		launchDialog(frag, "post_frag");
		
		mAnalyticsHelper.reportAnalyticsByKey(
        		QMTwitterComponent.getComponentName(), "compose:primary");
	}
	
	public void launchDialog(DialogFragment df, String tag){
		
		// Removes any fragment already shown under this tag, so only one copy is on screen. The
		// back-stack entry is named by the tag so popBackStack(tag) can close it later.
		FragmentTransaction ft = mFragManager.beginTransaction();
	    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	    Fragment prev = mFragManager.findFragmentByTag(tag);
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    ft.addToBackStack(tag);
	    df.show(ft, tag);
	    
	}

    /**
     * Built on each call from the current stored tokens, which are empty strings when logged out.
     */
    private Configuration getDefaultConfig() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
        builder.setOAuthAccessToken(getAccessToken());
        builder.setOAuthAccessTokenSecret(getAccessTokenSecret());
        TwitterEndpoints.apply(builder, mContext);
        Configuration conf = builder.build();  
        return conf;
    }
    
    /**
     * Called only after a successful login.
     */
    private interface OnCallbackListener{
    	
    	public void onCallback();
    	
    }
}
