package com.dralatix.core.conference.update.events;

import com.dralatix.core.data.QMDBContext;

/**
 * Posted on QMEventBus when the server had no new data for the event and locale in qmContext.
 */
public class OnDataUpdateNotFoundEvent {

    public QMDBContext qmContext;

    public OnDataUpdateNotFoundEvent(QMDBContext qmContext) {
        this.qmContext = qmContext;
    }
}
