package com.dralatix.conference.gallery.event;

/**
 * Posted on the event bus after a photo has been uploaded to the user gallery.
 */
public class QMGalleryOnPhotoUploadEvent {

    public QMGalleryOnPhotoUploadEvent() {
    }
}
