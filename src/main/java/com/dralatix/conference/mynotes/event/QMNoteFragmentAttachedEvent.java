package com.dralatix.conference.mynotes.event;

import android.os.Bundle;

/**
 * Posted when a notes list fragment is attached: its id and the arguments naming the object its
 * notes are scoped to.
 */
public class QMNoteFragmentAttachedEvent {

    public String id;
    public Bundle bundle;

    public QMNoteFragmentAttachedEvent(String fragmentId, Bundle args) {
        this.id = fragmentId;
        this.bundle = args;
    }
}
