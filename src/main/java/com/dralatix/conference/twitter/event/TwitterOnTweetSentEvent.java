package com.dralatix.conference.twitter.event;

/**
 * Posted on the event bus when a tweet has been sent.
 */
public class TwitterOnTweetSentEvent {

    public TwitterOnTweetSentEvent() {
    }
}
