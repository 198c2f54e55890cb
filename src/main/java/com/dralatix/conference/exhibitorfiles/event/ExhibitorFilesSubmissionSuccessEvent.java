package com.dralatix.conference.exhibitorfiles.event;

import android.content.Context;

import com.dralatix.qmactivity.codedLists.SubmissionSuccessEvent;

/**
 * Posted on the event bus after exhibitor files were unlocked with a code.
 */
public class ExhibitorFilesSubmissionSuccessEvent extends SubmissionSuccessEvent {

    public ExhibitorFilesSubmissionSuccessEvent(Context context) {
        super(context);
    }
}
