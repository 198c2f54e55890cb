package com.dralatix.conference.contactexchange.event;

import android.content.Context;

import com.dralatix.qmactivity.codedLists.SubmissionSuccessEvent;

/**
 * Bus event posted after the server accepted a contact exchange code.
 */
public class ContactExchangeSubmissionSuccessEvent extends SubmissionSuccessEvent {

    public ContactExchangeSubmissionSuccessEvent(Context context) {
        super(context);
    }
}
