package com.dralatix.snap;

import android.text.TextUtils;

/**
 * Reads the status and platform values of a catalogue event. Status is one of "active",
 * "locked" (active, but a password is needed to download), "inactive" or "archived"; platforms
 * is a comma-separated list such as "ios,android".
 */
public class SnapEventStatusUtil {

    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_LOCKED = "locked";
    static final String PLATFORM_ANDROID = "android";

    private static SnapEventStatusUtil sInstance;

    private SnapEventStatusUtil() {
    }

    public static synchronized SnapEventStatusUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SnapEventStatusUtil();
        }
        return sInstance;
    }

    public boolean isLocked(String status) {
        return STATUS_LOCKED.equalsIgnoreCase(trim(status));
    }

    /**
     * Locked events count as active: they can be downloaded once unlocked.
     */
    public boolean isActive(String status) {
        String value = trim(status);
        return STATUS_ACTIVE.equalsIgnoreCase(value) || STATUS_LOCKED.equalsIgnoreCase(value);
    }

    /**
     * An empty list places no restriction on the platform.
     */
    public boolean isEnabledOnThisPlatform(String platforms) {
        if (TextUtils.isEmpty(trim(platforms))) {
            return true;
        }
        for (String platform : platforms.split(",")) {
            if (PLATFORM_ANDROID.equalsIgnoreCase(platform.trim())) {
                return true;
            }
        }
        return false;
    }

    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }
}
