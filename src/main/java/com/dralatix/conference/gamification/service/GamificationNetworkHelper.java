package com.dralatix.conference.gamification.service;

import com.dralatix.conference.gamification.model.QMLeaderboardAttendee;
import com.dralatix.quickstart.configuration.QMBundleCallback;

import java.util.ArrayList;

/**
 * Game requests to the event server. Results come back through QMBundleCallback objects; a null
 * bundle means the request failed.
 */
public interface GamificationNetworkHelper {

    /**
     * Kinds of game activity the server scores. The names are sent as they are and are also the
     * activity types stored in GameActivitys.
     */
    enum GAME_ACTIVITY_TYPES {
        checkCode, allSurvey, quiz
    }

    /**
     * Bundle keys of a submit result.
     */
    String BUNDLE_KEY_DISPLAY = "display";
    String BUNDLE_KEY_TEXT = "text";
    String BUNDLE_KEY_HEADER_NOTE = "headerNote";

    /**
     * Bundle keys of a leaderboard result, both holding text.
     */
    String BUNDLE_KEY_MY_RANK = "gameMyRank";
    String BUNDLE_KEY_MY_SCORE = "gameMyScore";

    /**
     * Claims points for an activity: a code for checkCode, a survey session id for surveys and
     * quizzes. On success the bundle holds display, text and headerNote.
     */
    void submitGameActivity(String activityType, String code, QMBundleCallback<Boolean> callback);

    /**
     * The top of the leaderboard; the bundle holds the attendee's own rank and score.
     */
    void getGameLeaderboard(QMBundleCallback<ArrayList<QMLeaderboardAttendee>> callback);

    /**
     * Leaderboard rows whose name matches the text; an empty text gives the top of the
     * leaderboard.
     */
    void searchGameLeaderboard(String searchText, QMBundleCallback<ArrayList<QMLeaderboardAttendee>> callback);
}
