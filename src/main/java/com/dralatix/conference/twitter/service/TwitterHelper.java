package com.dralatix.conference.twitter.service;

import android.content.Context;
import android.os.Bundle;

import com.dralatix.quickstart.configuration.QMCallback;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;

/**
 * Contract for the Twitter features. Results of network operations come back through QMCallback
 * listeners; only the synchronous feed calls, isLoginRequired and getScreenName return a value
 * directly. Several operations need a logged-in user, as their notes say.
 */
public interface TwitterHelper {
	
	/**
	 * Conditions: user is already logged in.
	 * @param hashCode the hashcode that is used to list tweets.
	 * @param listener the listener to trigger when the operation finished.
	 */
	void getFeeds(Context context, String hashCode, QMCallback<List<Status>> listener);
	
	// List the tweets.
	List<Status> getFeedsSynchronous(Context context, String hashCode);
	/**
	 * Paged form of the feed search: several search terms, a maximum tweet id to start from, and
	 * how many tweets to return.
	 */
	List<Status> getFeedsSynchronous(Context context, ArrayList<String> searchTerms, long maxId, int displayCount);

	/**
	 * @param tweet the tweet to send.
	 * @param listener the listener to trigger when the operation finished.
	 */
	void tweet(String tweet, QMCallback<Status> listener);
	
	/**
	 * @param twitterId the id of the tweet to retweet. 
	 * @param listener the listener to trigger when the operation finished.
	 */
	void retweet(long twitterId, QMCallback<Status> listener);
	
	/**
	 * @param tweet the tweet to favorite.
	 * @param listener the listener to trigger when the operation finished.
	 */
	void favorite(Status tweet, QMCallback<Status> listener);
	
	/**
	 * Follow the indicated user.
	 * @param twitterUserId id of the user you want to follow.
	 * @param listener the listener to trigger when the operation finished.
	 */
	void follow(long twitterUserId, QMCallback<TwitterUserRelationshipWrapper> listener);
	
	/**
	 * Unfollow the indicated user.
	 * @param twitterUserId id of the user to be unfollowed.
	 * @param listener the listener to trigger when the operation finished.
	 */
	void unfollow(long twitterUserId, QMCallback<TwitterUserRelationshipWrapper> listener);
	
	/**
	 * Conditions: user is logged in.
	 * @param twitterId the id of the given tweet 
	 * @param listener the listener to trigger when the operation finished.
	 */
	void getTweetStatus(long twitterId, long twitterUserId, QMCallback<TwitterStatusRelationshipWrapper> listener);
	
	// shows the login dialog.
	void showLoginDialog(Context context, Bundle bundle);
	
	// shows a dialog where user is allowed to make a tweet. It will prompt 
	// the user to the login dialog if the user is not yet authenticated.
	void showPostDialog(Context context, String appName);
	
	/**
	 * Logs the user out, clears user credential, and clears resources used 
	 * by our Twitter adapters.
	 * @deprecated Use showLogoutConfirmDialog(Context, QMCallback) to show dialog.
	 */
	@Deprecated
	void logout(Context context);
	
	/**
	 * Present the user with a confirmation dialog to log out.
	 * QMCallback listener will be called (true) when the user confirms logout,
	 * otherwise (false).  
	 * @param listener QMCallback to handle the user's response.
	 */
	void showLogoutConfirmDialog(Context context, QMCallback<Boolean> listener);
	
	/**
	 * Checks whether login is required in order to get useful twitter APIs.
	 */
	boolean isLoginRequired();
	
	// Get the user's screen name on Twitter.
	String getScreenName();
	
	// retrieves the user's image URL.
	void getUserImageUrl(QMCallback<String> listener);

}
