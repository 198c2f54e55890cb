package com.dralatix.qmactivity.codedLists;

import android.content.Context;

/**
 * Bus event posted by a coded list after a code was submitted successfully. Subclasses name the
 * kind of submission.
 */
public class SubmissionSuccessEvent {

    protected Context mContext;

    public SubmissionSuccessEvent(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
