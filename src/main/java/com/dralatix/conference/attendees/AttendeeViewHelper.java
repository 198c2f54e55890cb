package com.dralatix.conference.attendees;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.dralatix.conference.attendees.model.QMAttendee;
import com.dralatix.conference.messaging.QMMessagingComponent;
import com.dralatix.core.QMContext;

/**
 * View helpers shared by the attendee screens.
 */
public interface AttendeeViewHelper {

    /**
     * Wires the "message this attendee" button (hidden when messaging is missing or the attendee
     * does not accept messages). messaging may be null.
     */
    void setMessageButtonOnClickListener(Context context, QMMessagingComponent messaging, View messageButton, QMAttendee attendee);

    /**
     * The round default attendee picture, targetSize in dp, cached under placeholderArtifactName.
     */
    BitmapDrawable getAttendeePlaceholderImage(Context context, QMContext qmContext, int targetSize, String placeholderArtifactName);

    /**
     * The round default attendee picture in the default size.
     */
    BitmapDrawable getAttendeePlaceholderImage(Context context, QMContext qmContext, String placeholderArtifactName);
}
