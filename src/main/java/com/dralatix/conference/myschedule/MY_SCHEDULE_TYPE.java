package com.dralatix.conference.myschedule;

/**
 * How My Schedule is kept, from the component field "myScheduleType":
 * local - on the device only, no network;
 * oneWay_* - fetched from the server, edits stay on the device;
 * twoWay_* - fetched from the server and edits are sent to it;
 * *_restricted - entries the user did not add (userAdded 0) cannot be removed.
 */
public enum MY_SCHEDULE_TYPE {
    local,
    oneWay_restricted,
    oneWay_full,
    twoWay_restricted,
    twoWay_full;

    /**
     * Matches the constant names ignoring case. Never returns null: a missing or unknown value
     * counts as a non-local type, oneWay_full.
     */
    public static MY_SCHEDULE_TYPE parseType(String type) {
        if (type != null) {
            String trimmed = type.trim();
            for (MY_SCHEDULE_TYPE value : values()) {
                if (value.name().equalsIgnoreCase(trimmed)) {
                    return value;
                }
            }
        }
        return oneWay_full;
    }
}
