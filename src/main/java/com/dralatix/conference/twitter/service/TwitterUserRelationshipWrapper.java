package com.dralatix.conference.twitter.service;

import twitter4j.Relationship;
import twitter4j.User;

/**
 * A Twitter user together with the logged-in user's relationship to that user.
 */
public class TwitterUserRelationshipWrapper {

    private final User mUser;
    private final Relationship mRelationship;

    public TwitterUserRelationshipWrapper(User user, Relationship relationship) {
        mUser = user;
        mRelationship = relationship;
    }

    public User getUser() {
        return mUser;
    }

    public Relationship getRelationship() {
        return mRelationship;
    }
}
