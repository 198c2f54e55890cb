package com.dralatix.conference.myschedule.service;

import com.dralatix.conference.events.model.QMEvent;
import com.dralatix.conference.myschedule.model.QMMySchedule;
import com.dralatix.quickstart.configuration.QMCallback;

/**
 * Server side of My Schedule.
 */
public interface MyScheduleNetworkHelper {

    /**
     * Downloads the attendee's schedule entries (events and meetings) changed since the last
     * sync and stores them in UserInfoDB.MySchedules. The callback (may be null) reports success.
     */
    void getMySchedule(QMCallback callback);

    /**
     * Adds the event on the server and, on success, to the local schedule.
     */
    void addToMySchedule(QMEvent event, QMCallback<Boolean> callback);

    /**
     * Removes the entry on the server and, on success, from the local schedule.
     */
    void deleteFromMySchedule(QMMySchedule entry, QMCallback<Boolean> callback);
}
