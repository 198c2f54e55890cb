package com.dralatix.conference.twitter.service;

import android.os.AsyncTask;

import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Searches tweets for a hash code in the background (at most 50) and hands them to the responder.
 * twitter4j.Status is written out in full, since AsyncTask has a nested Status of its own.
 */
public class TwitterLoadTweetAsyncTask extends AsyncTask<Void, Void, List<twitter4j.Status>> {

    private static final int TWEET_COUNT = 50;

    private LoadTweetResponder mResponder;
    private String mHashCode;
    private Twitter mTwitter;

    public TwitterLoadTweetAsyncTask(LoadTweetResponder responder, String hashCode, Twitter twitter) {
        mResponder = responder;
        mHashCode = hashCode;
        mTwitter = twitter;
    }

    @Override
    protected List<twitter4j.Status> doInBackground(Void... params) {
        Query query = new Query(mHashCode);
        query.setCount(TWEET_COUNT);
        try {
            QueryResult result = mTwitter.search(query);
            return result.getTweets();
        } catch (TwitterException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<twitter4j.Status> tweets) {
        if (mResponder != null) {
            mResponder.onTweetsLoaded(tweets);
        }
    }
}
