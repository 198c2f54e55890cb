package com.dralatix.core.conference.update.events;

import com.dralatix.core.QMContext;

/**
 * Posted on QMEventBus when downloaded update data could not be read; message says why.
 */
public class OnDataUpdateParseFailedEvent {

    public QMContext qmContext;
    public String message;

    public OnDataUpdateParseFailedEvent(QMContext qmContext, String message) {
        this.qmContext = qmContext;
        this.message = message;
    }
}
