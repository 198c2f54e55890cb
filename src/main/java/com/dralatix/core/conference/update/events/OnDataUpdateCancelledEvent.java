package com.dralatix.core.conference.update.events;

import com.dralatix.core.data.QMDBContext;

/**
 * Posted on QMEventBus when the data update of the event and locale in qmContext was stopped
 * before it finished.
 */
public class OnDataUpdateCancelledEvent {

    public QMDBContext qmContext;

    public OnDataUpdateCancelledEvent(QMDBContext qmContext) {
        this.qmContext = qmContext;
    }
}
