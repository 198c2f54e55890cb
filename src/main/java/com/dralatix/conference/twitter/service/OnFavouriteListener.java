package com.dralatix.conference.twitter.service;

import twitter4j.Status;
import twitter4j.TwitterException;

/**
 * Told when a tweet's favourite state has been toggled; the status shows the new state, or why it failed. Called on a worker thread.
 */
public interface OnFavouriteListener {

    void onFavouriteFinished(Status status);

    void onFavouriteFailed(TwitterException e);
}
