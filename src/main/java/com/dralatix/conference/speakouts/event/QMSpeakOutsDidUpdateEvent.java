package com.dralatix.conference.speakouts.event;

/**
 * Event posted when loading of SpeakOuts has completed
 */
public class QMSpeakOutsDidUpdateEvent {

    // Status of the update, based off of callback.
    public boolean updateSuccess = true;

}
