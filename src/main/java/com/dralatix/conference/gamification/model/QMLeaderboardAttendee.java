/*
 * Value holder for one leaderboard row. GamificationNetworkHelperImpl calls fromJSONObject once
 * per element of the attendees array, and the five KEY_ constants name the fields it reads. Fields
 * are set only in the constructor and have no setters.
 */
package com.dralatix.conference.gamification.model;

import org.json.JSONObject;

/**
 * One row of the game leaderboard as the server sends it. It is not stored in a database.
 */
public class QMLeaderboardAttendee {

    public static final String KEY_ATTENDEE_ID = "attendeeId";
    public static final String KEY_RANK = "rank";
    public static final String KEY_NAME = "name";
    public static final String KEY_SCORE = "score";
    public static final String KEY_IMAGE_URL = "imageUrl";

    private String mAttendeeId;
    private String mRank;
    private String mName;
    private String mScore;
    private String mImageUrl;

    /**
     * Stores the values as given, with no null checks; rows built by fromJSONObject never hold
     * null.
     */
    public QMLeaderboardAttendee(String attendeeId, String rank, String name, String score, String imageUrl) {
        mAttendeeId = attendeeId;
        mRank = rank;
        mName = name;
        mScore = score;
        mImageUrl = imageUrl;
    }

    /**
     * Missing keys give empty strings; numbers are kept as their text.
     */
    public static QMLeaderboardAttendee fromJSONObject(JSONObject json) {
        // A row with no rank key gets rank "" and still becomes an attendee.
        return new QMLeaderboardAttendee(
                json.optString(KEY_ATTENDEE_ID, ""),
                json.optString(KEY_RANK, ""),
                json.optString(KEY_NAME, ""),
                json.optString(KEY_SCORE, ""),
                json.optString(KEY_IMAGE_URL, ""));
    }

    public String getAttendeeId() {
        return mAttendeeId;
    }

    public String getRank() {
        return mRank;
    }

    public String getName() {
        return mName;
    }

    public String getScore() {
        return mScore;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public String toString() {
        // Joins rank, name and score with single spaces, e.g. rank "3", name "Player", score "120"
        // gives "3 Player 120".
        return mRank + " " + mName + " " + mScore;
    }
}
