package com.dralatix.conference.mynotes.event;

/**
 * Posted when the notes list fragment with this id is detached.
 */
public class QMNoteFragmentRemovedEvent {

    public String id;

    public QMNoteFragmentRemovedEvent(String fragmentId) {
        this.id = fragmentId;
    }
}
