package com.dralatix.conference.mynotes.event;

/**
 * Posted on the event bus after a new note was saved.
 */
public class QMNoteAddedToMyNotesEvent {

    public QMNoteAddedToMyNotesEvent() {
    }
}
