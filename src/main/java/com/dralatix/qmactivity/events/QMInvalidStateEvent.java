package com.dralatix.qmactivity.events;

import com.dralatix.core.QMContext;

/**
 * Bus event telling that data of the event in qmContext no longer fits the local state, for
 * example a server column the local schema lacks. Posted on QMEventBus.
 */
public class QMInvalidStateEvent {

    private final QMContext qmContext;
    private final String message;

    public QMInvalidStateEvent(QMContext qmContext, String message) {
        this.qmContext = qmContext;
        this.message = message;
    }

    public QMContext getQMContext() {
        return qmContext;
    }

    public String getMessage() {
        return message;
    }
}
