/*
 * Pairs a tweet with a relationship in final fields, so OnStatusListener can deliver both in a
 * single call; each value is stored as given, including null.
 */
package com.dralatix.conference.twitter.service;

import twitter4j.Relationship;
import twitter4j.Status;

/**
 * A tweet together with the logged-in user's relationship to its author.
 */
public class TwitterStatusRelationshipWrapper {

    private final Status mStatus;
    private final Relationship mRelationship;

    public TwitterStatusRelationshipWrapper(Status status, Relationship relationship) {
        mStatus = status;
        mRelationship = relationship;
    }

    public Status getStatus() {
        return mStatus;
    }

    public Relationship getRelationship() {
        return mRelationship;
    }
}
