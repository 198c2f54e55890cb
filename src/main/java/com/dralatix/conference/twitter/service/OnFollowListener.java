package com.dralatix.conference.twitter.service;

import twitter4j.TwitterException;

/**
 * Told when a user has been followed or unfollowed; the relationship shows the new state, or why it failed. Called on a worker thread.
 */
public interface OnFollowListener {

    void onFollowFinished(TwitterUserRelationshipWrapper wrapper);

    void onFollowFailed(TwitterException e);
}
