package com.dralatix.conference.twitter.service;

import java.util.List;

import twitter4j.Status;
import twitter4j.TwitterException;

/**
 * Listener for every TwitterHelperClassic operation, with empty methods to override as needed.
 * It also receives the logged-in user's image URL and the logout confirmation.
 */
public abstract class TwitterAdapter implements LoadTweetResponder, OnStatusListener, OnTweetListener,
        OnRetweetListener, OnFavouriteListener, OnFollowListener {

    /**
     * Called on a worker thread with the logged-in user's profile image URL.
     */
    public void onReturnWithUserImageUrl(String url) {
    }

    /**
     * Called after the user confirmed logout; the credentials are already cleared.
     */
    public void onLogout() {
    }

    @Override
    public void onTweetsLoaded(List<Status> tweets) {
    }

    @Override
    public void onTwitterStatusFinished(TwitterStatusRelationshipWrapper wrapper) {
    }

    @Override
    public void onTwitterStatusFailed(TwitterException e) {
    }

    @Override
    public void onTweetFinished(Status status) {
    }

    @Override
    public void onTweetFailed(TwitterException e) {
    }

    @Override
    public void onRetweetFinished(Status status) {
    }

    @Override
    public void onRetweetFailed(TwitterException e) {
    }

    @Override
    public void onFavouriteFinished(Status status) {
    }

    @Override
    public void onFavouriteFailed(TwitterException e) {
    }

    @Override
    public void onFollowFinished(TwitterUserRelationshipWrapper wrapper) {
    }

    @Override
    public void onFollowFailed(TwitterException e) {
    }
}
