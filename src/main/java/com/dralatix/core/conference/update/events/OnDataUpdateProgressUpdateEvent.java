package com.dralatix.core.conference.update.events;

import com.dralatix.core.data.QMDBContext;

/**
 * Posted on QMEventBus while the data of the event and locale in qmContext is being updated.
 */
public class OnDataUpdateProgressUpdateEvent {

    public QMDBContext qmContext;
    /**
     * 0 to 100.
     */
    public int progress;

    public OnDataUpdateProgressUpdateEvent(QMDBContext qmContext, int progress) {
        this.qmContext = qmContext;
        this.progress = progress;
    }
}
