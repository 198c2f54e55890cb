package com.dralatix.conference.sessioncheckin.event;

import android.content.Context;

import com.dralatix.qmactivity.codedLists.SubmissionSuccessEvent;

/**
 * Bus event posted after a session check-in code was accepted by the server.
 */
public class SessionCheckInSubmissionSuccessEvent extends SubmissionSuccessEvent {

    public SessionCheckInSubmissionSuccessEvent(Context context) {
        super(context);
    }
}
