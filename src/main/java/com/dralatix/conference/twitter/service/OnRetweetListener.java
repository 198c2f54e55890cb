package com.dralatix.conference.twitter.service;

import twitter4j.Status;
import twitter4j.TwitterException;

/**
 * Told when a tweet has been retweeted, or why it failed. Called on a worker thread.
 */
public interface OnRetweetListener {

    void onRetweetFinished(Status status);

    void onRetweetFailed(TwitterException e);
}
