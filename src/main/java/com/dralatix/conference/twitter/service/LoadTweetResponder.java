package com.dralatix.conference.twitter.service;

import java.util.List;

import twitter4j.Status;

/**
 * Receives the tweets found by TwitterLoadTweetAsyncTask, on the UI thread. The list is null when
 * the search failed.
 */
public interface LoadTweetResponder {

    void onTweetsLoaded(List<Status> tweets);
}
