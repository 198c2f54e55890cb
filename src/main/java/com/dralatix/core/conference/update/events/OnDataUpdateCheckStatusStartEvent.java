package com.dralatix.core.conference.update.events;

import com.dralatix.core.data.QMDBContext;

/**
 * Posted on QMEventBus when the data update of the event and locale in qmContext starts asking
 * the server for changes.
 */
public class OnDataUpdateCheckStatusStartEvent {

    public QMDBContext qmContext;

    public OnDataUpdateCheckStatusStartEvent(QMDBContext qmContext) {
        this.qmContext = qmContext;
    }
}
