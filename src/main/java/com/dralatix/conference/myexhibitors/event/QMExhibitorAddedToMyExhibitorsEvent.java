package com.dralatix.conference.myexhibitors.event;

/**
 * Posted on the event bus after an exhibitor was added to My Exhibitors.
 */
public class QMExhibitorAddedToMyExhibitorsEvent {

    public QMExhibitorAddedToMyExhibitorsEvent() {
    }
}
