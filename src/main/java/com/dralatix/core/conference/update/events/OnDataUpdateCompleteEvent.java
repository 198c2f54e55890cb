package com.dralatix.core.conference.update.events;

import com.dralatix.core.data.QMDBContext;

/**
 * Posted on QMEventBus when new data of the event and locale in qmContext has been stored.
 */
public class OnDataUpdateCompleteEvent {

    public QMDBContext qmContext;

    public OnDataUpdateCompleteEvent(QMDBContext qmContext) {
        this.qmContext = qmContext;
    }
}
