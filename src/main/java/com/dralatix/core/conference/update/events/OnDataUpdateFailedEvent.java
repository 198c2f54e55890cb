package com.dralatix.core.conference.update.events;

import com.dralatix.core.data.QMDBContext;

/**
 * Posted on QMEventBus when the data update of the event and locale in qmContext failed.
 */
public class OnDataUpdateFailedEvent {

    public QMDBContext qmContext;

    public OnDataUpdateFailedEvent(QMDBContext qmContext) {
        this.qmContext = qmContext;
    }
}
