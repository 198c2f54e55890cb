package com.dralatix.conference.settings.service;

import android.content.Context;

import com.dralatix.quickstart.configuration.QMCallback;

import java.util.Map;

/**
 * Server side of My Profile. On failure callbacks get a non-null exception; its message is an L
 * key (e.g. ALERT_EMAIL_IN_USE) or displayable text.
 */
public interface SettingsNetworkHelper {

    /**
     * Sends the three privacy flags (1 shown, 0 hidden).
     */
    @Deprecated
    void saveSettings(QMCallback<Boolean> completionCallback, int displayEmail, int displayPhone, int displayMessages,
                      QMCallback<Integer> progressCallback);

    /**
     * Sends the profile fields (keys are Attendees column names; flags "1"/"0").
     */
    void saveMyProfile(QMCallback<Boolean> completionCallback, Map<String, String> myProfileInfo, QMCallback<Integer> progressCallback);

    /**
     * Uploads a JPEG as the user's photo; the result is the new image URL.
     */
    void uploadMyProfilePhoto(QMCallback<String> completionCallback, Context context, String uploadUrl, byte[] imageData,
                              Map<String, String> args, QMCallback<Integer> progressCallback);

    void removeMyProfilePhoto(QMCallback<Boolean> completionCallback, QMCallback<Integer> progressCallback);
}
