package com.dralatix.conference.attendees.likeminded.model;

/**
 * How like-minded another attendee is to the user: the attendee's id and the likeness in percent
 * (0 to 100), as computed by the server from shared interests.
 */
public class QMAttendeeLikeMindedness {

    private final String mAttendeeId;
    private final double mLikeMindedness;

    public QMAttendeeLikeMindedness(String attendeeId, double likeMindedness) {
        mAttendeeId = attendeeId;
        mLikeMindedness = likeMindedness;
    }

    public String getAttendeeId() {
        return mAttendeeId;
    }

    public double getLikeMindedness() {
        return mLikeMindedness;
    }
}
