package com.dralatix.conference.twitter.service;

import twitter4j.TwitterException;

/**
 * Told when the tweet and the relationship to its author have been read, or why it failed. Called on a worker thread.
 */
public interface OnStatusListener {

    void onTwitterStatusFinished(TwitterStatusRelationshipWrapper wrapper);

    void onTwitterStatusFailed(TwitterException e);
}
