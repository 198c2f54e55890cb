package com.dralatix.conference.twitter.service;

import twitter4j.Status;
import twitter4j.TwitterException;

/**
 * Told when a tweet has been sent, or why it failed. Called on a worker thread.
 */
public interface OnTweetListener {

    void onTweetFinished(Status status);

    void onTweetFailed(TwitterException e);
}
